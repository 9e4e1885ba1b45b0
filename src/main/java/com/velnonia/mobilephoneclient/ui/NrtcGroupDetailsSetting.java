/*
 * Shows the members of one group in a grid and sends every change as a broadcast to a service
 * through NetBroadCastUtil: add a member, remove a member, or leave the group. getData reloads the
 * members from the local DAOs on each resume and whenever the service broadcasts a group-info
 * update. An exit result deletes the group's local rows and closes the screen. getData also
 * resolves the owner name and the current user's name, and the remove option depends on both.
 */
package com.velnonia.mobilephoneclient.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.velnonia.mobilephoneclient.Manifest;
import com.velnonia.mobilephoneclient.R;
import com.velnonia.mobilephoneclient.adapter.NrtcGridAdapter;
import com.velnonia.mobilephoneclient.db.dao.NrtcGroupDao;
import com.velnonia.mobilephoneclient.db.dao.NrtcWorkerDao;
import com.velnonia.mobilephoneclient.domain.NrtcGroup;
import com.velnonia.mobilephoneclient.domain.NrtcWorker;
import com.velnonia.mobilephoneclient.talk.vo.NrtcTempGroup;
import com.velnonia.mobilephoneclient.util.NetBroadCastUtil;
import com.velnonia.mobilephoneclient.util.NetConstantUtil;
import com.velnonia.mobilephoneclient.util.PreferenceUtils;
import com.velnonia.mobilephoneclient.util.Tank;

import java.util.ArrayList;
import java.util.List;

public class NrtcGroupDetailsSetting extends Activity{
	private GridView mGridView;
	private NrtcGridAdapter adapter;
	/**
	 * Backs the grid, so a grid position is an index into this list. The last entry is the
	 * synthetic add placeholder.
	 */
	private List<NrtcWorker> workerList = new ArrayList<NrtcWorker>();
	private ServiceBroadCast nReceiver;
	private String groupId;
	private String channelId;
	private String channelOwner;
	/**
	 * Starts empty, so the owner check fails until getData finds a member whose phone matches the
	 * stored phonenum preference.
	 */
	private String myName = "";
	private Button bn_exit_group;
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the registration made in onCreate.
		this.unregisterReceiver(nReceiver);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nrtc_group_details_setting);
		nReceiver = new ServiceBroadCast();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.velnonia.intent.FROM_SERVICE");
		// From API 33 the receiver is registered as not exported. Older versions instead require
		// senders to hold the app's RECEIVE_MSG permission.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(nReceiver,filter,Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(nReceiver,filter,Manifest.permission.RECEIVE_MSG,null);
		}
		// Both extras key every request sent to the service, and groupId also keys the local
		// lookups.
		groupId = getIntent().getStringExtra("groupId");
		channelId = getIntent().getStringExtra("channelId");
		mGridView = (GridView) findViewById(R.id.list);
		bn_exit_group = (Button) findViewById(R.id.bn_exit_group);
		bn_exit_group.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NetBroadCastUtil.sendBroadcastToNrtcService(NrtcGroupDetailsSetting.this,NetConstantUtil.NRTC_EXIT_GROUP, groupId,channelId);
			}
		});
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position,
					long arg3) {
				final NrtcWorker worker = workerList.get(position);
				Tank.Debug(channelOwner+"="+worker.getName());
				// An empty phone marks the placeholder appended by getData. Tapping it opens the
				// member picker with request code 0.
				if (worker.getPhone().equals("")) {
					Intent intent = new Intent();
					intent.setClass(NrtcGroupDetailsSetting.this, SelectNrtcGroupWorkerActivity.class);
					intent.putExtra("type", "add");
					intent.putExtra("groupId", groupId);
					NrtcGroupDetailsSetting.this.startActivityForResult(intent, 0);
				} else if (myName.equals(channelOwner)&&!worker.getPhone().equals(PreferenceUtils.getPrefString(NrtcGroupDetailsSetting.this, "phonenum", ""))){
					AlertDialog.Builder builder = new AlertDialog.Builder(NrtcGroupDetailsSetting.this);
					builder.setTitle(R.string.title);
					builder.setMessage("确定要踢出"+worker.getName()+"吗？");
					builder.setPositiveButton(getResources().getString(R.string.confirm),new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							NetBroadCastUtil.sendBroadcastToNrtcService(NrtcGroupDetailsSetting.this,NetConstantUtil.NRTC_FIRE_WORKER, groupId,worker.getPhone());
						}
					});
					builder.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							
						}
					});
					builder.create().show();
				}
			}

		});
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		getData();
	}
	private void getData() {
		NrtcGroupDao groupDao = new NrtcGroupDao(NrtcGroupDetailsSetting.this);
		NrtcGroup group = groupDao.get(groupId);
		channelOwner = group.getWorkerName();
		NrtcWorkerDao dao = new NrtcWorkerDao(this);
		workerList.clear();
		// The DAO result replaces the list reference, so the clear above only empties the previous
		// list.
		workerList = dao.getAll(groupId);
		if (workerList!=null&&!workerList.isEmpty()) {
			for (int i = 0; i < workerList.size(); i++) {
				// If several members share the stored phone, the last match sets myName.
				if (workerList.get(i).getPhone().equals(PreferenceUtils.getPrefString(this, "phonenum", ""))) {
					myName = workerList.get(i).getName();
				}
			}
		}
		
		// trailing entry with an empty phone acts as the "add" button
		NrtcWorker more = new NrtcWorker();
		more.setGroupId(groupId);
		more.setPhone("");
		more.setName("添加");
		workerList.add(more);
		// A new adapter is built on every reload instead of refreshing the old one.
		adapter = new NrtcGridAdapter(workerList, this);
		mGridView.setAdapter(adapter);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Dispatches on resultCode, not requestCode. Only result code 1 is handled, and it reads
		// the serializable list extra.
		switch (resultCode) {
		case 1:
			@SuppressWarnings("unchecked")
			List<NrtcTempGroup> groupList = (List<NrtcTempGroup>) data.getSerializableExtra("list");
			if (groupList!=null&&groupList.size()>0) {
				// Only the first picked entry is invited. For example, picking three workers sends
				// one invite, for the first of them.
				NetBroadCastUtil.sendBroadcastToNrtcService(NrtcGroupDetailsSetting.this,NetConstantUtil.NRTC_INVITE_WORKER, groupId,channelId,groupList.get(0).getPhone());
			}
			break;

		default:
			break;
		}
	}
	
	private class ServiceBroadCast extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Each broadcast with this action is expected to carry a NetConstantUtil under
			// "result", and that constant selects the reaction.
			NetConstantUtil result = (NetConstantUtil) intent.getExtras().getSerializable("result");
			switch (result) {
			case NRTC_EXIT_GROUP:
				NrtcWorkerDao workerDao = new NrtcWorkerDao(NrtcGroupDetailsSetting.this);
				NrtcGroupDao groupDao = new NrtcGroupDao(NrtcGroupDetailsSetting.this);
				// Member rows are deleted before the group row, and then the activity finishes.
				workerDao.delete(groupId);
				groupDao.delete(groupId);
				NrtcGroupDetailsSetting.this.finish();
				break;
			case NRTC_UPDATE_GROUP_INFO:
				getData();
				break;
			
			default:
				break;
			}
		}
		
	}

}
