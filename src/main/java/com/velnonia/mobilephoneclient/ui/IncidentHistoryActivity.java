/*
 * Lists incident history records from IncidentHistoryDao: all records, or only today's, depending
 * on the "type" intent extra. Each onResume, and each service broadcast carrying
 * CMD_UPDATE_MISSION_LIST, calls getData. getData queries the DAO on a new thread and posts the
 * result to mHandler, which swaps in a new adapter or shows the empty image. onCreate adds the
 * activity to MyApplication's activities list and registers the receiver; onDestroy undoes both.
 * Tapping a row opens IncidentHistoryDetailActivity with that record's id.
 */
package com.velnonia.mobilephoneclient.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velnonia.mobilephoneclient.MyApplication;
import com.velnonia.mobilephoneclient.R;
import com.velnonia.mobilephoneclient.adapter.IncidentHistoryAdapter;
import com.velnonia.mobilephoneclient.db.dao.IncidentHistoryDao;
import com.velnonia.mobilephoneclient.domain.IncidentHistory;
import com.velnonia.mobilephoneclient.util.NetBroadCastUtil;
import com.velnonia.mobilephoneclient.util.NetConstantUtil;
import com.velnonia.mobilephoneclient.util.Tank;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("SdCardPath")
public class IncidentHistoryActivity extends Activity {
	/**
	 * Message code that getData posts and mHandler matches on when a query has finished.
	 */
	protected static final int GET_ALL_TASKINFO = 1000;

	/**
	 * The handler replaces this list wholesale. The item click indexes into it, so positions line
	 * up because the current adapter is built from this same list.
	 */
	private List<IncidentHistory> lists = new ArrayList<IncidentHistory>();
	private ListView mListView;
	private ProgressBar bar;
	private ImageView tv_no_info;
	private IncidentHistoryDao dao;
	private IncidentHistoryAdapter adapter;
	private ServiceBroadCast receiver;
	/**
	 * A value of 2 (also the default when the extra is missing) loads every record; any other
	 * value loads only today's.
	 */
	private int getDataType = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_history);
		MyApplication myapp = (MyApplication) getApplication();
		myapp.activities.add(this);
		
		getDataType = getIntent().getIntExtra("type", 2);
		if(getDataType==2)
			((TextView)findViewById(R.id.top_title)).setText("事件信息");
		else
			((TextView)findViewById(R.id.top_title)).setText("今日事件");
		((LinearLayout)findViewById(R.id.top_back)).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				IncidentHistoryActivity.this.finish();
			}
		});

		mListView = (ListView) findViewById(R.id.list);
		bar = (ProgressBar) findViewById(R.id.bar);
		tv_no_info = (ImageView) findViewById(R.id.no_info);
		dao = new IncidentHistoryDao(this);
		
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Intent detailIntent = new Intent(IncidentHistoryActivity.this,
						IncidentHistoryDetailActivity.class);

				Bundle bundle = new Bundle();
				bundle.putString("incidentid", lists.get(position).getId());
				detailIntent.putExtras(bundle);
				startActivity(detailIntent);
			}
		});

		receiver = new ServiceBroadCast();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.velnonia.intent.FROM_SERVICE");
		// The receiver stays registered from onCreate until onDestroy, so broadcasts can trigger
		// reloads even while the activity is in the background.
		NetBroadCastUtil.registerReceiver(this, receiver, filter);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Reloading on every resume means that coming back from the detail screen shows fresh
		// data.
		getData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);

		Tank.Debug("LaunchTaskActivity onDestroy");

		MyApplication myapp = (MyApplication) getApplication();
		myapp.activities.remove(this);
	}

	private Handler mHandler = new Handler() {

		// The handler is created as a field while the activity is being constructed, so it is
		// bound to the main looper and may touch the views here.
		public void dispatchMessage(android.os.Message msg) {
			switch (msg.what) {
			case GET_ALL_TASKINFO:
				lists = (List<IncidentHistory>) msg.obj;
				// A null result and an empty result both lead to the empty-image branch. The
				// progress bar is hidden in both branches.
				if (lists != null && !lists.isEmpty()) {
					adapter = null;
					adapter = new IncidentHistoryAdapter(lists,
							IncidentHistoryActivity.this);
					mListView.setAdapter(adapter);
					tv_no_info.setVisibility(View.INVISIBLE);
					mListView.setVisibility(View.VISIBLE);
					bar.setVisibility(View.INVISIBLE);
				} else {
					mListView.setVisibility(View.INVISIBLE);
					bar.setVisibility(View.INVISIBLE);
					tv_no_info.setVisibility(View.VISIBLE);
				}
				break;
			default:
				break;
			}
		};
	};

	private void getData() {
		// Both are hidden so that neither a stale list nor a stale empty image shows while the
		// query runs.
		tv_no_info.setVisibility(View.INVISIBLE);
		mListView.setVisibility(View.INVISIBLE);
		new Thread(new Runnable() {

			@Override
			public void run() {

				List<IncidentHistory> data = null;
				// The background thread reads getDataType, which is set only in onCreate, before
				// any call to getData.
				if (getDataType == 2) {
					data = dao.getAll();
				} else {
					data = dao.getAllToday();
				}

				// The query result travels in msg.obj, and the handler casts it back to a list on
				// the main thread.
				mHandler.obtainMessage(GET_ALL_TASKINFO, data).sendToTarget();
			}
		}).start();

	}

	private class ServiceBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			NetConstantUtil result = (NetConstantUtil) intent.getExtras()
					.getSerializable("result");
			// Only CMD_UPDATE_MISSION_LIST causes a reload; any other result sent on the same
			// action is ignored.
			switch (result) {
			case CMD_UPDATE_MISSION_LIST:
				getData();
				break;
			default:
				break;
			}
		}
	}
}
