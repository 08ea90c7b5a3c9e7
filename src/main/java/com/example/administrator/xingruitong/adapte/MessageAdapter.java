/*
 * Binds each MessageModel to an item_message row, filling the title, add_time and content text
 * views.
 */
package com.example.administrator.xingruitong.adapte;

import android.content.Context;
import android.widget.TextView;

import com.example.administrator.xingruitong.R;
import com.example.administrator.xingruitong.entity.MessageModel;
import com.example.administrator.xingruitong.lrecyclcRecview.ListBaseAdapter;
import com.example.administrator.xingruitong.lrecyclcRecview.SuperViewHolder;

/**
 * 消息列表
 */
public class MessageAdapter extends ListBaseAdapter<MessageModel> {

    public MessageAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_message;
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, int position) {
        // holder.getView caches each view after its first lookup, so later binds of the same row
        // skip the search.
        MessageModel item = mDataList.get(position);
        TextView title = holder.getView(R.id.item_message_title);
        TextView time = holder.getView(R.id.item_message_time);
        TextView content = holder.getView(R.id.item_message_content);
        title.setText(item.title);
        time.setText(item.add_time);
        content.setText(item.content);
    }
}
