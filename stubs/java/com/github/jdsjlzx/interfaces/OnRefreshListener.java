// Stand-in for the LRecyclerView library (com.github.jdsjlzx): the listener LRecyclerView calls.
package com.github.jdsjlzx.interfaces;

public interface OnRefreshListener {
    void onRefresh();
}
