/*
 * Shows a list of SenTimenType entries as text rows, one row per entry in list order; only the
 * name is drawn, so type and level entries look alike and the list passed in decides which kind is
 * shown.
 */
package com.velnonia.mobilephoneclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velnonia.mobilephoneclient.R;
import com.velnonia.mobilephoneclient.domain.SenTimenType;

import java.util.List;

/**
 * Spinner adapter over sentiment types or levels; each row shows the name. Positions follow the
 * list, so the caller maps the selected position back to the entry's id.
 */
public class SenTimeTypeAdapter extends BaseAdapter {

    private Context context;
    private List<SenTimenType> types;

    public SenTimeTypeAdapter(Context context, List<SenTimenType> types) {
        this.context = context;
        this.types = types;
    }

    @Override
    public int getCount() {
        // A null list yields no rows.
        return types != null ? types.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return types.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the position, not the entry's own String id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated against the parent without attaching, so the row keeps the layout's size
            // attributes; recycled rows only get their text replaced.
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_sentime_type, parent, false);
        }
        TextView name = (TextView) convertView.findViewById(R.id.name);
        name.setText(types.get(position).getName());
        return convertView;
    }
}
