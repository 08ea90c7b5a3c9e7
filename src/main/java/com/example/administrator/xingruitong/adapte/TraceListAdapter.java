/*
 * Draws a vertical timeline from a list of TraceModel steps, where each row has a dot between two
 * line segments beside a title, time and content. The row at position 0 gets a blue title and dot,
 * and the rest are grey. The top segment is hidden on the first row and the bottom segment on the
 * last, so the line starts and ends at a dot. The list is stored by reference, not copied, so
 * whoever changes it must notify the adapter.
 */
package com.example.administrator.xingruitong.adapte;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.administrator.xingruitong.R;
import com.example.administrator.xingruitong.entity.TraceModel;

import java.util.List;

/**
 * 借款进度时间线：每一步左边一个圆点和竖线，右边标题、时间、内容；第一步（最新）高亮
 */
public class TraceListAdapter extends RecyclerView.Adapter<TraceListAdapter.ViewHolder> {
    private LayoutInflater inflater;
    private List<TraceModel> traceList;

    public TraceListAdapter(Context context, List<TraceModel> traceList) {
        this.inflater = LayoutInflater.from(context);
        this.traceList = traceList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_trace, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        TraceModel trace = traceList.get(position);
        // Position 0 is the highlighted step.
        boolean first = position == 0;
        holder.title.setText(trace.getTitle());
        holder.time.setText(trace.getTime());
        // TextUtils.isEmpty treats null as empty, so a missing time or content uses GONE and the
        // row shrinks.
        holder.time.setVisibility(TextUtils.isEmpty(trace.getTime()) ? View.GONE : View.VISIBLE);
        holder.content.setText(trace.getContent());
        holder.content.setVisibility(TextUtils.isEmpty(trace.getContent()) ? View.GONE : View.VISIBLE);
        holder.title.setTextColor(first ? Color.parseColor("#ff118EE8") : Color.parseColor("#ff333333"));
        // INVISIBLE, unlike GONE, keeps the segment's space in the layout.
        holder.lineTop.setVisibility(first ? View.INVISIBLE : View.VISIBLE);
        // In a one-item list both segments are hidden, because position 0 is also the last
        // position.
        holder.lineBottom.setVisibility(position == traceList.size() - 1 ? View.INVISIBLE : View.VISIBLE);
        // A new oval is built on each bind, and its colour is chosen by first.
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(first ? Color.parseColor("#ff118EE8") : Color.parseColor("#ffcccccc"));
        holder.dot.setBackground(dot);
    }

    @Override
    public int getItemCount() {
        return traceList.size();
    }

    /**
     * Finds the row's six views once when the row is inflated.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        View lineTop;
        View dot;
        View lineBottom;
        TextView title;
        TextView time;
        TextView content;

        ViewHolder(View itemView) {
            super(itemView);
            lineTop = itemView.findViewById(R.id.item_trace_line_top);
            dot = itemView.findViewById(R.id.item_trace_dot);
            lineBottom = itemView.findViewById(R.id.item_trace_line_bottom);
            title = (TextView) itemView.findViewById(R.id.item_trace_title);
            time = (TextView) itemView.findViewById(R.id.item_trace_time);
            content = (TextView) itemView.findViewById(R.id.item_trace_content);
        }
    }
}
