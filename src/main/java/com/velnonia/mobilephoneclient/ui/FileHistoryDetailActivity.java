/*
 * Shows one file history record, looked up by the "fileid" extra, with its content and report
 * time. The display button opens the stored file through PhoneControlUtils. The delete button
 * removes the record through FileHistoryDao and closes the screen. The activity adds itself to the
 * application's activity list on create and removes itself on destroy.
 */
package com.velnonia.mobilephoneclient.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnonia.mobilephoneclient.MyApplication;
import com.velnonia.mobilephoneclient.R;
import com.velnonia.mobilephoneclient.db.dao.FileHistoryDao;
import com.velnonia.mobilephoneclient.domain.FileHistory;
import com.velnonia.mobilephoneclient.util.PhoneControlUtils;

import java.io.File;

public class FileHistoryDetailActivity extends Activity{
	private Button bn_display,bn_delete;
	private TextView tv_time,tv_content;
	private String id;
	private FileHistory his;
	private FileHistoryDao dao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_filehistory_detail);
		
		MyApplication myapp = (MyApplication) getApplication();
		myapp.activities.add(this);
		
		((TextView) findViewById(R.id.top_title)).setText("文件详情");
		((LinearLayout) findViewById(R.id.top_back))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						FileHistoryDetailActivity.this.finish();
					}
				});
		
		id=getIntent().getStringExtra("fileid");
		bn_display=(Button) findViewById(R.id.bn_display);
		bn_delete=(Button) findViewById(R.id.bn_delete);
		tv_content=(TextView) findViewById(R.id.tv_content);
		tv_time=(TextView) findViewById(R.id.tv_time);
		
		dao=new FileHistoryDao(this);
		// The record is loaded once, here; both button handlers use this same object.
		his=dao.get(id);
		tv_content.setText(his.getContent());
		tv_time.setText("上报时间:"+his.getCreateTime());
		
		bn_display.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null or empty path makes the click do nothing.
				if(his.getFilePath()!=null && !his.getFilePath().isEmpty()){
					PhoneControlUtils.openFile(FileHistoryDetailActivity.this,new File(his.getFilePath()));
				}
			}
		});
		
		bn_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// After the record is deleted, finishing returns to the list screen, whose
				// onResume reloads the data without this record.
				dao.delete(his.getId());
				FileHistoryDetailActivity.this.finish();
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		MyApplication myapp = (MyApplication) getApplication();
		// Balances the add made in onCreate, so the application's list holds only live activities.
		myapp.activities.remove(this);
	}
}
