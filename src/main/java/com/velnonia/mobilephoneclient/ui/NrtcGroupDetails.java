/*
 * Shows one call group's members and a running log of info text, and turns button presses into
 * broadcasts to the NRTC service. onCreate reads groupId and channelId from the launching intent,
 * registers a receiver for service broadcasts and wires the buttons. onResume then reloads the
 * member list from the local database. Info broadcasts are queued to the handler, which appends
 * them, and a successful group exit finishes the activity. The group DAO's active marker gates
 * calling and is cleared on channel exit.
 */
package com.velnonia.mobilephoneclient.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.velnonia.mobilephoneclient.MyApplication;
import com.velnonia.mobilephoneclient.R;
import com.velnonia.mobilephoneclient.db.dao.NrtcGroupDao;
import com.velnonia.mobilephoneclient.db.dao.NrtcWorkerDao;
import com.velnonia.mobilephoneclient.domain.NrtcWorker;
import com.velnonia.mobilephoneclient.util.NetBroadCastUtil;
import com.velnonia.mobilephoneclient.util.NetConstantUtil;

import java.util.List;

public class NrtcGroupDetails extends Activity {

	/**
	 * Message 1 appends msg.obj and a newline to the text tv_info already shows, so the log grows;
	 * "A\n" plus "B" gives "A\nB\n". Other what values are ignored.
	 */
	private Handler mHandler = new Handler() {
		public void dispatchMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				String tmp = tv_info.getText().toString();
				tmp += msg.obj + "\n";
				tv_info.setText(tmp);
				break;
			}
		};
	};

	private Button bn_call, bn_speak, bn_exit_channel;
	private TextView tv_member, tv_info;
	/**
	 * groupId and channelId come from the launching intent and go with every call, speaker and
	 * details request.
	 */
	private String groupId, channelId, newTextInfo;
	private ServiceBroadCast nReceiver;
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on each resume picks up member changes made on the details screen, and closes
		// this screen once the group has no members.
		getData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate, the only place nReceiver is set.
		unregisterReceiver(nReceiver);
		MyApplication myapp = (MyApplication) getApplication();
		myapp.activities.remove(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nrtc_group_details);
		// 开启广播接收
		nReceiver = new ServiceBroadCast();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.velnonia.intent.FROM_SERVICE");
		NetBroadCastUtil.registerReceiver(this, nReceiver, filter);
		groupId = getIntent().getStringExtra("groupId");
		channelId = getIntent().getStringExtra("channelId");
		MyApplication myapp = (MyApplication) getApplication();
		// Added to the application's activities list here and removed again in onDestroy.
		myapp.activities.add(this);
		// 初始化
		((TextView) findViewById(R.id.head_title)).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.head_title)).setText("呼叫组");
		((Button) findViewById(R.id.head_back))
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						finish();
					}
				});
		((Button) findViewById(R.id.bn_ok)).setText("详细");
		((Button) findViewById(R.id.bn_ok))
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent();
						intent.putExtra("groupId", groupId);
						intent.putExtra("channelId", channelId);
						intent.setClass(NrtcGroupDetails.this, NrtcGroupDetailsSetting.class);
						startActivity(intent);
					}
				});
		bn_call = (Button) findViewById(R.id.bn_call);
		bn_speak = (Button) findViewById(R.id.bn_speak);
		bn_exit_channel = (Button) findViewById(R.id.bn_exit_channel);
		tv_member = (TextView) findViewById(R.id.tv_member);
		tv_info = (TextView) findViewById(R.id.tv_info);
		// 初始化监听
		bn_call.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 先判断是否已经在一次通话中
				NrtcGroupDao dao = new NrtcGroupDao(NrtcGroupDetails.this);
				// A non-empty active value means a call is already in progress; the call request
				// is only sent when it is null or empty.
				String hasActived = dao.getActived();
				if (hasActived != null && !hasActived.isEmpty()) {
					Toast.makeText(NrtcGroupDetails.this, "你已经在一次通话中，请先退出", Toast.LENGTH_SHORT).show();
				} else {
					NetBroadCastUtil.sendBroadcastToNrtcService(NrtcGroupDetails.this, 
							NetConstantUtil.NRTC_CALL_GROUP, groupId, channelId);
				}
			}
		});
		// Push-to-talk: pressing requests the speaker role and lifting releases it. Returning
		// false leaves the event unconsumed, so the button's normal press handling still runs.
		bn_speak.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					NetBroadCastUtil.sendBroadcastToNrtcService(NrtcGroupDetails.this, 
							NetConstantUtil.NRTC_APPLY_SPEAKER, groupId, channelId);
					break;
				case MotionEvent.ACTION_UP:
					NetBroadCastUtil.sendBroadcastToNrtcService(NrtcGroupDetails.this, 
							NetConstantUtil.NRTC_RELEASE_SPEAKER, groupId, channelId);
					break;
				}
				return false;
			}
		});
		bn_exit_channel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				NetBroadCastUtil.sendBroadcastToNrtcService(NrtcGroupDetails.this, 
						NetConstantUtil.NRTC_EXIT_CHANNEL);
				NrtcGroupDao dao = new NrtcGroupDao(NrtcGroupDetails.this);
				// Clearing the active marker lets bn_call send a new call request later.
				dao.resetActived();
				finish();
			}
		});
	}

	/**
	 * 查询
	 */
	private void getData() {
		NrtcWorkerDao dao = new NrtcWorkerDao(this);
		List<NrtcWorker> workerList = dao.getAll(groupId);

		// A null or empty list finishes the activity instead of showing an empty member line.
		if (workerList != null && workerList.size() > 0) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < workerList.size(); i++) {
				sb.append(workerList.get(i).getName());
				sb.append(",");
			}
			// Each name gets a trailing comma and the last one is deleted; names A and B build
			// "A,B," and show "A,B". The list is non-empty here, so there is always a comma to
			// remove.
			tv_member.setText("组内人员:" + sb.delete(sb.length() - 1, sb.length()).toString());
		} else {
			finish();
		}
	}
	
	private class ServiceBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The result extra is read as a NetConstantUtil value; cases other than the two below
			// are ignored.
			NetConstantUtil result = (NetConstantUtil) intent.getExtras()
					.getSerializable("result");

			switch (result) {
			case NRTC_SHOW_INFO: // 显示额外的信息
				newTextInfo = intent.getStringExtra("msg");
				// The text goes with message 1, so a second info arriving before the handler
				// runs does not replace it.
				mHandler.obtainMessage(1, newTextInfo).sendToTarget();
				break;
			case NRTC_EXIT_GROUP_SUCCESS: // 退出组成功
				finish();
				break;
			}
		}
	}

}
