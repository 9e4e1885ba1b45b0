/*
 * Reads one stored mission by id, takes its member string apart and hands the remaining names to
 * MoreMembersAdapter as plain strings. The activity adds itself to the application's activities
 * list on create and removes itself on destroy, keeping that list to screens not yet destroyed.
 */
package com.velnonia.mobilephoneclient.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velnonia.mobilephoneclient.MyApplication;
import com.velnonia.mobilephoneclient.R;
import com.velnonia.mobilephoneclient.adapter.MoreMembersAdapter;
import com.velnonia.mobilephoneclient.db.dao.LaunchTaskDao;
import com.velnonia.mobilephoneclient.domain.LaunchTaskInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * All members of one mission, opened from the mission detail when its member rows overflow. The
 * mission id comes in the extra "missionid".
 */
public class MoreMembersActivity extends Activity {
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_members);
		MyApplication myapp = (MyApplication) getApplication();
		myapp.activities.add(this);

		((TextView) findViewById(R.id.top_title)).setText("任务成员");
		findViewById(R.id.top_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		String missionId = getIntent().getExtras().getString("missionid");
		LaunchTaskInfo info = new LaunchTaskDao(this).get(missionId);
		// Parsed as in the mission detail: brackets stripped, split on commas, and the entry
		// marked "##" is the leader, who is not listed here.
		List<String> members = new ArrayList<String>();
		// For example "[a,b##,c]" becomes "a,b##,c", splits into three entries and lists a and c;
		// spaces after commas are kept, so "a, b" gives " b".
		String menber = info.getM_menbers().replaceAll("\\[", "").replaceAll("\\]", "");
		String[] arrayStr = menber.split(",");
		for (int i = 0; i < arrayStr.length; i++) {
			// Any entry containing "##" anywhere is dropped, not only one ending in it.
			if (!arrayStr[i].contains("##")) {
				members.add(arrayStr[i]);
			}
		}
		listView = (ListView) findViewById(R.id.list);
		listView.setAdapter(new MoreMembersAdapter(this, members));
	}

	@Override
	protected void onDestroy() {
		MyApplication myapp = (MyApplication) getApplication();
		myapp.activities.remove(this);
		super.onDestroy();
	}
}
