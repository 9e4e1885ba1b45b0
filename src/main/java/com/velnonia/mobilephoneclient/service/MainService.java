/*
 * Keeps a background process running with a partial wake lock and a sticky start, and routes
 * command broadcasts to a shared WebSocket sender and to local handlers. onCreate takes the wake
 * lock, registers the receiver and then asks the activity to log in automatically. The receiver
 * dispatches each command: it starts the heartbeat timer, uploads files on a worker thread, or
 * relays upload results. Two timestamps are shared by the timer, the receiver and
 * setLastHeartBreakTime. On screen-on they decide whether to restart the heartbeat or to rebuild
 * the connection with repeated login requests. onDestroy undoes all of this.
 */
package com.velnonia.mobilephoneclient.service;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;

import com.velnonia.mobilephoneclient.Manifest;
import com.velnonia.mobilephoneclient.MyApplication;
import com.velnonia.mobilephoneclient.R;
import com.velnonia.mobilephoneclient.db.dao.NrtcGroupDao;
import com.velnonia.mobilephoneclient.fileserver.PostUploadFile;
import com.velnonia.mobilephoneclient.util.NetBroadCastUtil;
import com.velnonia.mobilephoneclient.util.NetConstantUtil;
import com.velnonia.mobilephoneclient.util.PreferenceUtils;
import com.velnonia.mobilephoneclient.util.Tank;
import com.velnonia.mobilephoneclient.websocket.sender.Constants;
import com.velnonia.mobilephoneclient.websocket.sender.WebSocketSender;

import java.util.Timer;
import java.util.TimerTask;

