/*
 * Runs a background Android service that drives push-to-talk intercom meetings through the
 * ECDevice SDK. On creation it registers a broadcast receiver for intercom commands and starts SDK
 * initialization. The init callback posts a message to the handler, which sets login parameters,
 * installs connection, chat and meeting listeners, and logs in. Broadcast commands are dispatched
 * to create, join or exit a meeting, to take or release the microphone, or to add or remove group
 * members in the local database. The meeting number in curMeetingNo is shared between the create
 * callback, the invite handler and the mic requests, and results go back to the activity as
 * broadcasts.
 */
package com.velnonia.mobilephoneclient.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.velnonia.mobilephoneclient.Manifest;
import com.velnonia.mobilephoneclient.db.dao.NrtcWorkerDao;
import com.velnonia.mobilephoneclient.db.dao.WhiteBookDao;
import com.velnonia.mobilephoneclient.domain.NrtcWorker;
import com.velnonia.mobilephoneclient.domain.WhitePhoneNumber;
import com.velnonia.mobilephoneclient.util.NetBroadCastUtil;
import com.velnonia.mobilephoneclient.util.NetConstantUtil;
import com.velnonia.mobilephoneclient.util.PreferenceUtils;
import com.velnonia.mobilephoneclient.util.Tank;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECInitParams;
import com.yuntongxun.ecsdk.ECMeetingManager;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.OnChatReceiveListener;
import com.yuntongxun.ecsdk.OnMeetingListener;
import com.yuntongxun.ecsdk.VideoRatio;
import com.yuntongxun.ecsdk.im.ECMessageNotify;
import com.yuntongxun.ecsdk.im.group.ECGroupNoticeMessage;
import com.yuntongxun.ecsdk.meeting.intercom.ECInterPhoneMeetingMsg;
import com.yuntongxun.ecsdk.meeting.video.ECVideoMeetingMsg;
import com.yuntongxun.ecsdk.meeting.voice.ECVoiceMeetingMsg;

import java.util.List;

