// Stand-in for the LRecyclerView library (com.github.jdsjlzx): the listener LRecyclerView calls.
package com.github.jdsjlzx.interfaces;

public interface OnLoadMoreListener {
    void onLoadMore();
}