public class MainService extends Service {
	private MainReceiver receiver;
	private Timer heartBreakTimer;
	private WebSocketSender sender;
	private PowerManager.WakeLock wakeLock;//电源锁
	/**
	 * Set through setLastHeartBreakTime or by a screen-on reconnect; if it is more than 90 s old
	 * at screen-on, the connection is treated as lost.
	 */
	private long lastHeartBreakTime;
	/**
	 * Time the local timer last sent a heartbeat; if it is more than 120 s old at screen-on, the
	 * timer is restarted.
	 */
	private long lastMyHeartTime;
	private HeartBreakTimerTask heartBreakTask;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Both timestamps start at creation time, so a screen-on soon after startup is not counted
		// as a lapse.
		lastHeartBreakTime=System.currentTimeMillis();
		lastMyHeartTime=System.currentTimeMillis();
		acquireWakeLock();
		initReceiver();
	}
	
	@SuppressWarnings("deprecation")
	private void startForegroundCompat() {    
        try {      
           // The empty-notification foreground call is only attempted below API 18; on newer
           // versions the service stays in the background.
           if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {  
        	   Tank.Debug("现在是前台服务了噢~");
               startForeground(1120, new Notification());  
           }    
        } catch (Exception e) {    
        	Tank.Debug("bug:"+e.getMessage());
        }    
    }    
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		startForegroundCompat();
		// Asks the system to recreate the service after it is killed.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
		receiver=null;
		NrtcGroupDao dao=new NrtcGroupDao(this);
		dao.resetActived();
		releaseWakeLock();
		if(sender!=null){
			sender.releaseWebSocket();
		}
		if(heartBreakTask!=null){
			heartBreakTask.cancel();
			heartBreakTask=null;
		}
		if(heartBreakTimer!=null){
			heartBreakTimer.cancel();
		}
		heartBreakTimer=null;
		Tank.Debug("MainService onDestroy");
	}

	private void initReceiver(){
		receiver=new MainReceiver();
		IntentFilter filter=new IntentFilter();
		filter.addAction("com.velnonia.intent.ACTION.NET_UTIL");
		filter.addAction(Intent.ACTION_SCREEN_ON);
		// From API 33 the receiver must declare whether it is exported; older versions limit
		// senders through the RECEIVE_MSG permission instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter, Manifest.permission.RECEIVE_MSG, null);
		}
		// Sent only after registration, so command broadcasts that follow can already be handled
		// here.
		NetBroadCastUtil.sendInfoBroadcastToActivity(this, NetConstantUtil.AUTO_LOGIN);
	}

	
	private void changeUpdateTime(){
		ServiceManager.startLocationService(this);
		NetBroadCastUtil.sendBroadcastToRequestLocation(this, NetConstantUtil.SET_LOCATION_MODE);
	}
	
	private void uploadFile(final String path){
		// The upload runs on its own thread, keeping the network call off the thread that runs
		// onReceive.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String url=PreferenceUtils.getPrefString(MainService.this, "imgurl", "");
				// A missing or empty "imgurl" falls back to the bundled uploadurl string;
				// otherwise "/upload" is appended, so a stored base B becomes B/upload.
				if(url==null||"".equals(url)){
					url=getString(R.string.uploadurl);
				}else{
					url=url+"/upload";
				}
				PostUploadFile.uploadFile(MainService.this, path,url);
			}
		}).start();
	}
	private class MainReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(final Context context, Intent intent) {
			if(intent.getAction().equals(Intent.ACTION_SCREEN_ON)){
				Tank.Debug("屏幕开启");
				// For example, if the last timer heartbeat was 130 s ago, 130 > 120 and
				// OPEN_HEART_BREAK is sent, which builds a new timer.
				if(System.currentTimeMillis()-lastMyHeartTime>120*1000){
					NetBroadCastUtil.sendBroadcastToService(context, NetConstantUtil.OPEN_HEART_BREAK);
				}
				if(System.currentTimeMillis()-lastHeartBreakTime>90*1000){
					Tank.Debug("之前断网了");
					// The timestamp is reset before the retry loop, so another screen-on within 90
					// s does not start a second loop.
					lastHeartBreakTime=System.currentTimeMillis();
					if(sender!=null){
						sender.clearWebSocket();
					}
					final MyApplication myapp=(MyApplication)getApplication();
					myapp.needReConnect=true;
					new Thread(new Runnable() {
					
					@Override
					public void run() {
						int tryCount=1;
						// Sends at most 15 login broadcasts, 5 s apart (about 75 s in all), and
						// stops early once needReConnect becomes false.
						while(myapp.needReConnect&&tryCount<16){
							Tank.Debug("登录:"+tryCount);
							NetBroadCastUtil.sendBroadcastToService(context,
									NetConstantUtil.REQUEST_LOGIN,PreferenceUtils.getPrefString(context, "phonenum", ""),
									PreferenceUtils.getPrefString(context, "baseurl", ""));
							tryCount++;
							try {
								Thread.sleep(5*1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						// Runs whether or not a login succeeded: the flag is cleared and mission
						// and parameter sync are requested.
						myapp.needReConnect=false;
						NetBroadCastUtil.sendBroadcastToService(context,NetConstantUtil.REQUEST_SYNC_MISSION);
						NetBroadCastUtil.sendBroadcastToService(context,NetConstantUtil.REQUEST_SYNC_PARAM);
					}
				}).start();
				}
			}else{
				// Every action other than screen-on is read as a NetConstantUtil stored under
				// "cmd".
				NetConstantUtil type = (NetConstantUtil)intent.getExtras().getSerializable("cmd");
				Tank.Debug("onReceive : " + type);
				// Commands known to Constants go to the shared sender, which is fetched on first
				// use; the switch below still runs for them.
				if(Constants.has(type)){
					if(sender==null){
						sender=WebSocketSender.getInstance();
					}
					sender.execute(MainService.this, type, intent);
				}
				switch (type) {
				case REQUEST_UPLOAD_FILE:
					uploadFile(intent.getStringExtra("content"));
					break;
				case RESPONSE_UPLOAD_FILE_SUCCESS:
					//按上传类型报告文件上传完毕
				String uploadType=PreferenceUtils.getPrefString(context, "uploadtype", "file");
				String content1=intent.getStringExtra("content1");
				String content2=intent.getStringExtra("content2");
				if("file".equals(uploadType)){
					NetBroadCastUtil.sendBroadcastToService(context,NetConstantUtil.REQUEST_UPLOAD_FILE_MSG,content1,content2);
				}else if("incident".equals(uploadType)){
					NetBroadCastUtil.sendBroadcastToService(context,NetConstantUtil.REQUEST_UPLOAD_INCIDENT_MSG,content1,content2);
				}else if("mistalk".equals(uploadType)){
					NetBroadCastUtil.sendBroadcastToService(context,NetConstantUtil.REQUEST_UPLOAD_TALK_MSG,content1,content2);
				}else if("sentiment".equals(uploadType)){
					NetBroadCastUtil.sendBroadcastToService(context,NetConstantUtil.REQUEST_UPLOAD_SENTIMENT_MSG,content1,content2);
				}
					break;
				case RESPONSE_UPLOAD_FILE_FAILURE:
					NetBroadCastUtil.sendInfoBroadcastToActivity(context, NetConstantUtil.RESPONSE_UPLOAD_FILE_FAILURE);
					break;
				case OPEN_HEART_BREAK:
					//先停掉上一个心跳定时器，只留一个
					if(heartBreakTimer!=null){
						heartBreakTimer.cancel();
					}
					heartBreakTask=null;
					heartBreakTimer=null;
					heartBreakTask=new HeartBreakTimerTask();
					heartBreakTimer=new Timer(true);
					// The daemon timer sends the first heartbeat after 3 s and then one every 60
					// s.
					heartBreakTimer.schedule(heartBreakTask, 3000, 60000);
					break;
				case CHANGE_UPLOAD_LOCATION_TIME:
					changeUpdateTime();
					break;
				case CLEAR_WEBSOCKET:
					sender.clearWebSocket();
				break;
				default:
					break;
				}
				
			}
		}
		
	}
	
	private class HeartBreakTimerTask extends TimerTask{
		@Override
		public void run() {
			NetBroadCastUtil.sendBroadcastToService(MainService.this, NetConstantUtil.HEART_BREAK);
			// The send time is recorded after the broadcast; the screen-on check reads it.
			lastMyHeartTime=System.currentTimeMillis();
		}
		
	}
	/**
	 * 使cpu持续运作
	 */
	private void acquireWakeLock(){
			if(wakeLock==null){
				PowerManager pm=(PowerManager)getSystemService(Context.POWER_SERVICE);
				// The partial lock keeps the CPU running while the screen is off; it is acquired
				// without a timeout and held until onDestroy.
				wakeLock=pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK|PowerManager.ON_AFTER_RELEASE, "MainService");
				if(wakeLock!=null){
					wakeLock.acquire();
				}
			}
	}
	/**
	 * 释放cpu使其休眠
	 */
	private void releaseWakeLock(){
		if(wakeLock!=null){
			wakeLock.release();
			// Clearing the field lets a later acquireWakeLock create a new lock.
			wakeLock=null;	
		}
	}

	/**
	 * Updates the time that the 90 s screen-on check compares against.
	 */
	public void setLastHeartBreakTime(long lastHeartBreakTime) {
		this.lastHeartBreakTime = lastHeartBreakTime;
	}
	
}
