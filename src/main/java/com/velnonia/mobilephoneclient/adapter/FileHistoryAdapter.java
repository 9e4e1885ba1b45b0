/*
 * Shows file history entries as list rows with their description and creation time. Row views are
 * reused through a ViewHolder kept in each view's tag.
 */
package com.velnonia.mobilephoneclient.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnonia.mobilephoneclient.R;
import com.velnonia.mobilephoneclient.domain.FileHistory;

import java.util.List;

public class FileHistoryAdapter extends BaseAdapter {

    private Context context;
    private List<FileHistory> taskInfos;

    public FileHistoryAdapter(List<FileHistory> infos,
                              Context context) {
        this.context = context;
        taskInfos = infos;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows; getItem also returns null for a null or empty list.
        return taskInfos != null ? taskInfos.size() : 0;
    }

    @Override
    public Object getItem(int position) {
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
            convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.list_item_filehistory, null);

            holder.imageView = (ImageView) convertView.findViewById(R.id.iv);
            holder.content = (TextView) convertView.findViewById(R.id.tv_content);
            holder.createTime = (TextView) convertView.findViewById(R.id.tv_create_time);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Content must not be null; an empty string shows a fixed placeholder instead.
        if (taskInfos.get(position).getContent().isEmpty()) {
            holder.content.setText("无描述信息");
        } else {
            holder.content.setText(taskInfos.get(position).getContent());
        }
        holder.createTime.setText(taskInfos.get(position).getCreateTime());

        return convertView;
    }

    /**
     * Caches the row's views so a recycled row skips the lookups; the image view is looked up but
     * never set.
     */
    static class ViewHolder {
        ImageView imageView;
        TextView content;
        TextView createTime;
    }
}
