/*
 * Shows a pull-to-refresh list of launch tasks from LaunchTaskDao: all tasks when the "type" extra
 * is 2 or absent, and today's tasks otherwise. Each onResume clears the "newmission" preference,
 * rewrites every stored task's status with the unread mask, resets the badge and reloads. getData
 * reads the DAO on a worker thread into the shared tasks field, then posts GET_ALL_TASKINFO so the
 * handler copies tasks into the adapter's lists on the main thread. A CMD_UPDATE_MISSION_LIST
 * broadcast and a pull-down gesture start the same reload, and tapping a row opens
 * LaunchTaskDetailActivity with that task's id.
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
import com.velnonia.mobilephoneclient.adapter.LaunchTaskManagerAdapter;
import com.velnonia.mobilephoneclient.db.dao.LaunchTaskDao;
import com.velnonia.mobilephoneclient.domain.LaunchTaskInfo;
import com.velnonia.mobilephoneclient.util.BadgeUtil;
import com.velnonia.mobilephoneclient.util.NetBroadCastUtil;
import com.velnonia.mobilephoneclient.util.NetConstantUtil;
import com.velnonia.mobilephoneclient.util.PreferenceUtils;
import com.velnonia.mobilephoneclient.util.Tank;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务列表，支持下拉刷新
 *
 */
