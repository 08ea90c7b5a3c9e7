/*
 * Binds each BorrowMoneyModel in the list to an item_borrow_money row, showing its borrow_info and
 * verify_time text.
 */
package com.example.administrator.xingruitong.adapte;

import android.content.Context;
import android.widget.TextView;

import com.example.administrator.xingruitong.R;
import com.example.administrator.xingruitong.entity.BorrowMoneyModel;
import com.example.administrator.xingruitong.lrecyclcRecview.ListBaseAdapter;
import com.example.administrator.xingruitong.lrecyclcRecview.SuperViewHolder;

/**
 * 借款记录列表
 */
public class BorrowMoneyList_Adapter extends ListBaseAdapter<BorrowMoneyModel> {

    public BorrowMoneyList_Adapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_borrow_money;
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, int position) {
        // mDataList changes through the base class's addAll and clear. position stays within
        // getItemCount, which is that list's size.
        BorrowMoneyModel item = mDataList.get(position);
        // holder caches each lookup, so rebinding a recycled row does not search the layout again.
        TextView info = holder.getView(R.id.item_borrow_info);
        TextView time = holder.getView(R.id.item_borrow_time);
        info.setText(item.borrow_info);
        time.setText(item.verify_time);
    }
}
