/*
 * Shows sentiment records loaded from a local database, either all of them or only today's,
 * depending on the "type" extra. Each onResume, and each service broadcast whose result is
 * CMD_UPDATE_MISSION_LIST, starts a background thread that queries the dao and posts the rows to a
 * main-thread handler. The handler replaces lists and shows either the list or the empty-state
 * image. Tapping a row opens the detail screen with that row's id. The activity adds itself to the
 * application's activities list in onCreate and removes itself in onDestroy.
 */
package com.velnonia.mobilephoneclient.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velnonia.mobilephoneclient.MyApplication;
import com.velnonia.mobilephoneclient.R;
import com.velnonia.mobilephoneclient.adapter.SentimentHistoryAdapter;
import com.velnonia.mobilephoneclient.db.dao.SentimentHistoryDao;
import com.velnonia.mobilephoneclient.domain.SentimentHistory;
import com.velnonia.mobilephoneclient.util.NetBroadCastUtil;
import com.velnonia.mobilephoneclient.util.NetConstantUtil;
import com.velnonia.mobilephoneclient.util.Tank;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("SdCardPath")
public class SentimentHistoryActivity extends Activity {

    /**LIST适配器**/
    private SentimentHistoryAdapter adapter;
    /**舆情信息完整列表**/
    private List<SentimentHistory> lists = new ArrayList<>();
    /**列表filed**/
    private ListView mListView;
    /**进度条**/
    private ProgressBar bar;
    /**没有舆情信息时的图片提示**/
    private ImageView tv_no_info;
    /**从数据库获取列表完成的消息**/
    protected static final int GET_ALL_TASKINFO = 1000;
    /**接收服务广播的接收器**/
    private ServiceBroadCast receiver;
    /**数据库dao**/
    private SentimentHistoryDao dao;
    /**
     * 判断是获取历史还是获取今日舆情信息
     * 2为历史，其他为今日舆情
     * */
    private int getDataType = 2;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_show_history);
        // 把此Activity加入list
        MyApplication myapp = (MyApplication)getApplication();
        myapp.activities.add(this);
        // A missing extra defaults to 2, so a plain launch shows the full history; any other
        // value, for example 1, shows today's records.
        getDataType = getIntent().getIntExtra("type",2);
        if (getDataType == 2){
            ((TextView)findViewById(R.id.top_title)).setText("舆情信息");
        }else{
            ((TextView)findViewById(R.id.top_title)).setText("今日舆情");
        }
        ((LinearLayout)findViewById(R.id.top_back)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The back area only finishes this screen, with no result returned.
				finish();
			}
		});
        // 列表,图片
        mListView = (ListView) findViewById(R.id.list);
        bar = (ProgressBar) findViewById(R.id.bar);
        tv_no_info = (ImageView) findViewById(R.id.no_info);
        // 分别绑定事件
        dao = new SentimentHistoryDao(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent detailIntent = new Intent(SentimentHistoryActivity.this,
                        SentimentHistoryDetailActivity.class);
                Bundle bundle = new Bundle();
                // The position indexes into lists, the same list object handed to the adapter in
                // the handler, so a tapped row maps to its own record's id.
                bundle.putString("sentimentid", lists.get(position).getId());
                detailIntent.putExtras(bundle);
                startActivity(detailIntent);
            }
        });
        // 广播接收器
        receiver = new ServiceBroadCast();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.velnonia.intent.FROM_SERVICE");
        // The filter matches only the service's action; onReceive then chooses what to do from the
        // serialized "result" extra.
        NetBroadCastUtil.registerReceiver(this, receiver, filter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate means that returning from the detail screen also
        // refreshes the list.
        getData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //解除广播
        unregisterReceiver(receiver);
        Tank.Debug("LaunchTaskActivity onDestroy");
        MyApplication myapp = (MyApplication)getApplication();
        myapp.activities.remove(this);
    }

    /**
     * 从数据库获取舆情信息列表
     * */
    private void getData() {
        // Both the list and the empty image are hidden while loading; the bar's visibility is not
        // changed here, so it keeps whatever state the layout or the last load left it in.
        tv_no_info.setVisibility(View.INVISIBLE);
        mListView.setVisibility(View.INVISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<SentimentHistory> data = null;
                // getDataType is set in onCreate, before any onResume, so the thread always reads
                // the final value.
                if (getDataType == 2){
                    data = dao.getAll();
                }else{
                    data = dao.getAllToday();
                }

                // The handler was created on the main thread, so the view updates it makes, and
                // lists itself, are set there rather than on this worker thread.
                mHandler.obtainMessage(GET_ALL_TASKINFO, data).sendToTarget();
            }
        }).start();
    }

    /**
     * 接收服务广播的接收器
     */
    private class ServiceBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            NetConstantUtil result = (NetConstantUtil) bundle.getSerializable("result");
            // Only CMD_UPDATE_MISSION_LIST triggers a reload; every other result is ignored.
            switch (result) {
                case CMD_UPDATE_MISSION_LIST:
                    getData();
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * 消息处理
     * */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        // The handler overrides dispatchMessage, so it receives each message directly, and it acts
        // only on GET_ALL_TASKINFO.
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case GET_ALL_TASKINFO:
                    // A null result from the dao takes the same path as an empty list.
                    lists = (List<SentimentHistory>) msg.obj;
                    // 成功更新列表
                    if ((lists == null) || (lists.isEmpty())) {
                        // 如果列表中为空
                        mListView.setVisibility(View.INVISIBLE);
                        bar.setVisibility(View.INVISIBLE);
                        tv_no_info.setVisibility(View.VISIBLE);
                    } else {
                        // 正常工作
                        adapter = null;
                        // A new adapter is built for each load, so the list shows exactly the
                        // latest query result.
                        adapter = new SentimentHistoryAdapter(lists, SentimentHistoryActivity.this);
                        mListView.setAdapter(adapter);
                        tv_no_info.setVisibility(View.INVISIBLE);
                        mListView.setVisibility(View.VISIBLE);
                        bar.setVisibility(View.INVISIBLE);
                    }
                    break;
            }
        }
    };

}
