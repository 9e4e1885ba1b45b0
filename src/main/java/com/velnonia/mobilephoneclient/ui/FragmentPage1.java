/*
 * Home tab: shows today's counts for tasks, incidents, sentiments and files, puts an unread badge
 * on the first bubble button, and sends each tap to its own activity. The view fields are only set
 * in onCreateView, so onResume and the public updateTask and updateBadgeView need the view to
 * exist. Every resume rereads all four counts, rebuilds the badge, and starts the main and
 * location services again. Callers must pass touch events into onSliding. When the sliding button
 * reports a finished gesture, it calls PhoneShak and broadcasts an alarm request to the service.
 */
package com.velnonia.mobilephoneclient.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnonia.mobilephoneclient.R;
import com.velnonia.mobilephoneclient.db.dao.FileHistoryDao;
import com.velnonia.mobilephoneclient.db.dao.IncidentHistoryDao;
import com.velnonia.mobilephoneclient.db.dao.LaunchTaskDao;
import com.velnonia.mobilephoneclient.db.dao.SenTimeTypeDao;
import com.velnonia.mobilephoneclient.db.dao.SentimentHistoryDao;
import com.velnonia.mobilephoneclient.domain.LaunchTaskInfo;
import com.velnonia.mobilephoneclient.domain.SenTimenType;
import com.velnonia.mobilephoneclient.service.ServiceManager;
import com.velnonia.mobilephoneclient.uimodel.BubbleTextView;
import com.velnonia.mobilephoneclient.uimodel.SlidingButton;
import com.velnonia.mobilephoneclient.util.NetBroadCastUtil;
import com.velnonia.mobilephoneclient.util.NetConstantUtil;
import com.velnonia.mobilephoneclient.util.PhoneControlUtils;
import com.velnonia.mobilephoneclient.util.PreferenceUtils;
import com.velnonia.mobilephoneclient.util.Tank;

import java.util.List;

public class FragmentPage1 extends Fragment implements View.OnClickListener {
	
	/**
	 * Public, unlike the other buttons. updateBadgeView sets both its unread number and its
	 * new-message flag.
	 */
	public BubbleTextView bn1;
	private BubbleTextView bn2;
	private BubbleTextView bn3;
	private BubbleTextView bn4;
	private LinearLayout rightBn;
	/**
	 * Shared by every onClick branch. It only ever holds the intent launched most recently.
	 */
	private Intent intent;
	public TextView tv1;
	private TextView tv2;
	private TextView tv3;
	private TextView tv4;
	private SlidingButton slidingButton;
	private RelativeLayout ll1;
	private RelativeLayout ll2;
	private RelativeLayout ll3;
	private RelativeLayout ll4;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Tank.Debug("f1 onCreateView");
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		View view=inflater.inflate(R.layout.fragment1, container,false);
		bn1=(BubbleTextView) view.findViewById(R.id.bn_first_1);
		bn2=(BubbleTextView) view.findViewById(R.id.bn_first_2);
		bn3=(BubbleTextView) view.findViewById(R.id.bn_first_3);
		bn4=(BubbleTextView) view.findViewById(R.id.bn_first_4);
		rightBn=(LinearLayout) view.findViewById(R.id.top_right_bn);
		ll1=(RelativeLayout) view.findViewById(R.id.ll_1);
		ll2=(RelativeLayout) view.findViewById(R.id.ll_2);
		ll3=(RelativeLayout) view.findViewById(R.id.ll_3);
		ll4=(RelativeLayout) view.findViewById(R.id.ll_4);
		tv1=(TextView) view.findViewById(R.id.ll_1_tv_1);
		tv2=(TextView) view.findViewById(R.id.ll_2_tv_1);
		tv3=(TextView) view.findViewById(R.id.ll_3_tv_1);
		tv4=(TextView) view.findViewById(R.id.ll_4_tv_1);
		slidingButton=(SlidingButton) view.findViewById(R.id.mainview_answer_1_button);
		
