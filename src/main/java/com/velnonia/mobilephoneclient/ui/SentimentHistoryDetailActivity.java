/*
 * Shows one stored sentiment record, found by the "sentimentid" intent extra, and lets the user
 * open its attachment or delete it. onCreate loads the record through SentimentHistoryDao,
 * resolves its type name through SenTimeTypeDao, fills the text views and then wires both buttons
 * to the loaded record.
 */
package com.velnonia.mobilephoneclient.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velnonia.mobilephoneclient.MyApplication;
import com.velnonia.mobilephoneclient.R;
import com.velnonia.mobilephoneclient.db.dao.SenTimeTypeDao;
import com.velnonia.mobilephoneclient.db.dao.SentimentHistoryDao;
import com.velnonia.mobilephoneclient.domain.SenTimenType;
import com.velnonia.mobilephoneclient.domain.SentimentHistory;
import com.velnonia.mobilephoneclient.util.PhoneControlUtils;

import java.io.File;

public class SentimentHistoryDetailActivity extends Activity {

	private TextView tv_title, tv_type, tv_content, tv_time, tv_level;
	private Button bn_display, bn_delete;
	private String id;
	private SentimentHistoryDao dao;
	private SentimentHistory his;
	private SenTimeTypeDao typeDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sentimenthistory_detail);
		MyApplication myapp = (MyApplication) getApplication();
		// This add pairs with the removal in onDestroy, so the shared list holds the activity only
		// while it is alive.
		myapp.activities.add(this);

		((TextView) findViewById(R.id.top_title)).setText("舆情详情");
		((LinearLayout) findViewById(R.id.top_back)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		id = getIntent().getStringExtra("sentimentid");

		bn_display = (Button) findViewById(R.id.bn_display);
		bn_delete = (Button) findViewById(R.id.bn_delete);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_type = (TextView) findViewById(R.id.tv_type);
		tv_content = (TextView) findViewById(R.id.tv_content);
		tv_time = (TextView) findViewById(R.id.tv_time);

		dao = new SentimentHistoryDao(this);
		typeDao = new SenTimeTypeDao(this);
		// his is used below without a null check, so the id must match an existing record.
		his = dao.get(id);

		// Entries are keyed by the numeric code as a string plus a category, "type" or "level"; a
		// record with type 2 is looked up as ("2", "type").
		SenTimenType st_type = typeDao.get(his.getType() + "", "type");
		SenTimenType st_level = typeDao.get(his.getLevel() + "", "level");

		String type = "";
		// The type name is filled in only when both the type and the level entries exist; if
		// either is missing the label ends with an empty name.
		if (st_type != null && st_level != null) {
			type = typeDao.get(his.getType() + "", "type").getName();
		}
		tv_content.setText(his.getContent());
		tv_title.setText(his.getTitle());
		tv_time.setText("上报时间:" + his.getCreateTime());
		tv_type.setText("舆情类型:" + type);

		bn_display.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// A null or empty path counts as no attachment and only shows a short toast.
				if (his.getFilePath() == null || his.getFilePath().isEmpty()) {
					Toast.makeText(SentimentHistoryDetailActivity.this, "该舆情没有附件", Toast.LENGTH_SHORT).show();
				} else {
					PhoneControlUtils.openFile(SentimentHistoryDetailActivity.this, new File(his.getFilePath()));

				}

			}
		});

		bn_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Deletes by the loaded record's own id, then closes the screen.
				dao.delete(his.getId());
				finish();

			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication myapp = (MyApplication) getApplication();
		myapp.activities.remove(this);
	}

}
