/*
 * Statistics tab: four rows, each showing an all-time count and a last time from LaunchTaskDao,
 * IncidentHistoryDao, SentimentHistoryDao and FileHistoryDao. The rows are refreshed on every
 * resume from views found in onCreateView. Tapping a row opens the matching history activity with
 * type extra 2. The title-bar back button returns to the home tab through MainActivity's bn1. The
 * launch-task row is refreshed by the public updateTask, which can be called on its own.
 */
package com.velnonia.mobilephoneclient.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnonia.mobilephoneclient.R;
import com.velnonia.mobilephoneclient.db.dao.FileHistoryDao;
import com.velnonia.mobilephoneclient.db.dao.IncidentHistoryDao;
import com.velnonia.mobilephoneclient.db.dao.LaunchTaskDao;
import com.velnonia.mobilephoneclient.db.dao.SentimentHistoryDao;

public class FragmentPage3 extends Fragment implements View.OnClickListener {
	
	private LinearLayout ll1;
	private LinearLayout ll2;
	private LinearLayout ll3;
	private LinearLayout ll4;
	/**
	 * Public, unlike the other count views. updateTask writes it.
	 */
	public TextView ll1_tv_count;
	private TextView ll1_tv_time;
	private TextView ll2_tv_count;
	private TextView ll2_tv_time;
	private TextView ll3_tv_count;
	private TextView ll3_tv_time;
	private TextView ll4_tv_count;
	private TextView ll4_tv_time;
	/**
	 * Reused by every onClick branch.
	 */
	private Intent intent;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment3, container, false);
		TextView tv_top_title = (TextView) view.findViewById(R.id.top_title);
		tv_top_title.setText("统计");
		LinearLayout ll_top_back = (LinearLayout) view
				.findViewById(R.id.top_back);
		// Clicks MainActivity's bn1 to go back to the home tab. The cast requires MainActivity as
		// host.
		ll_top_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((MainActivity) getActivity()).bn1.performClick();
			}
		});
		ll1_tv_count = (TextView) view.findViewById(R.id.frag3_ll1_tv3);
		ll1_tv_time = (TextView) view.findViewById(R.id.frag3_ll1_tv4);
		ll2_tv_count = (TextView) view.findViewById(R.id.frag3_ll2_tv3);
		ll2_tv_time = (TextView) view.findViewById(R.id.frag3_ll2_tv4);
		ll3_tv_count = (TextView) view.findViewById(R.id.frag3_ll3_tv3);
		ll3_tv_time = (TextView) view.findViewById(R.id.frag3_ll3_tv4);
		ll4_tv_count = (TextView) view.findViewById(R.id.frag3_ll4_tv3);
		ll4_tv_time = (TextView) view.findViewById(R.id.frag3_ll4_tv4);
		ll1 = (LinearLayout) view.findViewById(R.id.frag3_ll1);
		ll2 = (LinearLayout) view.findViewById(R.id.frag3_ll2);
		ll3 = (LinearLayout) view.findViewById(R.id.frag3_ll3);
		ll4 = (LinearLayout) view.findViewById(R.id.frag3_ll4);
		ll1.setOnClickListener(this);
		ll2.setOnClickListener(this);
		ll3.setOnClickListener(this);
		ll4.setOnClickListener(this);
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// New DAOs are made on every resume, so the figures always come straight from the
		// database.
		FileHistoryDao fileDao = new FileHistoryDao(getActivity());
		IncidentHistoryDao inDao = new IncidentHistoryDao(getActivity());
		SentimentHistoryDao senDao = new SentimentHistoryDao(getActivity());
		// All-time totals, whereas the home tab shows getTotalToday.
		ll2_tv_count.setText(String.valueOf(inDao.getTotal()));
		// getLastTime's result is shown unchanged, with no formatting or empty-value handling
		// here.
		ll2_tv_time.setText(inDao.getLastTime());
		ll3_tv_count.setText(String.valueOf(senDao.getTotal()));
		ll3_tv_time.setText(senDao.getLastTime());
		ll4_tv_count.setText(String.valueOf(fileDao.getTotal()));
		ll4_tv_time.setText(fileDao.getLastTime());
		updateTask();
	}
	
	/**
	 * Refreshes only the launch-task count and last time. It needs onCreateView to have set both
	 * TextViews.
	 */
	public void updateTask() {
		LaunchTaskDao dao = new LaunchTaskDao(getActivity());
		ll1_tv_count.setText(String.valueOf(dao.getTotal()));
		ll1_tv_time.setText(dao.getLastTime());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Every row passes type 2, while FragmentPage1's rows pass 1 to the same activities.
		switch (v.getId()) {
		case R.id.frag3_ll1:
			intent = new Intent(getActivity(), LaunchTaskActivity.class);
			intent.putExtra("type", 2);
			startActivity(intent);
			break;
		case R.id.frag3_ll2:
			intent = new Intent(getActivity(), IncidentHistoryActivity.class);
			intent.putExtra("type", 2);
			startActivity(intent);
			break;
		case R.id.frag3_ll3:
			intent = new Intent(getActivity(), SentimentHistoryActivity.class);
			intent.putExtra("type", 2);
			startActivity(intent);
			break;
		case R.id.frag3_ll4:
			intent = new Intent(getActivity(), FileHistoryActivity.class);
			intent.putExtra("type", 2);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
