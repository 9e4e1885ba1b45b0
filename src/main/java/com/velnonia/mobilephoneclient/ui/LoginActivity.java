/*
 * Collects a phone number and an optional guide server address, resolves that address into a full
 * guide URL, and asks a background service to log in. A click on the sign-in button validates the
 * number and builds the URL. A worker thread then checks the URL and reports to mHandler on the
 * main thread. mHandler shows the loading dialog and sends the login broadcast.
 * ServiceBroadcastReceiver takes the service's reply and either opens MainActivity or shows a
 * failure toast.
 */
package com.velnonia.mobilephoneclient.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velnonia.mobilephoneclient.MyApplication;
import com.velnonia.mobilephoneclient.R;
import com.velnonia.mobilephoneclient.db.dao.SenTimeTypeDao;
import com.velnonia.mobilephoneclient.uimodel.LoadingDialog;
import com.velnonia.mobilephoneclient.util.CxUtil;
import com.velnonia.mobilephoneclient.util.NetBroadCastUtil;
import com.velnonia.mobilephoneclient.util.NetConstantUtil;
import com.velnonia.mobilephoneclient.util.PreferenceUtils;

public class LoginActivity extends Activity implements OnClickListener {

	private EditText userPhone;
    private EditText guidePath;
	private Button confirm;
	private TextView tv_version;
	private  ServiceBroadcastReceiver sReceiver;
	private LoadingDialog mDialog;
	/**
	 * Set on each sign-in click and read later by the receiver, which saves this value as the
	 * stored phone number once login succeeds.
	 */
	private String  phoneNum;
	/**
	 * Resolved guide URL, shared between the click handler, the worker thread that checks it and
	 * mHandler, which sends it with the login request.
	 */
	private String guide;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// 将此Activity登记到应用的Activity列表中
		MyApplication myapp = (MyApplication) getApplication();
		myapp.activities.add(this);

		// 注册广播接收者，接收服务器返回结果
		sReceiver = new ServiceBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.velnonia.intent.FROM_SERVICE");
		// Only broadcasts with this action reach the receiver, so service replies are handled only
		// while this activity exists.
		NetBroadCastUtil.registerReceiver(this, sReceiver, filter);

		TextView head_title = (TextView) findViewById(R.id.head_title);
		head_title.setVisibility(View.VISIBLE);
		head_title.setText("使用手机号码登录");

		Button head_back = (Button) findViewById(R.id.head_back);
		head_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		mDialog =new LoadingDialog(this);
		mDialog.setTitle("正在登录...");
		if(mDialog.isShowing()){
			mDialog.dismiss();
		}
		userPhone = (EditText) findViewById(R.id.username_edit);
		guidePath = (EditText) findViewById(R.id.guide_edit);
		confirm = (Button) findViewById(R.id.signin_button);
		tv_version = (TextView) findViewById(R.id.tv_version);
		confirm.setOnClickListener(this);
		try {
			PackageManager manager = getPackageManager();
			// If the package lookup throws, the exception is only printed and the version label
			// keeps its layout text.
			PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
			tv_version.setText("版本号:" + info.versionName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate, so the receiver stops getting replies once the
		// activity is destroyed.
		this.unregisterReceiver(sReceiver);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.signin_button:
			phoneNum = userPhone.getText().toString();
			
			//手机号码为空校验
			if(TextUtils.isEmpty(phoneNum)){
				Toast.makeText(this, "请输入已注册手机号码!", Toast.LENGTH_LONG).show();
				
			}else if(!CxUtil.userPhoneVerification(phoneNum)){//手机号码规则校验
				Toast.makeText(this, "手机号码不符合规范!", Toast.LENGTH_LONG).show();
			}else{//登录用户名校验成功后，登录
				if(guidePath.getText().toString()!=null&&!guidePath.getText().toString().equals("")){
					guide = guidePath.getText().toString();
					
					// The codes 6060 and 8009 are shortcuts that stand for two fixed guide URLs;
					// any other input is treated as an address and normalised below.
					if(guide.equals("6060")){
						guide = "http://203.0.113.10:6060/guide/app.svn";
					}else if(guide.equals("8009")){
						guide = "http://203.0.113.11:8009/guide/app.svn";
					}else{
						//下面的判断用来自动适配用户输入的地址，以兼容不同格式的输入值
						if (guide.length()>5&&!guide.substring(0, 4).equals("http")) {
							
							guide = "http://"+guide;
						}
						
						if(guide.length()>8&&!guide.substring(guide.length()-7, guide.length()).equals("app.svn")){
							if (guide.substring(guide.length()-1, guide.length()).equals("/")) {
								guide = guide+"app.svn";
							}else{
								guide = guide+"/app.svn";
							}
							
						}
					}
				}else{//用户如果在登录界面不输入地址，则使用本地偏好设置中保存的地址
					// With an empty address field, the saved guideUrl preference wins, and the
					// built-in baseurl string is used only when no preference is saved.
					if(PreferenceUtils.getPrefString(this, "guideUrl", null)!=null){
						guide = PreferenceUtils.getPrefString(this, "guideUrl", null);
					}else{//如果本地没有保存地址，则使用默认地址
						guide = getString(R.string.baseurl);
					}
				}
				// The URL check runs off the main thread and reports back through mHandler:
				// message 1 means reachable and 2 means not.
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						if (CxUtil.checkURL(guide)) {
							mHandler.sendEmptyMessage(1);
						}else{
							mHandler.sendEmptyMessage(2);
						}
					}
				}).start();
				
			}
		default:
			break;
		}
	}

	/**
	 * 广播接收器，接收服务器返回值并进行相应的处理
	 */
	private class ServiceBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The service puts its outcome in the "result" extra as a NetConstantUtil value, and
			// the switch below branches on it.
			NetConstantUtil result = (NetConstantUtil) intent.getExtras().getSerializable("result");
			switch (result) {
			case LOGIN_SUCCESS:
			case RESPONSE_LOGIN_SUCCESS:
			case LOGIN_FAILURE_FOR_HAVE_LOGINED:
				//此处判断dialog是否展示，如果是，则关闭
				if(mDialog.isShowing()){
					mDialog.dismiss();
				}
				//用户登录成功后，清空本地倾向类型数据并重新请求
				SenTimeTypeDao dao = new SenTimeTypeDao(context);
				dao.deleteAll();
				PreferenceUtils.setPrefString(context, "phonenum", phoneNum);
				// 发送广播，给service，请求倾向类型信息
				NetBroadCastUtil.sendBroadcastToService(context, NetConstantUtil.GET_SENTIMEN_TYPE);
				//跳转到主界面
				Intent intent2 = new Intent(context,MainActivity.class);
				startActivity(intent2);
				finish();
				break;
			case LOGIN_FAILURE:
			case RESPONSE_WEBSOCKET_CONNECT_FAILURE:
				if(mDialog.isShowing()){
					mDialog.dismiss();
				}
				Toast.makeText(context, "登录失败", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	}

	private Handler mHandler = new Handler(){
		@Override
		public void dispatchMessage(Message msg) {
			if (msg.what==1) {
				if(!mDialog.isShowing()){
					mDialog.show();
				}
				// The login request carries the phone number and the checked guide URL; the dialog
				// stays open until the receiver gets a success or failure reply.
				NetBroadCastUtil.sendBroadcastToService(LoginActivity.this ,
						NetConstantUtil.LOGIN, phoneNum,guide);
			}else if(msg.what==2){
				Toast.makeText(LoginActivity.this, "服务器地址不正确", Toast.LENGTH_SHORT).show();
			}
		}
	};



}