public class CloudService extends Service{
	/**
	 * Handler message code sent after SDK initialization succeeds; the handler matches on it to
	 * start login.
	 */
	private static final int INIT_SDK_SUCCESS = 1;
	/**
	 * Kept so onDestroy can unregister the same instance that onCreate registered.
	 */
	private NrtcReceiver receiver;
	/**
	 * Number of the current intercom meeting, written by the create callback and by incoming
	 * INVITE messages and read by applyVoice and releaseVoice; it is null until one of those
	 * writes happens.
	 */
	private String curMeetingNo;
	
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients can only start this service, never bind to it.
		return null;
	}
	
	/**
	 * 设置接收器，对传输过来的实时对讲指令进行处理
	 */
	private void initReceiver(){
		receiver = new NrtcReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.velnonia.intent.ACTION.NRTC_UTIL");
		// On TIRAMISU and later, RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this
		// app; older versions instead require senders to hold the app's RECEIVE_MSG permission.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			this.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			this.registerReceiver(receiver, filter, Manifest.permission.RECEIVE_MSG, null);
		}
	}
	
	/**
	 * Turns an intent's "cmd" extra into an intercom action; the "content" extra is a string array
	 * whose layout depends on the command.
	 */
	private class NrtcReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// The command is read as a Serializable enum from the extras bundle, so every sender
			// must put it under the key "cmd".
			NetConstantUtil cmd = (NetConstantUtil) intent.getExtras().getSerializable("cmd");
			switch(cmd){
				case NRTC_CALL_GROUP:
					//开启一个新的实时会话
					String[] content = (String[]) intent.getSerializableExtra("content");
					// Only logs each entry for debugging; startInterPhone receives the array
					// whether or not it is null or empty.
					if(content!=null && content.length>0){
						for (int i = 0; i < content.length; i++) {
							Tank.Debug(i+"---"+content[i]);
						}
					}
					startInterPhone(content);
					break;
				case NRTC_APPLY_SPEAKER:
					//申请说话
					applyVoice();
					break;
				case NRTC_RELEASE_SPEAKER:
					//释放说话权
					releaseVoice();
					break;
				// Both exit commands end in the same call, so leaving a channel and leaving a
				// group are handled identically.
				case NRTC_EXIT_CHANNEL:
				case NRTC_EXIT_GROUP:
					//退出会话
					exitInterPhone();
					break;
				// updateWorker tells invite from fire by the cmd passed through to it.
				case NRTC_INVITE_WORKER:
				case NRTC_FIRE_WORKER:
					//邀请或踢出成员
					updateWorker(cmd, (String[]) intent.getSerializableExtra("content"));
					break;
				default:
					break;
			}
		}
		
	}
	
	/**
	 * The init callback posts INIT_SDK_SUCCESS here, so setParam runs on the looper of the thread
	 * that constructed the service.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void dispatchMessage(Message msg) {
			switch(msg.what){
				case INIT_SDK_SUCCESS:
					setParam();
					break;
				default:
					break;
			}
		}
	};
	
	/**
	 * 设置所需的各个参数
	 */
	protected void setParam() {
		// 参数设置
		ECInitParams params = ECInitParams.createParams();
		// The user id is the phone number stored under the preference key "phonenum", the same
		// value updateWorker records as the owner of each worker row.
		params.setUserid(PreferenceUtils.getPrefString(this, "phonenum", ""));
		params.setAppKey("YOUR_APP_KEY");
		params.setToken("YOUR_APP_TOKEN");
		params.setAuthType(ECInitParams.LoginAuthType.NORMAL_AUTH);
		params.setMode(ECInitParams.LoginMode.FORCE_LOGIN);
		
		//设置连接监听，获取连接当前的状态
		ECDevice.setOnDeviceConnectListener(new ECDevice.OnECDeviceConnectListener() {
			@Override
			public void onConnectState(ECDevice.ECConnectState state, ECError error) {
				 if (state == ECDevice.ECConnectState.CONNECT_FAILED) {//取得错误原因
					int errorcode = error.errorCode;
					Tank.Debug("登录失败:"+errorcode);
					showInfo("登录失败:"+errorcode);
				 }
				 else if(state == ECDevice.ECConnectState.CONNECT_SUCCESS){
					Tank.Debug("登录成功");
				 }
			}
			@Override
			public void onConnect() {}
			@Override
			public void onDisconnect(ECError error) {}
		});
		
		// 设置消息接收监听器
		ECDevice.setOnChatReceiveListener(new OnChatReceiveListener() {
			@Override
			public void onSoftVersion(String version, int updatemode) {
			}
			@Override
			public void onServicePersonVersion(int version) {
			}
			@Override
			public void onReceiveOfflineMessageCompletion() {
			}
			@Override
			public void onReceiveOfflineMessage(List<ECMessage> msgs) {
			}
			@Override
			public void onReceiveMessageNotify(ECMessageNotify notice) {
			}
			@Override
			public void onReceiveDeskMessage(ECMessage msg) {
			}
			@Override
			public void onOfflineMessageCount(int count) {
			}
			@Override
			public int onGetOfflineMessage() {
				return 0;
			}
			@Override
			public void OnReceivedMessage(ECMessage msg) {
			}
			@Override
			public void OnReceiveGroupNoticeMessage(ECGroupNoticeMessage notice) {
			}
		});
		
		// 设置会议监听
		ECMeetingManager manager = ECDevice.getECMeetingManager();
		// When there is no meeting manager, no meeting listener is installed, but login still
		// proceeds below.
		if(manager!=null){
			manager.setOnMeetingListener(new OnMeetingListener() {
				@Override
				public void onVideoRatioChanged(VideoRatio videoRatio) {

				}
				@Override
				public void onReceiveVoiceMeetingMsg(ECVoiceMeetingMsg msg) {
				}
				//实时对讲
				@Override
				public void onReceiveInterPhoneMeetingMsg(ECInterPhoneMeetingMsg msg) {
					// Only INVITE acts: it stores the meeting number and joins at once without
					// user action; every other message type is ignored.
					ECInterPhoneMeetingMsg.ECInterPhoneMeetingMsgType msgType = msg.getMsgType(); 
					if(msgType == ECInterPhoneMeetingMsg.ECInterPhoneMeetingMsgType.INVITE){
						Tank.Debug("被邀请加入实时对讲");
						curMeetingNo = msg.getMeetingNo();
						joinInterPhone(curMeetingNo);
					}else if(msgType == ECInterPhoneMeetingMsg.ECInterPhoneMeetingMsgType.OVER){
						
					}else if(msgType == ECInterPhoneMeetingMsg.ECInterPhoneMeetingMsgType.JOIN){
						
					}else if(msgType == ECInterPhoneMeetingMsg.ECInterPhoneMeetingMsgType.EXIT){
						
					}else if(msgType == ECInterPhoneMeetingMsg.ECInterPhoneMeetingMsgType.CONTROL_MIC){
						
					}else if(msgType == ECInterPhoneMeetingMsg.ECInterPhoneMeetingMsgType.RELEASE_MIC){
						
					}
				}
				@Override
				public void onReceiveVideoMeetingMsg(ECVideoMeetingMsg msg) {

				}
			});
		}
		// 判断注册参数是否正确
		if (params.validate()) {
			ECDevice.login(params);
		}
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// The receiver is registered before the SDK finishes initializing, so commands can arrive
		// early; each meeting method guards against a null manager.
		initReceiver();
		initECDevice();
	}
	
	private void initECDevice(){
		// When the SDK is already initialized this path sends no INIT_SDK_SUCCESS, so setParam is
		// not run from here.
		if (!ECDevice.isInitialized()) {
			ECDevice.initial(this, new ECDevice.InitListener() {
				@Override
				public void onInitialized() {
					Tank.Debug("SDK初始化成功");
					//发送Handle消息
					mHandler.sendEmptyMessage(INIT_SDK_SUCCESS);
				}
				@Override
				public void onError(Exception exception) {
					// An init failure is only logged; the activity is not told.
					Tank.Debug("SDK初始化失败，原因:"+exception.toString());
				}
			});
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only the receiver is released here; no SDK logout or meeting exit happens on destroy.
		this.unregisterReceiver(receiver);
	}
	
	/**
	 * 退出实时对讲
	 */
	private void exitInterPhone(){
		ECMeetingManager manager = ECDevice.getECMeetingManager();
		// SDK未初始化完成时没有会议管理器，也就没有要退出的会议
		if(manager!=null){
			// The activity receives NRTC_EXIT_GROUP even when no manager existed and nothing was
			// exited.
			manager.exitMeeting(ECMeetingManager.ECMeetingType.MEETING_INTERCOM);
		}
		NetBroadCastUtil.sendInfoBroadcastToActivity(this, NetConstantUtil.NRTC_EXIT_GROUP);
	}
	
	/**
	 * 邀请成员加入组(groupId, channelId, phone)或踢出成员(groupId, phone)，名字取自通讯录
	 */
	private void updateWorker(NetConstantUtil cmd, String[] content){
		// An invite carries (groupId, channelId, phone) and a fire carries (groupId, phone), so
		// the first and last elements give groupId and phone in either layout. For example,
		// {"g1","c7","p9"} yields groupId "g1" and phone "p9".
		NrtcWorkerDao dao = new NrtcWorkerDao(this);
		String groupId = content[0];
		String phone = content[content.length - 1];
		if(cmd == NetConstantUtil.NRTC_INVITE_WORKER){
			String name = phone;
			// The name defaults to the phone number, and the loop never breaks, so if the number
			// appears in more than one white-book entry, the last match's name wins.
			for (WhitePhoneNumber number : new WhiteBookDao(this).getAll()) {
				if(phone.equals(number.getNumber())){
					name = number.getName();
				}
			}
			dao.add(new NrtcWorker(name, phone, groupId, PreferenceUtils.getPrefString(this, "phonenum", "")));
		}else{
			dao.delete(groupId, phone);
		}
		// Sent after either branch so the activity reloads its group info.
		NetBroadCastUtil.sendInfoBroadcastToActivity(this, NetConstantUtil.NRTC_UPDATE_GROUP_INFO);
	}
	
	private void showInfo(String info){
		// Forwards the text to the activity as an NRTC_SHOW_INFO broadcast, carrying the
		// user-visible results of SDK calls.
		NetBroadCastUtil.sendInfoBroadcastToActivity(this, NetConstantUtil.NRTC_SHOW_INFO, info);
	}
	
	/**
	 * 创建成组呼
	 * @param members 会议成员列表
	 */
	private void startInterPhone(String[] members){
		ECMeetingManager meetingManager = ECDevice.getECMeetingManager();
		// Without a manager the request is dropped with only a debug log and nothing is sent to
		// the activity.
		if(meetingManager == null){
			Tank.Debug("meetingManager is null");
			return;
		}
		meetingManager.createInterPhoneMeeting(members,new ECMeetingManager.OnCreateOrJoinMeetingListener() {
			
			@Override
			public void onCreateOrJoinMeeting(ECError ecError, String meetingNo) {
				// Error code 200 counts as success and only then is curMeetingNo updated, so a
				// failed create keeps the previous meeting number.
				if(ecError.errorCode==200){
					curMeetingNo = meetingNo;
					Tank.Debug("建立组成功");
					showInfo("建立组成功");
				}else{
					Tank.Debug("--"+ecError.errorMsg);
					showInfo(ecError.errorMsg);
				}
			}
		});
	}
	
	/**
	 * 加入实时对讲，自动加入，无需用户操作
	 * @param interPhoneMeetingNo 实时对讲会议号
	 */
	public static void joinInterPhone(String interPhoneMeetingNo){
		// Static, so it uses no instance state; the INVITE handler sets curMeetingNo before
		// calling it. A failed join is not reported, and only success is logged.
		ECMeetingManager meetingManager = ECDevice.getECMeetingManager();
        if(meetingManager == null){
        	Tank.Debug("meetingManager is null");
        	return;
        }
        meetingManager.joinMeetingByType(interPhoneMeetingNo, "", ECMeetingManager.ECMeetingType.MEETING_INTERCOM, 
                new ECMeetingManager.OnCreateOrJoinMeetingListener() {
                    
                    @Override
                    public void onCreateOrJoinMeeting(ECError ecError, String meetingNo) {
                        if (200 == ecError.errorCode) {
                            Tank.Debug("加入成功");
                        }
                    }
                });
	}
	
	/**
	 * 申请说话权
	 */
	private void applyVoice(){
		ECMeetingManager meetingManager = ECDevice.getECMeetingManager();
		if(meetingManager == null){
			Tank.Debug("meetingManager is null");
			return;
		}
	    // The request uses the shared curMeetingNo, so it targets whichever meeting was last
	    // created or joined by invite; both outcomes are shown to the activity.
	    meetingManager.controlMicInInterPhoneMeeting(curMeetingNo, 
	    		new ECMeetingManager.OnControlMicInInterPhoneListener() {
	            
	            @Override
	            public void onControlMicState(ECError error, String speaker) {
	                if(error.errorCode == 200){
	                	Tank.Debug("申请话语权成功");
	                	showInfo("申请话语权成功");
	                }else{
	                	Tank.Debug("申请话语权失败");
	                	showInfo("申请话语权失败");
	                }
	            }
	        });
	}
	
	/**
	 * 释放说话权
	 */
	private void releaseVoice(){
		ECMeetingManager meetingManager = ECDevice.getECMeetingManager();
		if(meetingManager == null){
			Tank.Debug("meetingManager is null");
			return;
		}
	    // Mirrors applyVoice: it uses the same meeting number and the same 200-means-success
	    // check, and shows the result to the activity.
	    meetingManager.releaseMicInInterPhoneMeeting(curMeetingNo, 
	    		new ECMeetingManager.OnReleaseMicInInterPhoneListener() {
	        @Override
	        public void onReleaseMicState(ECError error) {
	                if(error.errorCode == 200){
	                	Tank.Debug("释放话语权成功");
	                	showInfo("释放话语权成功");
	                }else{
	                	Tank.Debug("释放话语权失败");
	                	showInfo("释放话语权失败");
	                }
	        }
	     });
	}
	
}
