/*
 * Version screen in header style: makes the head title visible and sets it, lets the head back
 * button finish the activity, and prints PhoneControlUtils.getVersion after a "版本:V" prefix. The
 * activity is kept in the application's activities list from onCreate until onDestroy.
 */
package com.velnonia.mobilephoneclient.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velnonia.mobilephoneclient.MyApplication;
import com.velnonia.mobilephoneclient.R;
import com.velnonia.mobilephoneclient.util.PhoneControlUtils;

public class ShowVersionActivity extends Activity {

	private TextView version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_version);
		MyApplication myapp = (MyApplication) getApplication();
		myapp.activities.add(this);
		((TextView) findViewById(R.id.head_title)).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.head_title)).setText("相关信息");
		((Button) findViewById(R.id.head_back)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		version = (TextView) findViewById(R.id.tv_version);
		// The "V" is added here, so getVersion's value is shown exactly as it is returned after
		// that prefix.
		version.setText("版本:V" + PhoneControlUtils.getVersion(this));

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication myapp = (MyApplication) getApplication();
		myapp.activities.remove(this);
	}
}
