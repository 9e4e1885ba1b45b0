/*
 * Builds the candidate list once in onCreate from two DAO reads, the group's members and the whole
 * address book, and keeps it fixed while the screen is open. A row tap only records its position
 * in selected and redraws the list; the confirm button turns that position into the returned list.
 * The activity registers in the application's activities list and leaves it in onDestroy.
 */
package com.velnonia.mobilephoneclient.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velnonia.mobilephoneclient.MyApplication;
import com.velnonia.mobilephoneclient.R;
import com.velnonia.mobilephoneclient.db.dao.NrtcWorkerDao;
import com.velnonia.mobilephoneclient.db.dao.WhiteBookDao;
import com.velnonia.mobilephoneclient.domain.NrtcWorker;
import com.velnonia.mobilephoneclient.domain.WhitePhoneNumber;
import com.velnonia.mobilephoneclient.talk.vo.NrtcTempGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks a worker to invite into an intercom group (extra "type" is "add", extra "groupId" the
 * group). It lists the address book minus the group's current members. Confirm returns result
 * code 1 with the Serializable extra "list", an ArrayList<NrtcTempGroup> holding the picked
 * worker; the caller invites the first entry.
 */
public class SelectNrtcGroupWorkerActivity extends Activity {
	private ListView mListView;
	/**
	 * Address book entries not yet in the group, in the order the address book DAO returns them;
	 * row positions index this list.
	 */
	private List<WhitePhoneNumber> candidates = new ArrayList<WhitePhoneNumber>();
	/** 选中的行，-1 为未选 */
	private int selected = -1;
	private WorkerAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_rtc_group);
		MyApplication myapp = (MyApplication) getApplication();
		myapp.activities.add(this);

		TextView title = (TextView) findViewById(R.id.head_title);
		title.setVisibility(View.VISIBLE);
		title.setText("添加成员");
		((Button) findViewById(R.id.head_back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((Button) findViewById(R.id.bn_ok)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirming with nothing tapped shows a hint and keeps the screen open.
				if (selected < 0) {
					Toast.makeText(SelectNrtcGroupWorkerActivity.this, "请选择成员", Toast.LENGTH_SHORT).show();
					return;
				}
				WhitePhoneNumber picked = candidates.get(selected);
				// Only one worker is ever picked, yet it is wrapped in a list so the extra has the
				// shape the caller reads.
				ArrayList<NrtcTempGroup> list = new ArrayList<NrtcTempGroup>();
				list.add(new NrtcTempGroup(picked.getName(), picked.getNumber()));
				Intent intent = new Intent();
				intent.putExtra("list", list);
				// 调用方按 resultCode 1 取结果
				setResult(1, intent);
				finish();
			}
		});

		// A missing extra leaves groupId null, and it is handed to NrtcWorkerDao as is.
		String groupId = getIntent().getStringExtra("groupId");
		// 通讯录中去掉已在组内的号码
		List<NrtcWorker> members = new NrtcWorkerDao(this).getAll(groupId);
		List<String> memberPhones = new ArrayList<String>();
		// For example, address book numbers 100, 200 and 300 with group member 200 leave
		// candidates 100 and 300; the match is on equal phone strings.
		for (NrtcWorker worker : members) {
			memberPhones.add(worker.getPhone());
		}
		for (WhitePhoneNumber number : new WhiteBookDao(this).getAll()) {
			if (!memberPhones.contains(number.getNumber())) {
				candidates.add(number);
			}
		}

		mListView = (ListView) findViewById(R.id.list);
		adapter = new WorkerAdapter();
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// selected stays a valid index because candidates never changes after onCreate.
				selected = position;
				// Redrawing all rows clears the check on the row picked before.
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	protected void onDestroy() {
		MyApplication myapp = (MyApplication) getApplication();
		myapp.activities.remove(this);
		super.onDestroy();
	}

	/**
	 * One row per candidate: name, and the phone with a check mark on the selected row.
	 */
	private class WorkerAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return candidates.size();
		}

		@Override
		public Object getItem(int position) {
			return candidates.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.list_item_nrtcgroup, parent, false);
			}
			TextView name = (TextView) convertView.findViewById(R.id.tv_name);
			CheckedTextView phone = (CheckedTextView) convertView.findViewById(R.id.tv_worker);
			name.setText(candidates.get(position).getName());
			phone.setText(candidates.get(position).getNumber());
			// Set on every bind, since a recycled row may still carry another row's check.
			phone.setChecked(position == selected);
			return convertView;
		}
	}
}
