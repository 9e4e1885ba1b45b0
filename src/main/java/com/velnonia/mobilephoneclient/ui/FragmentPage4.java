/*
 * Builds the profile tab page: it inflates the layout, sets the title bar and wires four rows to
 * one shared click handler. The back control returns to the main tab, and the rows either start a
 * status, about or settings screen or send an app-version sync request to the service.
 */
package com.velnonia.mobilephoneclient.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnonia.mobilephoneclient.R;
import com.velnonia.mobilephoneclient.util.NetBroadCastUtil;
import com.velnonia.mobilephoneclient.util.NetConstantUtil;

public class FragmentPage4 extends Fragment implements OnClickListener{
	
	private RelativeLayout ll1, ll2, ll3, ll4;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment4, container, false);
		((TextView)view.findViewById(R.id.top_title)).setText("我的");
		((LinearLayout)view.findViewById(R.id.top_back)).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The cast assumes the host is MainActivity. Performing a click on its bn1 button
				// lets that button's own handler do the tab switch instead of repeating it here.
				MainActivity ma = (MainActivity)getActivity();
				ma.bn1.performClick();
			}
		});
		
		ll1 = (RelativeLayout) view.findViewById(R.id.frag4_ll_1);
		ll2 = (RelativeLayout) view.findViewById(R.id.frag4_ll_2);
		ll3 = (RelativeLayout) view.findViewById(R.id.frag4_ll_3);
		ll4 = (RelativeLayout) view.findViewById(R.id.frag4_ll_4);
		// All four rows share this fragment as their listener, so onClick tells them apart by view
		// id.
		ll1.setOnClickListener(this);
		ll2.setOnClickListener(this);
		ll3.setOnClickListener(this);
		ll4.setOnClickListener(this);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.frag4_ll_1:
			Intent intent0 = new Intent();
			intent0.setClass(getActivity(), ShowStatusActivity.class);
			startActivity(intent0);
			break;
		case R.id.frag4_ll_2:
			Intent intent1 = new Intent();
			intent1.setClass(getActivity(), ShowAboutActivity.class);
			startActivity(intent1);
			break;
		case R.id.frag4_ll_3:
			// This row opens no screen; it only sends a REQUEST_SYNC_APPVERSION broadcast through
			// NetBroadCastUtil.
			NetBroadCastUtil.sendBroadcastToService(getActivity(),NetConstantUtil.REQUEST_SYNC_APPVERSION);
			break;
		case R.id.frag4_ll_4:
			Intent intent2 = new Intent();
			intent2.setClass(getActivity(), SettingActivity.class);
			startActivity(intent2);
			break;
		default:
			break;
		}
	}
}