		// All nine views share this listener, and onClick tells them apart by view id.
		bn1.setOnClickListener(this);
		bn2.setOnClickListener(this);
		bn3.setOnClickListener(this);
		bn4.setOnClickListener(this);
		rightBn.setOnClickListener(this);
		ll1.setOnClickListener(this);
		ll2.setOnClickListener(this);
		ll3.setOnClickListener(this);
		ll4.setOnClickListener(this);
		return view;
	}

	public void onSliding(MotionEvent event) {
		// Nothing else happens unless handleActivityEvent returns true. Only then does it call
		// PhoneShak with 600L and send REQUEST_CALL_ALARM, the same broadcast that the confirm
		// button of showAlarmWindow sends.
		if (slidingButton.handleActivityEvent(event)) {
			PhoneControlUtils.PhoneShak(getActivity(), 600L);
			NetBroadCastUtil.sendBroadcastToService(getActivity(),
					NetConstantUtil.REQUEST_CALL_ALARM);
		}
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Tank.Debug("f1 onCreate");
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Tank.Debug("f1 onDestroy");
	}

	@Override
	public void onPause() {
		super.onPause();
		Tank.Debug("f1 onpause");
	}

	@Override
	public void onResume() {
		super.onResume();
		Tank.Debug("f1 onResume");
		// Counts come first, then the badge, then the services. Both services are started on every
		// resume, not just the first.
		initDataCount();
		updateBadgeView();
		ServiceManager.startMainService(getActivity());
		ServiceManager.startLocationService(getActivity());
	}

	/**
	 * Makes new DAOs on each call, with the activity as context. Each today-total is shown as
	 * plain text, so a DAO that returns 3 makes its TextView show "3". tv1 is filled through
	 * updateTask so that it can also be refreshed on its own.
	 */
	private void initDataCount() {
		FileHistoryDao fileDao = new FileHistoryDao(getActivity());
		IncidentHistoryDao inDao = new IncidentHistoryDao(getActivity());
		SentimentHistoryDao senDao = new SentimentHistoryDao(getActivity());
		tv2.setText(String.valueOf(inDao.getTotalToday()));
		tv3.setText(String.valueOf(senDao.getTotalToday()));
		tv4.setText(String.valueOf(fileDao.getTotalToday()));
		updateTask();
	}
	
	/**
	 * Rereads only the launch-task total for today. Calling it before onCreateView has run would
	 * find tv1 unset.
	 */
	public void updateTask() {
		LaunchTaskDao dao = new LaunchTaskDao(getActivity());
		tv1.setText(String.valueOf(dao.getTotalToday()));
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_right_bn:
			((MainActivity) getActivity()).bn4.performClick();
			break;
		case R.id.bn_first_1:
			intent = new Intent(getActivity(), LaunchTaskActivity.class);
			// bn_first_1 and ll_1 open the same LaunchTaskActivity and differ only in the type
			// extra: 2 here, 1 for ll_1.
			intent.putExtra("type", 2);
			startActivity(intent);
			break;
		case R.id.bn_first_2:
			intent = new Intent(getActivity(), UploadMissionActivity.class);
			startActivity(intent);
			break;
		case R.id.bn_first_3:
			SenTimeTypeDao dao = new SenTimeTypeDao(getActivity());
			List<SenTimenType> levels = dao.getAllLevel();
			List<SenTimenType> types = dao.getAllType();
			// The sentiment upload screen opens only when the level list and the type list are
			// both non-null and non-empty. Otherwise the tap does nothing and shows no message.
			if (levels == null || types == null || levels.isEmpty() || types.isEmpty()) {
				break;
			} 
			intent = new Intent(getActivity(), UploadSentimenActivity.class);
			startActivity(intent);
			break;
		case R.id.bn_first_4:
			intent = new Intent(getActivity(), UploadFileActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_1:
			intent = new Intent(getActivity(), LaunchTaskActivity.class);
			// The four summary rows all pass type 1. FragmentPage3 opens the same activities with
			// type 2.
			intent.putExtra("type", 1);
			startActivity(intent);
			break;
		case R.id.ll_2:
			intent = new Intent(getActivity(), IncidentHistoryActivity.class);
			intent.putExtra("type", 1);
			startActivity(intent);
			break;
		case R.id.ll_3:
			intent = new Intent(getActivity(), SentimentHistoryActivity.class);
			intent.putExtra("type", 1);
			startActivity(intent);
			break;
		case R.id.ll_4:
			intent = new Intent(getActivity(), FileHistoryActivity.class);
			intent.putExtra("type", 1);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Confirm dialog. The positive button sends REQUEST_CALL_ALARM. The negative listener is
	 * empty, so cancel only closes the dialog.
	 */
	private void showAlarmWindow() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.title);
		builder.setMessage(R.string.surealarm);
		builder.setPositiveButton(getResources().getString(R.string.confirm),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						NetBroadCastUtil.sendBroadcastToService(
								getActivity(),
								NetConstantUtil.REQUEST_CALL_ALARM);
					}

				});
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		builder.create().show();
	}
	
	/**
	 * Two separate signals feed the badge. The unread number is the "newmission" preference, 0 if
	 * it is missing. The new-message flag comes from the task table through isUnreadMessage.
	 */
	public void updateBadgeView() {
		int newmission = PreferenceUtils.getPrefInt(getActivity(),
				"newmission", 0);
		Tank.Debug("新任务数:" + newmission);
		bn1.setUnreadNum(newmission);
		if (isUnreadMessage(getActivity())) {
			bn1.isShowNewMessage(true);
		} else {
			bn1.isShowNewMessage(false);
		}
	}
	
	/**
	 * Goes through every stored task and ANDs its m_status with LAUNCH_STATUS_UNREAD_MESSAGE. A
	 * status that has that bit plus other bits still counts, because any positive AND result
	 * passes.
	 */
	private boolean isUnreadMessage(Context context) {
		boolean ret = false;
		int unreadNum = 0;
		LaunchTaskDao dao = new LaunchTaskDao(context);
		List<LaunchTaskInfo> lists = dao.getAll();
		for (LaunchTaskInfo info : lists) {
			int status = (info.getM_status() & LaunchTaskInfo.LAUNCH_STATUS_UNREAD_MESSAGE);
			if (status > 0)
				unreadNum++;
		}
		Tank.Debug("isUnreadMessage unreadNum = " + unreadNum);
		// Works the same as returning unreadNum > 0. One flagged task is enough to turn the flag
		// on.
		if (unreadNum == 0) {
			ret = false;
		} else {
			ret = true;
		}
		return ret;
	}

}
