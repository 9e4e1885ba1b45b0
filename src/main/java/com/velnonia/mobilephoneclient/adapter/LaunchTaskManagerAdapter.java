/*
 * Shows launch tasks as list rows with a title, creation time, content and an unread badge on the
 * image. getView reuses a recycled row when it is given one, looks up the row's views into adapter
 * fields and fills them from the task at that position. The badge count comes from masking the
 * task status, and the title color comes from the task type.
 */
package com.velnonia.mobilephoneclient.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velnonia.mobilephoneclient.R;
import com.velnonia.mobilephoneclient.domain.LaunchTaskInfo;
import com.velnonia.mobilephoneclient.uimodel.BubbleImageView;
import com.velnonia.mobilephoneclient.util.Tank;

import java.util.List;

public class LaunchTaskManagerAdapter extends BaseAdapter {
    private static final String TAG = "LaunchTaskManagerAdapter";
    private Context context;
    private List<LaunchTaskInfo> taskInfos;

    public LaunchTaskManagerAdapter(List<LaunchTaskInfo> infos,
                                    Context context) {
        this.context = context;
        taskInfos = infos;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows; getItem returns null for a null or empty list.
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

    /**
     * Every getView call overwrites these fields with the row being bound. They belong to this
     * adapter, so they go with the screen that holds it.
     */
    private BubbleImageView imageView;
    private TextView title;
    private TextView createTime;
    private TextView content;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Log.i(TAG, "getView");
        final LaunchTaskInfo info = taskInfos.get(position);

        // Only a missing row is inflated; the views are looked up again below on every call,
        // whether the row is reused or not.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.list_item_launchtask, null);
        }

        title = (TextView) convertView.findViewById(R.id.tv_title);
        createTime = (TextView) convertView.findViewById(R.id.tv_create_time);
        content = (TextView) convertView.findViewById(R.id.tv_content);
        imageView = (BubbleImageView) convertView.findViewById(R.id.iv);
        Tank.Debug("unreadNum = " + (info.getM_status() & LaunchTaskInfo.LAUNCH_STATUS_UNREAD_MESSAGE));
        // The badge gets only the status bits covered by LAUNCH_STATUS_UNREAD_MESSAGE; the AND
        // drops every other status bit.
        imageView.setUnreadNum(info.getM_status() & LaunchTaskInfo.LAUNCH_STATUS_UNREAD_MESSAGE);

        title.setText(info.getM_title());
        title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        createTime.setText(info.getM_createTime());
        content.setText(info.getM_content());
        // Type 2 gives a black title; any other type gives a red one.
        if (info.getM_type() == 2){
            title.setTextColor(Color.BLACK);
        }else{
            title.setTextColor(Color.RED);
        }

        return convertView;
    }
}
