/*
 * Draws each SentimentHistory as a row with a fixed icon, a bold title, the creation time and the
 * content. Row views are looked up once and kept in a ViewHolder stored as the view's tag, so
 * binding a recycled row only sets values. The context passed in is also the one used to inflate
 * rows.
 */
package com.velnonia.mobilephoneclient.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnonia.mobilephoneclient.R;
import com.velnonia.mobilephoneclient.domain.SentimentHistory;

import java.util.List;

/**
 * Adapter over sentiment history entries, in list order. A null list counts as empty. The rows
 * reuse the incident history row layout.
 */
public class SentimentHistoryAdapter extends BaseAdapter {

    private Context context;
    private List<SentimentHistory> taskInfos;

    public SentimentHistoryAdapter(List<SentimentHistory> infos,
                                   Context context) {
        this.context = context;
        taskInfos = infos;
    }

    @Override
    public int getCount() {
        return taskInfos != null ? taskInfos.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a null or empty list instead of throwing; for any other list the
        // position must be in range.
        return (taskInfos != null && !taskInfos.isEmpty()) ? taskInfos.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // The context must be an Activity, or this cast throws.
            convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.list_item_incidenthistory, null);

            holder.imageView = (ImageView) convertView.findViewById(R.id.iv);
            holder.content = (TextView) convertView.findViewById(R.id.tv_content);
            holder.createTime = (TextView) convertView.findViewById(R.id.tv_create_time);
            holder.title = (TextView) convertView.findViewById(R.id.tv_title);

            // The tag ties the holder to this row view, and the else branch reads it back, so both
            // must use the same view.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every field is set on each bind, including the icon and the bold style, because a
        // recycled row may come from any position.
        holder.imageView.setImageResource(R.drawable.sp);
        holder.title.setText(taskInfos.get(position).getTitle());
        holder.title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        holder.createTime.setText(taskInfos.get(position).getCreateTime());
        holder.content.setText(taskInfos.get(position).getContent());

        return convertView;
    }

    /**
     * Holds the row views in the view tag, so recycled rows skip findViewById.
     */
    static class ViewHolder {
        ImageView imageView;
        TextView title;
        TextView content;
        TextView createTime;
    }
}
