/*
 * Drives the login screen. On creation it closes at once if MainActivity already heads the current
 * task; otherwise it registers a receiver for service broadcasts and then either starts the main
 * service or asks the running one to auto-login. The layout is built only when no stored login
 * exists, or when a connection fails before the user has typed a number, so a silent auto-login
 * never shows the form. Login requests and follow-up commands go to the service as broadcasts.
 * Replies come back through ServiceBroadcastReceiver, which saves the number, resets counters when
 * the account changes, and opens MainActivity on success.
 */
package com.velnonia.mobilephoneclient.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnonia.mobilephoneclient.MyApplication;
import com.velnonia.mobilephoneclient.R;
import com.velnonia.mobilephoneclient.service.ServiceManager;
import com.velnonia.mobilephoneclient.uimodel.EditDialog;
import com.velnonia.mobilephoneclient.uimodel.LoadingDialog;
import com.velnonia.mobilephoneclient.uimodel.TextDialog;
import com.velnonia.mobilephoneclient.util.CxUtil;
import com.velnonia.mobilephoneclient.util.NetBroadCastUtil;
import com.velnonia.mobilephoneclient.util.NetConstantUtil;
import com.velnonia.mobilephoneclient.util.PreferenceUtils;
import com.velnonia.mobilephoneclient.util.ShowNotificationUtil;
import com.velnonia.mobilephoneclient.util.Tank;

import java.util.List;

public class SplashActivity extends Activity {
	private ServiceBroadcastReceiver sReceiver;
	/**
	 * Set only when the login button is tapped, so it stays null during auto-login; the receiver
	 * uses this to tell the manual and automatic paths apart.
	 */
	private String phonenum;
	private Button loginBn;
	private EditText et_account_number;
	private EditText et_2;
	private Button bn_select_server;
	LinearLayout linearLayout;
	private TextView tv_version;
	

