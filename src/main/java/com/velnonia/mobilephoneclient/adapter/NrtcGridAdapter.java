/*
 * Binds a list of NrtcWorker objects to grid cells, each cell an icon above the worker's name. The
 * list is held by reference, so a caller that changes it must notify the adapter; the cell's icon
 * is chosen from the worker's phone each time the cell is bound.
 */
package com.velnonia.mobilephoneclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnonia.mobilephoneclient.R;
import com.velnonia.mobilephoneclient.domain.NrtcWorker;

import java.util.List;

/**
 * Grid of intercom group members, one cell per worker showing the name. The caller appends a last
 * entry with an empty phone ("添加"), drawn as an add tile; clicks are handled by the caller.
 */
public class NrtcGridAdapter extends BaseAdapter {

    private Context context;
    private List<NrtcWorker> workers;

    public NrtcGridAdapter(List<NrtcWorker> workers, Context context) {
        this.workers = workers;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list shows an empty grid rather than failing.
        return workers != null ? workers.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return workers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.grid_item_group_worker, parent, false);
        }
        ImageView iv = (ImageView) convertView.findViewById(R.id.iv);
        TextView name = (TextView) convertView.findViewById(R.id.tv_worker);
        NrtcWorker worker = workers.get(position);
        // 空号码为"添加"项
        if ("".equals(worker.getPhone())) {
            // Both branches set the icon, so a recycled cell never keeps another worker's add
            // icon; a null phone is not equal to "" and so gets the contact icon.
            iv.setImageResource(android.R.drawable.ic_input_add);
        } else {
            iv.setImageResource(android.R.drawable.sym_contact_card);
        }
        name.setText(worker.getName());
        return convertView;
    }
}
