/*
 * Shows read-only device and stored settings: app version, device model, phone number, location
 * mode, location interval and alarm voice state. Values come from preferences with defaults, so
 * every label fills even when a key was never saved. Which value lands in which view is set by the
 * code below, not by the view names.
 */
package com.velnonia.mobilephoneclient.ui;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnonia.mobilephoneclient.MyApplication;
import com.velnonia.mobilephoneclient.R;
import com.velnonia.mobilephoneclient.util.CxUtil;
import com.velnonia.mobilephoneclient.util.PreferenceUtils;

public class ShowStatusActivity extends Activity {

	private TextView call_in, call_out, sms_in, sms_out, phone_number, alarm_voice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_status);
		MyApplication myapp = (MyApplication) getApplication();
		myapp.activities.add(this);

		((TextView) findViewById(R.id.top_title)).setText("查看手机参数");
		((LinearLayout) findViewById(R.id.top_back)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

		call_in = (TextView) findViewById(R.id.call_in);
		call_out = (TextView) findViewById(R.id.call_out);
		sms_in = (TextView) findViewById(R.id.sms_in);
		sms_out = (TextView) findViewById(R.id.sms_out);
		phone_number = (TextView) findViewById(R.id.phone_number);
		alarm_voice = (TextView) findViewById(R.id.alarm_voice);
		// When unset, the mode defaults to 2 and the interval to 60 seconds.
		int model = PreferenceUtils.getPrefInt(this, "dw_model", 2);
		int dw_dwpl = PreferenceUtils.getPrefInt(this, "dw_dwpl", 60);
		sms_in.setText(formatSeconds(dw_dwpl));
		// Codes 1, 2 and 3 pick a location mode label; any other stored value shows the unknown
		// text.
		if (model == 1) {
			sms_out.setText("GPS定位");
		} else if (model == 2) {
			sms_out.setText("基站定位");
		} else if (model == 3) {
			sms_out.setText("混合定位");
		} else {
			sms_out.setText("未知");
		}

		// "关闭" is shown only when CxUtil.checkIsControl returns true and the stored flag differs
		// from 1; the flag defaults to 1, so an unset flag reads as on.
		if ((CxUtil.checkIsControl(this)) && (((PreferenceUtils.getPrefInt(this, "isAlarmVoiceOpen", 1)) != 1))) {
			alarm_voice.setText("关闭");

		} else {
			alarm_voice.setText("开启");
		}
		call_out.setText(Build.MODEL);
		call_in.setText(getVersion());

		phone_number.setText(PreferenceUtils.getPrefString(this, "phonenum", "未知号码"));

	}

	/**
	 * 将秒数转化为“X小时X分钟X秒”形式
	 */
	private String formatSeconds(int second) {
		// Splits the value into hours, minutes and seconds and leaves out each zero part; 3725
		// gives temp 125, so h 1, d 2, s 5 and "1小时2分钟5秒", while 60 gives "1分钟" and 0 gives an
		// empty string.
		String res = "";
		int h = 0;
		int d = 0;
		int s = 0;
		int temp = second % 3600;
		if (second >= 3600) {
			h = second / 3600;
			if (temp != 0) {
				if (temp >= 60) {
					d = temp / 60;
					if (temp % 60 != 0) {
						s = temp % 60;
					}
				} else {
					s = temp;
				}
			}
		} else {
			d = second / 60;
			if (second % 60 != 0) {
				s = second % 60;
			}
		}
		if (h != 0) {
			res = res + h + "小时";
		}
		if (d != 0) {
			res = res + d + "分钟";
		}
		if (s != 0) {
			res = res + s + "秒";
		}
		return res;
	}

	@Override
	protected void onDestroy() {
		MyApplication myapp = (MyApplication) getApplication();
		myapp.activities.remove(this);
		super.onDestroy();
	}

	private String getVersion() {
		String s = "";
		try {
			PackageManager manager = getPackageManager();
			PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
			// Prefixes "V" to the package's versionName; any exception leaves the fallback text
			// instead.
			s = "V" + info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			s = "版本号未知";
		}
		return s;
	}

}
