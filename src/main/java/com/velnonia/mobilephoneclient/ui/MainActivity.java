/*
 * Hosts four tab pages in one container, switching between them by hiding and showing rather than
 * replacing, and restyles the footer buttons to mark the current tab. On creation it registers a
 * receiver for the service action, starts the service, and asks the service once per process for
 * version and type sync. The receiver routes service results to the tab pages for refresh, shows
 * toasts, and drives the update flow: the confirm dialog starts a background download, the
 * progress dialog and isDownload flag hold while it runs, and a success result installs the
 * downloaded APK. The back key sends the app to the home screen instead of finishing.
 */
package com.velnonia.mobilephoneclient.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.velnonia.mobilephoneclient.MyApplication;
import com.velnonia.mobilephoneclient.R;
import com.velnonia.mobilephoneclient.fileserver.PostUploadFile;
import com.velnonia.mobilephoneclient.service.ServiceManager;
import com.velnonia.mobilephoneclient.util.NetBroadCastUtil;
import com.velnonia.mobilephoneclient.util.NetConstantUtil;
import com.velnonia.mobilephoneclient.util.PreferenceUtils;
import com.velnonia.mobilephoneclient.util.Tank;

import java.io.File;

/**
 * 
 * @ClassName: MainActivity 
 * @Description: 主Activity，管理4个TAB Fragment页面
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {
	/**
	 * The tab now shown; switchContent compares against it to skip switching to the same tab and
	 * uses it as the fragment to hide.
	 */
	private Fragment mContent;
	private Fragment frag1;
	private Fragment frag2;
	private Fragment frag3;
	private Fragment frag4;
	public Button bn1;
	public Button bn2;
	public Button bn3;
	public Button bn4;
	
	/**
	 * Holds 1 to 4 for the selected tab; the NO_NEW_VERSION case reads it to decide whether to
	 * show a toast.
	 */
	private int currentPage;
	private NetBroadcastReceiver nReceiver;
	/**
	 * Set true when the user confirms a download and cleared by the success or failure result;
	 * while true, the back key is consumed without leaving for the home screen.
	 */
	private boolean isDownload = false;
	/**
	 * Built once here and not cancelable, so the user cannot dismiss it while the download runs.
	 */
	private ProgressDialog mDialog;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		MyApplication myapp = (MyApplication)getApplication();
		myapp.activities.add(this);
		bn1 = (Button) findViewById(R.id.first);
		bn2 = (Button) findViewById(R.id.second);
		bn3 = (Button) findViewById(R.id.third);
		bn4 = (Button) findViewById(R.id.fourth);
		bn1.setOnClickListener(this);
		bn2.setOnClickListener(this);
		bn3.setOnClickListener(this);
		bn4.setOnClickListener(this);
		
		mDialog = new ProgressDialog(this);
		mDialog.setMessage("正在下载新版本，请稍后...");
		mDialog.setCancelable(false);
		
		nReceiver = new NetBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
    	// Only intents with this action reach nReceiver.
    	filter.addAction("com.velnonia.intent.FROM_SERVICE");
		NetBroadCastUtil.registerReceiver(this, nReceiver, filter);

		// 设置默认页为FragmentPage1
		setDefaultFragment();
		// 启动实时对讲服务
		ServiceManager.startECService(this);
		
		//检查更新
		if(!myapp.isCheckUpdate){
			// The flag lives on the application object and is set before sending, so recreating
			// this activity in the same process does not repeat either request.
			myapp.isCheckUpdate = true;
			// 向服务器发送同步App版本号命令
			NetBroadCastUtil.sendBroadcastToService(this, NetConstantUtil.REQUEST_SYNC_APPVERSION);
			NetBroadCastUtil.sendBroadcastToService(this, NetConstantUtil.REQUEST_GET_SENTYPE);
		}

	}
	
	/**
	 * Every touch goes to the first page whenever frag1 exists, even while another tab is shown;
	 * the cast holds because setDefaultFragment always creates a FragmentPage1.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		//滑动提示效果
		if(frag1 != null){
			((FragmentPage1)frag1).onSliding(event);
		}
		return super.onTouchEvent(event);
	}
	
	// 不保存页面状态
	@Override 
    protected void onSaveInstanceState(Bundle outState){   
    } 

	/**
	 * All four pages are created up front so the receiver can reach them before their tab is
	 * opened, but only frag1 is added here; the others are added on their first visit by
	 * switchContent.
	 */
	private void setDefaultFragment() {
		frag1 = new FragmentPage1();
		frag2 = new FragmentPage2();
		frag3 = new FragmentPage3();
		frag4 = new FragmentPage4();

		mContent = frag1;

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.add(R.id.id_content, frag1).commit(); 

		changeFooterStyle(1);
		currentPage = 1;

	}

	// 切换Fragment
	public void switchContent(Fragment from, Fragment to) {
		// Clicking the tab already shown does nothing here.
		if (mContent != to) {
			mContent = to;
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();
			// The first visit adds the page; later visits only show it, so its views and state
			// stay alive. Example: page 1 to page 3 hides frag1 and adds frag3; going back hides
			// frag3 and shows frag1.
			if (!to.isAdded()) { // 先判断是否被add过
				transaction.hide(from).add(R.id.id_content, to).commit();
			} else {
				transaction.hide(from).show(to).commit(); // 隐藏当前的fragment，显示下一个
			}
		}
	}

	/**
	 * Footer style and currentPage are updated even when switchContent skips the switch because
	 * the tab is already shown.
	 */
	@Override
	public void onClick(View view) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		switch (view.getId()) {
		case R.id.first:
			switchContent(mContent, frag1);
			changeFooterStyle(1);
			currentPage = 1;
			break;
		case R.id.second:
			switchContent(mContent, frag2);
			changeFooterStyle(2);
			currentPage = 2;
			break;
		case R.id.third:
			switchContent(mContent, frag3);
			changeFooterStyle(3);
			currentPage = 3;
			
			break; 
		case R.id.fourth:
			switchContent(mContent, frag4); 
			changeFooterStyle(4);
			currentPage = 4;
			break;
		}
		transaction.commit();

	}
	
	/**
	 * The selected tab gets the drawable with the doubled letter and the other three get the
	 * single-letter one; for example style 2 sets bn2 to botm_bb. Any value outside 1 to 4 leaves
	 * the backgrounds unchanged.
	 */
	private void changeFooterStyle(int style){
		switch(style){
			case 1:
				bn1.setBackgroundResource(R.drawable.botm_aa);
				bn2.setBackgroundResource(R.drawable.botm_b);
				bn3.setBackgroundResource(R.drawable.botm_c);
				bn4.setBackgroundResource(R.drawable.botm_d);
				break;
			case 2:
				bn1.setBackgroundResource(R.drawable.botm_a);
				bn2.setBackgroundResource(R.drawable.botm_bb);
				bn3.setBackgroundResource(R.drawable.botm_c);
				bn4.setBackgroundResource(R.drawable.botm_d);
				break;
			case 3:
				bn1.setBackgroundResource(R.drawable.botm_a);
				bn2.setBackgroundResource(R.drawable.botm_b);
				bn3.setBackgroundResource(R.drawable.botm_cc);
				bn4.setBackgroundResource(R.drawable.botm_d);
				break;
			case 4:
				bn1.setBackgroundResource(R.drawable.botm_a);
				bn2.setBackgroundResource(R.drawable.botm_b);
				bn3.setBackgroundResource(R.drawable.botm_c);
				bn4.setBackgroundResource(R.drawable.botm_dd);
				break;
			default:
				break;
		}
	}
	
	
	
	@Override
    protected void onDestroy() {
        Tank.Debug("MainActivity destroy");
        super.onDestroy();
        
        // The receiver checks these fields for null before using them.
        frag1 = null;
        frag2 = null;
        frag3 = null;
        frag4 = null;
        
        unregisterReceiver(nReceiver);
        //关闭前台服务
        ServiceManager.stopECService(this);
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		boolean ret = false;
		// Back is always consumed, so this activity never finishes through it; other keys return
		// false without calling super.
		if(KeyEvent.KEYCODE_BACK == keyCode){
			//回到桌面后台运行
			if(!isDownload){
				Tank.Debug("暂时回到桌面");
				Intent intent = new Intent(Intent.ACTION_MAIN);  
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
				intent.addCategory(Intent.CATEGORY_HOME);  
				this.startActivity(intent);
			}
			ret = true;
		}
		return ret;
	}
	
	/**
	 * 
	  * @Title: install 
	  * @Description: 安装APK 
	  * @param file
	 */
	private void install(File file) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file),   
                 "application/vnd.android.package-archive");
		// Ends this activity, which later stops the service in onDestroy, and opens the package
		// installer in a new task.
		this.finish();
		startActivity(intent);
	}
	
	  private class NetBroadcastReceiver extends BroadcastReceiver{
			@Override
			public void onReceive(Context context, Intent intent) {
				
				// Each broadcast carries its NetConstantUtil value in the "result" serializable
				// extra.
				NetConstantUtil result = (NetConstantUtil)intent.getExtras().getSerializable("result");
				
				switch(result){
				// Page 2 is refreshed only after its layout field is set.
				case UPDATE_ADDRESSBOOK:     //更新IM联系人
					//刷新岗位信息
					if(frag2 != null && ((FragmentPage2)frag2).layout != null){
						((FragmentPage2)frag2).getData();
					}
					break;
				case UPDATE_MISSION_BADGEVIEW:
					//刷新任务数
					if(frag1 != null && ((FragmentPage1)frag1).bn1 != null){
						((FragmentPage1)frag1).updateBadgeView();
					}
					//刷新任务完成数
					if(frag1 != null && ((FragmentPage1)frag1).tv1 != null){
						((FragmentPage1)frag1).updateTask();
					}
					// The same task refresh also goes to page 3 once its count view exists.
					if(frag3 != null && ((FragmentPage3)frag3).ll1_tv_count != null){
						((FragmentPage3)frag3).updateTask();
					}
					break;
				case CALL_ALARM_SUCCESS:     // 紧急呼叫成功
					Toast.makeText(context, "报警成功", Toast.LENGTH_SHORT).show();
					break;
				case RESPONSE_WEBSOCKET_CONNECT_FAILURE:   //连接服务端失败ws通道
					String errorMsg = intent.getStringExtra("msg");
					// An empty message shows the generic failure text; any other message from the
					// service is shown as is.
					if("".equals(errorMsg)){
						Toast.makeText(context, "连接服务器失败", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
					}
					break;
				case NEW_VERSION:    //更新新版本
					// The "msg" extra carries the file key passed on to the download call.
					final String fileKey = intent.getStringExtra("msg");
					AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
					builder.setTitle(R.string.title);
					builder.setMessage("有新版本,是否更新?");
					builder.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							//下载文件
							new Thread(new Runnable() {
								
								@Override
								public void run() {
									// With no stored "imgurl" base, the URL falls back to
									// R.string.downurl; a stored base X becomes X/download.
									String url = PreferenceUtils.getPrefString(MainActivity.this, "imgurl", "");
									if(url == null || "".equals(url)){
										url = getString(R.string.downurl);
									} else{
										url += "/download";
									}
									// Runs off the main thread; only the UPDATE_VERSION_SUCCESS or
									// UPDATE_VERSION_FAILURE case closes the dialog and clears
									// isDownload.
									PostUploadFile.dowloadFile(MainActivity.this, fileKey, url, "appversion", "1");
								}
							}).start();
							// The isShowing check stops a second show if the dialog is already up.
							if(mDialog != null && !mDialog.isShowing()){
								mDialog.show();
							}
							//下载中，返回键不回到桌面
							isDownload = true;
						}
					});
					builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					builder.create().show();
					break;
				case NO_NEW_VERSION:    //已经是最新版本
					// The toast appears only on the fourth tab, so the startup check stays silent
					// on the other tabs.
					if(currentPage == 4){
						Toast.makeText(MainActivity.this, "已经是最新版本", Toast.LENGTH_SHORT).show();
					}
					break;
				case UPDATE_VERSION_SUCCESS:   //版本下载成功
					// The flag and dialog are cleared before install, which finishes this
					// activity.
					isDownload = false;
					if(mDialog != null && mDialog.isShowing()){
						mDialog.dismiss();
					}
					//判断文件是否存在
					String path = intent.getStringExtra("msg");
					File file = new File(path);
					// Install starts only when the path names an existing file; otherwise the
					// dialog just closes with no message.
					if(file != null && file.exists()){
						install(file);
					}
					break;
				case UPDATE_VERSION_FAILURE:   //版本下载失败
					// On failure the flag is cleared, so the back key again sends the app to the
					// home screen.
					isDownload = false;
					if(mDialog != null && mDialog.isShowing()){
						mDialog.dismiss();
					}
					Toast.makeText(MainActivity.this, "下载失败", Toast.LENGTH_SHORT).show();
					break;
				}
			}
	    }
}
