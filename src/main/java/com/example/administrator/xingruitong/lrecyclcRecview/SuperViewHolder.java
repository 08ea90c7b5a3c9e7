/*
 * Row holder that finds child views by id when first asked and caches them in a SparseArray keyed
 * by id. Repeated binds of a recycled row therefore search the layout only once per id.
 */
package com.example.administrator.xingruitong.lrecyclcRecview;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

/**
 * 列表的ViewHolder，按id查找并缓存子控件
 */
public class SuperViewHolder extends RecyclerView.ViewHolder {
    private SparseArray<View> views = new SparseArray<>();

    public SuperViewHolder(View itemView) {
        super(itemView);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int id) {
        View view = views.get(id);
        // An id not found in the row caches null, so it is searched again on every call.
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        // The cast is unchecked; asking for the wrong view type throws ClassCastException where
        // the caller assigns the result.
        return (T) view;
    }
}