	/**
	 * Gives access to the hidden second input, whose text is sent as the second login argument
	 * when it is not empty.
	 */
	public EditText getEt_2() {
		return et_2;
	}
	private LoadingDialog mDialog;
	/**
	 * Static, so it lasts as long as the process rather than one activity instance; it lets only
	 * the first AUTO_LOGIN broadcast trigger a login attempt.
	 */
	private static int autoLoginFlag = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Returning early here means no receiver is registered, so sReceiver stays null and
		// onDestroy skips unregistering it.
		if (mainActivityRunning()) {
            finish();
            return;
        }
		Tank.Debug("url:"+getString(R.string.baseurl));
		Tank.Debug("imgurl:"+getString(R.string.uploadurl));
		// The receiver is registered before the service is pinged or started, so a quick reply is
		// not missed.
		initReceiver();
		//判断服务是否启动
		if(CxUtil.isServiceRunning(this, "com.velnonia.mobilephoneclient.service.MainService"))
			NetBroadCastUtil.sendInfoBroadcastToActivity(this,NetConstantUtil.AUTO_LOGIN);
		else{
			ServiceManager.startMainService(this);
		}
		
		
		
	}
	
	/**
	 * Compares the base activity of the first entry in the task list with MainActivity; a null or
	 * empty list gives false.
	 */
	public boolean mainActivityRunning() {
        ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> task = am.getRunningTasks(Integer.MAX_VALUE);

        if(task != null && task.size() != 0) {
            for(int i = 0; i < task.size(); i++) {
            	String name = task.get(i).topActivity.toString();
            }
            ComponentName cnInfo = new ComponentName(this, MainActivity.class);
            ActivityManager.RunningTaskInfo runningTaskInfo = task.get(0);
            ComponentName componentName = runningTaskInfo.baseActivity;
            return  componentName.equals(cnInfo);
        }
        return false;
	}
	
	private void initReceiver() {
		sReceiver = new ServiceBroadcastReceiver();
		IntentFilter f = new IntentFilter();
		f.addAction("com.velnonia.intent.FROM_SERVICE");
		NetBroadCastUtil.registerReceiver(this, sReceiver, f);
	}
	
	private void initView(){
		setContentView(R.layout.activity_splash);
		// Alpha goes from 1.0 to 1.0, so there is no visible fade; the animation works as a
		// two-second timer that shows the logo at the start and sets it to GONE at the end,
		// revealing the form.
		AlphaAnimation animation = new AlphaAnimation(1.0f, 1.0f);
		animation.setDuration(2000); //执行需要2秒
		linearLayout = (LinearLayout)findViewById(R.id.logo_fullscreen);
		// setSystemUiVisibility is called only on API levels that provide it.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
			linearLayout.setSystemUiVisibility(View.INVISIBLE);
		}
		linearLayout.setAnimation(animation);
		//监听动画状态
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				//开始执行的时候调用的函数
				linearLayout.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				//动画结束的时候调用的函数
				linearLayout.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				//动画重新执行的时候调用的函数
			}
		});
		mDialog =  new LoadingDialog(this);
		mDialog.setTitle("请稍后...");
			
		MyApplication myapp = (MyApplication)getApplication();
		// Added to the application's activity list; onDestroy either removes it again or
		// terminates the application, depending on login state.
		myapp.activities.add(this);
		tv_version = (TextView)findViewById(R.id.tv_version);
		tv_version.setText(getResources().getString(R.string.login_version)+
				getVersion());
		loginBn = (Button)findViewById(R.id.login);
		et_account_number = (EditText)findViewById(R.id.et_account_number);
		// Pre-filled with the number saved by the last successful login, or empty if there was
		// none.
		et_account_number.setText(PreferenceUtils.getPrefString(this, "phonenum", ""));
		et_account_number.requestFocus();
		et_2 = (EditText)findViewById(R.id.et_2);
		// Hidden from the user, but its text is still read and sent when the login button is
		// tapped.
		et_2.setVisibility(View.INVISIBLE);
		bn_select_server = (Button)findViewById(R.id.bn_select_server);
		bn_select_server.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				EditDialog dialog = new EditDialog(SplashActivity.this,R.string.select_server_title);
				dialog.show();
			}
		});
		loginBn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				//从文本框中取出数字
				phonenum = et_account_number.getText().toString();
				Tank.Debug(et_2.getText().toString());
				//判断数字是否在手机号码
				if(TextUtils.isEmpty(phonenum)){
					new TextDialog(SplashActivity.this,R.string.login_fail_title,R.string.login_fail_null_number).show();
				}
				else if(!CxUtil.userPhoneVerification(phonenum)){
					new TextDialog(SplashActivity.this,R.string.login_fail_title,R.string.login_fail_error_number).show();
				}else{
					//发送用户手机号码
					showDialog(true);
					// Both branches send the same request; the second argument is the hidden
					// field's text, or an empty string when it is blank.
					if(et_2.getText().toString()!=null&&!et_2.getText().toString().isEmpty()){
						NetBroadCastUtil.sendBroadcastToService(SplashActivity.this,
								NetConstantUtil.REQUEST_LOGIN,phonenum,et_2.getText().toString());
					}else{
						NetBroadCastUtil.sendBroadcastToService(SplashActivity.this,
								NetConstantUtil.REQUEST_LOGIN,phonenum,"");
					}
				}
			}
		});
	}
	
	
	/**
	 * Any failure while reading versionName falls back to the no_version string, so the label
	 * always gets some text.
	 */
	private String getVersion() {
		String version;
		try {
			
			PackageManager packageManager = getPackageManager();
			PackageInfo packageInfo;
			packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
			version = packageInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			version = notFoundVersion();
		}
		return version;
	}
	
	private String notFoundVersion(){
		return getResources().getString(R.string.no_version);
	}
	/**
	 * The splash is finished after MainActivity starts, so going back does not return to it; by
	 * this point isLogin is already true for onDestroy.
	 */
	private void loadMainUI() {
		Intent intent = new Intent(SplashActivity.this, MainActivity.class);
		startActivity(intent);
		SplashActivity.this.finish();
	}

	@Override
	protected void onDestroy() {
		Tank.Debug("splash ondestroy");
		if (sReceiver != null) {
			unregisterReceiver(sReceiver);
		}
		mDialog = null;
		MyApplication myapp = (MyApplication)getApplication();
		// After a successful login the activity only leaves the list; leaving without logging in
		// calls the application's onTerminate.
		if(MyApplication.isLogin){
			myapp.activities.remove(this);
		}else{
			myapp.onTerminate();
		}
		super.onDestroy();
	}
	//登录进度条用
		private void showDialog(boolean flag){
			// true shows the dialog and false dismisses it, each only when its state differs.
			// mDialog is null until initView runs and after onDestroy, and that case is caught and
			// logged here.
			try{
				if(flag&&!mDialog.isShowing()){
					mDialog.show();
				}
				else if(!flag&&mDialog.isShowing()){
					mDialog.dismiss();
				}
			}catch(Exception ex){
				Tank.Debug("activity is null");
				ex.printStackTrace();
			}
		}
		
		private class ServiceBroadcastReceiver extends BroadcastReceiver  {

			@Override
			public void onReceive(Context arg0, Intent arg1) {
				Bundle b = arg1.getExtras();
				// The extras carry a NetConstantUtil value under "result"; failure replies also
				// carry text under "msg".
				NetConstantUtil result = (NetConstantUtil) b.getSerializable("result");
				switch (result) {
				case RESPONSE_LOGIN_SUCCESS:
					// phonenum is set only by a manual login, so auto-login skips this block and
					// keeps the number already stored.
					if(phonenum!=null&&!phonenum.isEmpty()){
						String lastPhone =  PreferenceUtils.getPrefString(SplashActivity.this, "phonenum", "");
						if(!lastPhone.isEmpty()){
							//如果现在登录的手机号和上次登录的不一样，清楚一些SharedPreferences
							if (!lastPhone.equalsIgnoreCase(phonenum)) {
								PreferenceUtils.setPrefInt(SplashActivity.this, "uploadsentimentcount", 0);
								PreferenceUtils.setPrefInt(SplashActivity.this, "uploadmissioncount", 0);
								PreferenceUtils.setPrefInt(SplashActivity.this, "uploadfilecount", 0);
								PreferenceUtils.setPrefInt(SplashActivity.this, "uploadmissiontodaycount", 0);
								PreferenceUtils.setPrefInt(SplashActivity.this, "uploadsentimentodaycount", 0);
								PreferenceUtils.setPrefInt(SplashActivity.this, "uploadfiletodaycount", 0);
								PreferenceUtils.setPrefInt(SplashActivity.this, "newmission", 0);
							}
						}
						PreferenceUtils.setPrefString(SplashActivity.this, "phonenum", phonenum);
					}
					// Saving isLogin lets the next launch's AUTO_LOGIN reuse the stored number
					// without showing the form.
					PreferenceUtils.setPrefBoolean(SplashActivity.this, "isLogin", true);
					MyApplication.isLogin = true;
					showDialog(false);
					// The service is told to start the heartbeat, apply the location interval, and
					// sync missions and parameters before MainActivity opens.
					NetBroadCastUtil.sendBroadcastToService(SplashActivity.this, NetConstantUtil.OPEN_HEART_BREAK);//发送心跳
					//上传位置时间间隔
					NetBroadCastUtil.sendBroadcastToService(SplashActivity.this, NetConstantUtil.CHANGE_UPLOAD_LOCATION_TIME);
					NetBroadCastUtil.sendBroadcastToService(SplashActivity.this, NetConstantUtil.REQUEST_SYNC_MISSION);
					NetBroadCastUtil.sendBroadcastToService(SplashActivity.this, NetConstantUtil.REQUEST_SYNC_PARAM);
					loadMainUI();
					break;
				case RESPONSE_WEBSOCKET_CONNECT_FAILURE:
					// A failure with no typed number came from auto-login, when the form was never
					// built, so initView runs first to let the user log in by hand.
					if(phonenum==null||phonenum.isEmpty())
						initView();
					showDialog(false);
					NetBroadCastUtil.sendBroadcastToService(SplashActivity.this, NetConstantUtil.CLEAR_WEBSOCKET);
					String s = b.getString("msg"); 
					// An empty msg maps to the network error dialog, and the one known server text
					// maps to the unregistered-number dialog; any other text is shown as it
					// arrives.
					if("".equals(s)){
						new TextDialog(SplashActivity.this,R.string.login_fail_title,R.string.login_fail_network_cannot_connect).show();
					} else if("worker内该手机尚未注册".equals(s)){
						new TextDialog(SplashActivity.this,R.string.login_fail_title,R.string.login_fail_unregistered).show();
					} else{
						new TextDialog(SplashActivity.this,R.string.login_fail_title,s).show();
					}
					ShowNotificationUtil.clearNotification(arg0);
					break;
				case AUTO_LOGIN:
					// Auto-login runs only when isLogin was saved and a stored number exists. It
					// sends that number with the stored baseurl as the second argument, where a
					// manual login sends the hidden field instead; otherwise the form is built.
					if(autoLoginFlag==0){
						autoLoginFlag++;
						if(PreferenceUtils.getPrefBoolean(SplashActivity.this, "isLogin", false)&&
								!PreferenceUtils.getPrefString(SplashActivity.this, "phonenum", "").isEmpty()){
							NetBroadCastUtil.sendBroadcastToService(SplashActivity.this,NetConstantUtil.REQUEST_LOGIN,
									PreferenceUtils.getPrefString(SplashActivity.this, "phonenum", ""),
									PreferenceUtils.getPrefString(SplashActivity.this, "baseurl", ""));
						}else{
							initView();
						}
					}
					break;
				
				default:
					break;
				}
			}

		}
		
}
