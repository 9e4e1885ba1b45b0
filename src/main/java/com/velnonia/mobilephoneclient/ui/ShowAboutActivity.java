/*
 * Static about screen: sets the header title, lets the header back area finish the activity, and
 * keeps the activity in the application's activities list between onCreate and onDestroy.
 */
package com.velnonia.mobilephoneclient.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnonia.mobilephoneclient.MyApplication;
import com.velnonia.mobilephoneclient.R;

public class ShowAboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_about);
		MyApplication myapp = (MyApplication) getApplication();
		myapp.activities.add(this);

		((TextView) findViewById(R.id.top_title)).setText("关于我们");
		((LinearLayout) findViewById(R.id.top_back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override

	protected void onDestroy() {
		// Mirrors the add in onCreate so the shared list does not keep a finished screen.
		MyApplication myapp = (MyApplication) getApplication();
		myapp.activities.remove(this);
		super.onDestroy();
	}
}
