// Stand-in for the LRecyclerView library (com.github.jdsjlzx): called by LRecyclerViewAdapter with the item's
// position in the wrapped list.
package com.github.jdsjlzx.interfaces;

import android.view.View;

public interface OnItemLongClickListener {
    void onItemLongClick(View view, int position);
}
