/*
 * Shows one stored incident record, chosen by the "incidentid" string passed in the launching
 * Intent, and lets the user open its attachment or delete it. onCreate loads the record once
 * through the DAO into a field that both button handlers then read. The activity adds itself to
 * the application's shared activities list when created and removes itself when destroyed.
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
import com.velnonia.mobilephoneclient.db.dao.IncidentHistoryDao;
import com.velnonia.mobilephoneclient.domain.IncidentHistory;
import com.velnonia.mobilephoneclient.util.PhoneControlUtils;

import java.io.File;

public class IncidentHistoryDetailActivity extends Activity {
    private String id;
    private IncidentHistoryDao dao;
    private IncidentHistory his;
    private Button bn_display;
    private TextView tv_title;
    private TextView tv_type;
    private TextView tv_content;
    private TextView tv_time;
    private Button bn_delete;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_incidenthistory_detail);
        MyApplication myapp = (MyApplication)getApplication();
        // Registered here so the application-wide list can reach this screen; the matching removal
        // in onDestroy keeps the list from holding a finished activity.
        myapp.activities.add(this);
        ((TextView)(findViewById(R.id.top_title))).setText("事件详情");
        ((LinearLayout)findViewById(R.id.top_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                IncidentHistoryDetailActivity.this.finish();
            }
        });
        id = getIntent().getStringExtra("incidentid");
        bn_display = (Button) findViewById(R.id.bn_display);
        bn_delete = (Button) findViewById(R.id.bn_delete);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_type = (TextView) findViewById(R.id.tv_type);
        tv_content = (TextView) findViewById(R.id.tv_content);
        tv_time = (TextView) findViewById(R.id.tv_time);
        dao = new IncidentHistoryDao(this);
        // Loaded once; the text views and both click handlers all read this same record, so later
        // changes in storage are not reflected on screen.
        his = dao.get(id);
        tv_content.setText(his.getContent());
        tv_title.setText(his.getTitle());
        tv_time.setText("上报时间:"+his.getCreateTime());
        // Only type 2 is labelled as an ordinary event; every other value, including unexpected
        // ones, falls through to the urgent label.
        if(his.getType() == 2){
            tv_type.setText("事件等级:普通事件");
        }else{
            tv_type.setText("事件等级:紧急事件");
        }
        bn_display.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // A null path and an empty string are both treated as "no attachment" and give a
                // toast instead of trying to open a file.
                if(his.getFilePath() == null ||  his.getFilePath().isEmpty()){
                    Toast.makeText(IncidentHistoryDetailActivity.this,"该事件没有附件",Toast.LENGTH_SHORT).show();
                }else{
                    PhoneControlUtils.openFile(IncidentHistoryDetailActivity.this,new File(his.getFilePath()));
                }
            }
        });
        bn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Deletes by the loaded record's own id, then closes the screen so the removed
                // record is no longer shown.
                dao.delete(his.getId());
                finish();
            }
        });
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyApplication myapp = (MyApplication)getApplication();
        // Undoes the add made in onCreate.
        myapp.activities.remove(this);
    }
}
