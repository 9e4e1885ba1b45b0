/*
 * Turns a list of SortModel rows into list items with an optional letter header, the name and the
 * phone. getView asks getSectionForPosition for the row's letter code and getPositionForSection
 * for the first row with that code, and shows the header only when the two positions match. Rows
 * of one letter must be adjacent for each letter to get a single header at its top.
 */
package com.velnonia.mobilephoneclient.ui.sortlistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.velnonia.mobilephoneclient.R;

import java.util.List;

/**
 * Contact rows in list order. The letter header is shown only on the first row of each letter.
 */
public class SortAdapter extends BaseAdapter implements SectionIndexer {

	private List<SortModel> list = null;
	private Context mContext;

	public SortAdapter(Context mContext, List<SortModel> list) {
		this.mContext = mContext;
		this.list = list;
	}

	/**
	 * Shows the given list. The reference is kept, not copied: the caller refills its list in
	 * place before calling this.
	 */
	public void updateListView(List<SortModel> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public int getCount() {
		return this.list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View view, ViewGroup arg2) {
		ViewHolder viewHolder;
		final SortModel mContent = list.get(position);
		// A null view means there is nothing to recycle: the layout is inflated once and its three
		// TextViews are kept in the tag, so later calls skip findViewById.
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.list_item_sortlistview, null);
			viewHolder.tvLetter = (TextView) view.findViewById(R.id.catalog);
			viewHolder.tvName = (TextView) view.findViewById(R.id.name);
			viewHolder.tvPhone = (TextView) view.findViewById(R.id.phone);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		// 该字母的第一行显示字母标题
		int section = getSectionForPosition(position);
		// With rows A, A, B, the second "A" row finds section 65 first at position 0, so its
		// header is hidden. The "B" row at position 2 finds itself and shows "B".
		if (position == getPositionForSection(section)) {
			viewHolder.tvLetter.setVisibility(View.VISIBLE);
			viewHolder.tvLetter.setText(mContent.getSortLetters());
		} else {
			viewHolder.tvLetter.setVisibility(View.GONE);
		}
		viewHolder.tvName.setText(mContent.getName());
		viewHolder.tvPhone.setText(mContent.getPhone());
		return view;
	}

	final static class ViewHolder {
		TextView tvLetter;
		TextView tvName;
		TextView tvPhone;
	}

	/**
	 * The section of a row is the char value of its sort letter.
	 */
	public int getSectionForPosition(int position) {
		// The section is the char code of the first sort character, so "A" gives 65 and "#" gives
		// 35. An empty sort string throws here.
		return list.get(position).getSortLetters().charAt(0);
	}

	/**
	 * The first row whose sort letter is the given char, or -1 if there is none.
	 */
	public int getPositionForSection(int section) {
		// This is a linear scan from the top, so the first match wins and each call costs up to
		// one pass over the list.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public Object[] getSections() {
		// No section array is given; the two position methods work by char code alone.
		return null;
	}
}
