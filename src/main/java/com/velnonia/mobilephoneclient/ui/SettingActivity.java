/*
 * Settings screen with three row actions: a sync request sent as two broadcasts, a dialog that
 * picks one of three image quality levels stored under the "imageSize" preference, and a confirmed
 * logout. The activity itself handles the row clicks, while the inner RadioOnClick keeps the
 * chosen dialog index and writes it back to preferences. The screen stays in the application's
 * activities list from onCreate until onDestroy.
 */
package com.velnonia.mobilephoneclient.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velnonia.mobilephoneclient.MyApplication;
import com.velnonia.mobilephoneclient.R;
import com.velnonia.mobilephoneclient.uimodel.Dialog_confirm_interface;
import com.velnonia.mobilephoneclient.uimodel.SelectDialog;
import com.velnonia.mobilephoneclient.util.CxUtil;
import com.velnonia.mobilephoneclient.util.NetBroadCastUtil;
import com.velnonia.mobilephoneclient.util.NetConstantUtil;
import com.velnonia.mobilephoneclient.util.PreferenceUtils;

public class SettingActivity extends Activity implements View.OnClickListener {

	private RadioOnClick radioOnClick;
	private RelativeLayout ll1, ll2;
	/**
	 * Dialog labels; positions 0 to 2 match stored "imageSize" values 1 to 3.
	 */
	private String[] strings = { "普通", "高清", "超清" };
	private Button logoutBn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		MyApplication myapp = (MyApplication) getApplication();
		myapp.activities.add(this);
		((TextView) findViewById(R.id.top_title)).setText("设置");
		((LinearLayout) findViewById(R.id.top_back)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The stored value is one-based and the dialog index zero-based, so the default 1 selects
		// position 0, the first label.
		radioOnClick = new RadioOnClick(PreferenceUtils.getPrefInt(this, "imageSize", 1) - 1);
		ll1 = (RelativeLayout) findViewById(R.id.ll_1);
		ll2 = (RelativeLayout) findViewById(R.id.ll_2);
		logoutBn = (Button) findViewById(R.id.logout);
		ll1.setOnClickListener(this);
		ll2.setOnClickListener(this);
		logoutBn.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		MyApplication myapp = (MyApplication) getApplication();
		myapp.activities.remove(this);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_1:
			// A rapid repeat tap is dropped so the sync broadcasts are not sent twice.
			if (CxUtil.isFastDoubleClick()) {
				return;
			}
			NetBroadCastUtil.sendBroadcastToService(this, NetConstantUtil.REQUEST_SYNC_MISSION);
			NetBroadCastUtil.sendBroadcastToService(this, NetConstantUtil.REQUEST_SYNC_PARAM);
			// The toast appears as soon as the broadcasts are sent and does not wait for any reply
			// from the service.
			Toast.makeText(this, "同步任务成功", Toast.LENGTH_SHORT).show();

			break;
		case R.id.ll_2:
			AlertDialog ad = new AlertDialog.Builder(this).setTitle("选择清晰度")
					.setSingleChoiceItems(strings, radioOnClick.getIndex(), radioOnClick).create();
			ad.show();
			break;

		case R.id.logout:

			new SelectDialog(this, R.string.title, R.string.sureexit).setListener(new Dialog_confirm_interface() {

				@Override
				public void onConfirm() {
					MyApplication app = (MyApplication) getApplication();
					app.onTerminate();
				}
			}).show();
			break;
		default:
			break;
		}
	}

	class RadioOnClick implements DialogInterface.OnClickListener {
		private int index;

		public RadioOnClick(int index) {
			this.index = index;
		}

		public void setIndex(int index) {
			this.index = index;
		}

		public int getIndex() {
			return index;
		}

		@Override
		public void onClick(DialogInterface dialog, int whichButton) {
			setIndex(whichButton);
			// Stores whichButton + 1; picking the third label writes 3, which the next onCreate
			// turns back into index 2.
			PreferenceUtils.setPrefInt(SettingActivity.this, "imageSize", whichButton + 1);
			dialog.dismiss();
		}
	}
}