@SuppressLint("SdCardPath")
public class LaunchTaskActivity extends Activity
implements PullToRefreshBase.OnRefreshListener2<ListView> {

	protected static final String TAG = "LaunchTaskActivity";
	private List<LaunchTaskInfo> tasks = new ArrayList<LaunchTaskInfo>();// 存储从数据库获取的任务信息
	/**
	 * Backing list handed to the adapter; it is changed only in the handler (clear then addAll),
	 * while the worker thread replaces tasks instead.
	 */
	private List<LaunchTaskInfo> lists = new ArrayList<LaunchTaskInfo>();// 用来存储list的集合
	private PullToRefreshListView launchtaskManager;// 下拉刷新的listview
	private LaunchTaskManagerAdapter launchTaskAdapter;
	private LaunchTaskDao taskDao; // 数据库操作对象
	private ImageView tv_no_info; // 没有消息通知的情况提示
	private ProgressBar launchtaskLoading;// 任务信息数据异步加载时的loading显示
	private int getDataType = 2; // 获取数据的类型，2为所有任务，其他为今日任务，默认为2

	protected static final int GET_ALL_TASKINFO = 1000;
	/**
	 * Created as a field during construction, so it is bound to the main looper and its messages
	 * run on the UI thread.
	 */
	private Handler mHandler = new Handler() {
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case GET_ALL_TASKINFO:
				// With null or empty data, the list and spinner are hidden and only the no-info
				// image stays visible.
				if (tasks != null && !tasks.isEmpty()) {
					launchtaskManager.onRefreshComplete();
					// Limits the gesture to pulling from the start, which is why onPullUpToRefresh
					// has no body.
					launchtaskManager.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					lists.clear();
					lists.addAll(tasks);
					launchTaskAdapter.notifyDataSetChanged();// 通知适配器数据改变，更新显示的列表
					tv_no_info.setVisibility(View.INVISIBLE);
					launchtaskManager.setVisibility(View.VISIBLE);
					launchtaskLoading.setVisibility(View.INVISIBLE);
				} else {
					launchtaskManager.setVisibility(View.INVISIBLE);
					launchtaskLoading.setVisibility(View.INVISIBLE);
					tv_no_info.setVisibility(View.VISIBLE);
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();

		// 将新任务标识设为0
		PreferenceUtils.setPrefInt(LaunchTaskActivity.this, "newmission", 0);
		// 设置任务提示框为已读状态
		restoreMissionTaskStatus();
		BadgeUtil.resetBadgeCount(this);
		getData();
	}

	private void restoreMissionTaskStatus() {
		LaunchTaskDao dao = new LaunchTaskDao(this);
		List<LaunchTaskInfo> lists = dao.getAll();

		if (lists == null || lists.isEmpty()) {
			return;
		}

		for (LaunchTaskInfo info : lists) {
			// Stores the current status ANDed with LAUNCH_STATUS_UNREAD_TASK_MASK, so only the
			// bits set in the mask survive for each task.
			dao.updateAlreadyRead(info.getM_id(), info.getM_status() & LaunchTaskInfo.LAUNCH_STATUS_UNREAD_TASK_MASK);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_launchtask);

		MyApplication myapp = (MyApplication) getApplication();
		myapp.activities.add(this);// 将该Activity加入到MyApplication的activities列表中
		// Falls back to 2 (all tasks) when the intent has no "type" extra.
		getDataType = getIntent().getIntExtra("type", 2);// 获取任务类型，2为所有任务，其他为今日任务
		// 通过页面要显示的信息类型确定上面title显示的内容
		if (getDataType == 2) {
			((TextView) findViewById(R.id.top_title)).setText("任务信息");
		} else
			((TextView) findViewById(R.id.top_title)).setText("今日任务");
		((LinearLayout) findViewById(R.id.top_back))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		launchtaskManager = (PullToRefreshListView) findViewById(R.id.lv_task_manager);
		launchTaskAdapter = new LaunchTaskManagerAdapter(lists, this);
		launchtaskManager.setAdapter(launchTaskAdapter);
		launchtaskManager.setOnRefreshListener(this);
		tv_no_info = (ImageView) findViewById(R.id.no_info);
		tv_no_info.setVisibility(View.INVISIBLE);
		launchtaskLoading = (ProgressBar) findViewById(R.id.bar);
		launchtaskManager.setVisibility(View.INVISIBLE);
		launchtaskLoading.setVisibility(View.VISIBLE);

		taskDao = new LaunchTaskDao(this);// 实例化数据库操作的DAO对象
		launchtaskManager.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent detailintent = new Intent(LaunchTaskActivity.this,
						LaunchTaskDetailActivity.class);
				Bundle bundle = new Bundle();
				// 列表头部占一个位置，因此减1
				bundle.putString("missionid", lists.get(position - 1).getM_id());
				detailintent.putExtras(bundle);
				startActivity(detailintent);
			}
		});

		// 广播接收者
		receiver = new ServiceBroadCast();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.velnonia.intent.FROM_SERVICE");
		// Registered in onCreate and released in onDestroy, so broadcasts can trigger reloads
		// while the activity is paused or stopped.
		NetBroadCastUtil.registerReceiver(this, receiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
		Tank.Debug("LaunchTaskActivity onDestroy");
		MyApplication myapp = (MyApplication) getApplication();
		myapp.activities.remove(this);
	}

	private ServiceBroadCast receiver;

	private class ServiceBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle b = intent.getExtras();
			// The intent must carry a NetConstantUtil under "result"; a missing bundle or value
			// would throw before the switch.
			NetConstantUtil result = (NetConstantUtil) b.getSerializable("result");
			switch (result) {
			case CMD_UPDATE_MISSION_LIST: // 任务信息列表
				getData();
				break;
			default:
				break;
			}
		}

	}

	/**
	 * 在子线程中根据getDataType从数据库获取数据，完成后通知Handler刷新列表
	 */
	private void getData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// getDataType is fixed in onCreate, so it is always set before the first onResume
				// reload reads it.
				if (getDataType == 2) {
					tasks =  taskDao.getAll();
				} else
					tasks =taskDao.getAllToday();
				
				// Views are updated in the handler because this runnable runs off the UI thread.
				mHandler.sendEmptyMessage(GET_ALL_TASKINFO);
			}
		}).start();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		Tank.Debug("run here");
		// Empties the old list before getData swaps in a new list from the DAO.
		tasks.clear();
		getData();
	}

	/**
	 * Never called in practice while the mode stays PULL_FROM_START.
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
	}
}
