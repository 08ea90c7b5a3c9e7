/*
 * Base for list adapters backed by mDataList. It inflates getLayoutId() for each new row into a
 * SuperViewHolder and hands binding to onBindItemHolder, and the item count is mDataList's size.
 * Subclasses read mDataList directly. Callers change it through addAll, which appends and reports
 * only the new range, or clear, which refreshes every row.
 */
package com.example.administrator.xingruitong.lrecyclcRecview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 列表适配器的基类：子类给出条目布局并绑定每一行
 */
public abstract class ListBaseAdapter<T extends Entity> extends RecyclerView.Adapter<SuperViewHolder> {
    protected Context mContext;
    private LayoutInflater mInflater;
    protected List<T> mDataList = new ArrayList<>();

    public ListBaseAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * 条目的布局
     */
    public abstract int getLayoutId();

    /**
     * 绑定一行的数据
     */
    public abstract void onBindItemHolder(SuperViewHolder holder, int position);

    @Override
    public SuperViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SuperViewHolder(mInflater.inflate(getLayoutId(), parent, false));
    }

    @Override
    public void onBindViewHolder(SuperViewHolder holder, int position) {
        onBindItemHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    /**
     * Returns the live list; changes made through it are not reported to the RecyclerView.
     */
    public List<T> getDataList() {
        return mDataList;
    }

    public void addAll(Collection<T> list) {
        int lastIndex = mDataList.size();
        // addAll returns false for an empty collection, so nothing is reported. Appending 3 items
        // to 5 reports positions 5 to 7.
        if (mDataList.addAll(list)) {
            notifyItemRangeInserted(lastIndex, list.size());
        }
    }

    public void clear() {
        mDataList.clear();
        notifyDataSetChanged();
    }
}
