/*
 * Shows a list of file history records read through FileHistoryDao: all records when the "type"
 * extra is 2 or absent, otherwise only today's. Every onResume, and every service broadcast
 * carrying CMD_UPDATE_MISSION_LIST, calls getData, which queries on a background thread and posts
 * the result to mHandler. On the UI thread, mHandler either shows the empty-state image or
 * installs a fresh adapter. Tapping a row opens FileHistoryDetailActivity with that record's id.
 * The activity adds itself to the application's activity list and registers its receiver in
 * onCreate, and undoes both in onDestroy.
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velnonia.mobilephoneclient.MyApplication;
import com.velnonia.mobilephoneclient.R;
import com.velnonia.mobilephoneclient.adapter.FileHistoryAdapter;
import com.velnonia.mobilephoneclient.db.dao.FileHistoryDao;
import com.velnonia.mobilephoneclient.domain.FileHistory;
import com.velnonia.mobilephoneclient.util.NetBroadCastUtil;
import com.velnonia.mobilephoneclient.util.NetConstantUtil;
import com.velnonia.mobilephoneclient.util.Tank;

import java.util.ArrayList;
import java.util.List;

/**
 * 展示文件历史记录（type 为 2 时显示全部，否则只显示今日）
 * 
 */
@SuppressLint("SdCardPath")
public class FileHistoryActivity extends Activity {
	private ListView mListView;
	/**
	 * Replaced wholesale by mHandler on each load, so row clicks always index the same list the
	 * current adapter was built from.
	 */
	private List<FileHistory> lists=new ArrayList<FileHistory>();
	private FileHistoryAdapter adapter;

	private FileHistoryDao dao;
	private ServiceBroadCast receiver;
	private ImageView tv_no_info;
	private ProgressBar bar;
	
	/**
	 * 2 selects dao.getAll; any other value selects dao.getAllToday.
	 */
	private int getDataType=2;

	/**
	 * Message code getData uses to hand the query result to mHandler.
	 */
	protected static final int GET_ALL_TASKINFO = 1000;

	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_history);
		
		MyApplication myapp = (MyApplication) getApplication();
		myapp.activities.add(this);
		
		// Falls back to 2, so a launch without the extra shows every record.
		getDataType=getIntent().getIntExtra("type", 2);
		if(getDataType==2){
			((TextView) findViewById(R.id.top_title)).setText("文件信息");
		}else{
			((TextView) findViewById(R.id.top_title)).setText("今日音视频");
		}
		
		/* top */
		((LinearLayout) findViewById(R.id.top_back))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						FileHistoryActivity.this.finish();
					}
				});
		
		
		mListView=(ListView) findViewById(R.id.list);
		bar=(ProgressBar) findViewById(R.id.bar);
		tv_no_info=(ImageView) findViewById(R.id.no_info);
		
		dao=new FileHistoryDao(this);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent detailIntent=new Intent(FileHistoryActivity.this, FileHistoryDetailActivity.class);
				Bundle bundle=new Bundle();
				// The position maps straight into lists because the adapter was constructed from
				// that very list.
				bundle.putString("fileid", lists.get(position).getId());
				detailIntent.putExtras(bundle);
				FileHistoryActivity.this.startActivity(detailIntent);
			}
		});
		
		receiver = new ServiceBroadCast();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.velnonia.intent.FROM_SERVICE");
		NetBroadCastUtil.registerReceiver(this, receiver, filter);
		
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		Tank.Debug("onResume");
		// Reloading on every resume makes a record deleted in the detail screen vanish from the
		// list once the user returns.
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

	private void getData() {
		// Hides the list and the empty image and shows the progress bar until mHandler receives
		// the result.
		tv_no_info.setVisibility(View.INVISIBLE);
		mListView.setVisibility(View.INVISIBLE);
		bar.setVisibility(View.VISIBLE);
		new Thread(new Runnable() {
			public void run() {
				List<FileHistory> data=null;
				if(getDataType==2){
					data=dao.getAll();
				}else{
					data =dao.getAllToday();
				}
				// The handler was created on the main thread, so the view updates in
				// dispatchMessage run on the UI thread; lists is set there, with the adapter.
				mHandler.obtainMessage(GET_ALL_TASKINFO, data).sendToTarget();
			}
		}).start();
	}
	
	private Handler mHandler=new Handler(){
		@Override
		public void dispatchMessage(Message msg) {
			switch(msg.what){
			case GET_ALL_TASKINFO:
				lists=(List<FileHistory>) msg.obj;
				// A null result and an empty result are handled the same way: only the no-info
				// image stays visible.
				if ((lists == null || lists.isEmpty())) {
					mListView.setVisibility(View.INVISIBLE);
					bar.setVisibility(View.INVISIBLE);
					tv_no_info.setVisibility(View.VISIBLE);
				}else{
					// A new adapter is built for each load rather than the old one being
					// refreshed.
					adapter=null;
					adapter = new FileHistoryAdapter(lists,FileHistoryActivity.this);
					mListView.setAdapter(adapter);
					tv_no_info.setVisibility(View.INVISIBLE);
					mListView.setVisibility(View.VISIBLE);
					bar.setVisibility(View.INVISIBLE);
				}
				break;
			}
		}
	};

	/**
	 * 接收服务广播的消息的BroadCastReceiver
	 * 
	 */
	private class ServiceBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle extras = intent.getExtras();
			if (extras == null) {
				return;
			}
			Object value;
			try {
				// If reading the extra throws a RuntimeException, the broadcast is dropped quietly
				// instead of crashing the activity.
				value = extras.getSerializable("result");
			} catch (RuntimeException e) {
				return;
			}
			// A missing "result" comes back null and fails this check, so such broadcasts are
			// ignored as well.
			if (!(value instanceof NetConstantUtil)) {
				return;
			}
			NetConstantUtil result = (NetConstantUtil) value;
			// Only CMD_UPDATE_MISSION_LIST triggers a reload; every other constant falls through
			// and does nothing.
			switch(result){
			case CMD_UPDATE_MISSION_LIST:
				getData();
				break;
			}
		}
	}

}
