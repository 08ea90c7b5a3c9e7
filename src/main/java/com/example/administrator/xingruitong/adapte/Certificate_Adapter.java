/*
 * Binds each CertificateModel to an item_certificate row, showing the coupon's name, info,
 * description and state, plus its validity period built from two time fields.
 */
package com.example.administrator.xingruitong.adapte;

import android.content.Context;
import android.widget.TextView;

import com.example.administrator.xingruitong.R;
import com.example.administrator.xingruitong.entity.CertificateModel;
import com.example.administrator.xingruitong.lrecyclcRecview.ListBaseAdapter;
import com.example.administrator.xingruitong.lrecyclcRecview.SuperViewHolder;

/**
 * 我的礼券列表
 */
public class Certificate_Adapter extends ListBaseAdapter<CertificateModel> {

    public Certificate_Adapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_certificate;
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, int position) {
        // Views come from the holder's per-row cache after the first lookup.
        CertificateModel item = mDataList.get(position);
        TextView name = holder.getView(R.id.item_certificate_name);
        TextView info = holder.getView(R.id.item_certificate_info);
        TextView des = holder.getView(R.id.item_certificate_des);
        TextView time = holder.getView(R.id.item_certificate_time);
        TextView state = holder.getView(R.id.item_certificate_state);
        name.setText(item.coupon_name);
        info.setText(item.coupon_info);
        des.setText(item.coupon_des);
        // The two values are joined by a hyphen, so "a" and "b" give "a-b". A null field appears
        // as "null" because string concatenation converts it.
        time.setText(item.add_time + "-" + item.end_time);
        state.setText(item.state);
    }
}
