// Stand-in for the cloud-communication SDK class com.yuntongxun.ecsdk.ECDevice. No network: it
// keeps its state in memory, initialisation and login always succeed, and every callback is
// delivered on the main looper, as the SDK delivers them.
package com.yuntongxun.ecsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * SDK入口：初始化、登录、监听设置和会议管理
 */
public class ECDevice {

	/**
	 * 初始化结果监听
	 */
	public interface InitListener {
		void onInitialized();

		void onError(Exception e);
	}

	/**
	 * 连接状态监听
	 */
	public interface OnECDeviceConnectListener {
		void onConnectState(ECConnectState state, ECError error);

		void onConnect();

		void onDisconnect(ECError error);
	}

	/**
	 * 连接状态
	 */
	public enum ECConnectState {
		CONNECT_FAILED, CONNECT_SUCCESS
	}

	private static boolean initialized = false;
	private static String userid;
	private static OnECDeviceConnectListener connectListener;
	private static OnChatReceiveListener chatReceiveListener;
	private static final ECMeetingManager meetingManager = new ECMeetingManager();

	public static synchronized boolean isInitialized() {
		return initialized;
	}

	/**
	 * 初始化，成功后回调onInitialized
	 */
	public static void initial(Context context, final InitListener listener) {
		synchronized (ECDevice.class) {
			initialized = true;
		}
		post(new Runnable() {
			@Override
			public void run() {
				listener.onInitialized();
			}
		});
	}

	public static synchronized void setOnDeviceConnectListener(OnECDeviceConnectListener listener) {
		connectListener = listener;
	}

	public static synchronized void setOnChatReceiveListener(OnChatReceiveListener listener) {
		chatReceiveListener = listener;
	}

	/**
	 * 会议管理，始终不为空
	 */
	public static ECMeetingManager getECMeetingManager() {
		return meetingManager;
	}

	/**
	 * 登录：记下账号，通知连接成功
	 */
	public static void login(ECInitParams params) {
		final OnECDeviceConnectListener listener;
		synchronized (ECDevice.class) {
			// Only the userid is read from params; this stub ignores the other login settings,
			// whereas the SDK uses them to authenticate with its server.
			userid = params.getUserid();
			listener = connectListener;
		}
		if (listener != null) {
			post(new Runnable() {
				@Override
				public void run() {
					listener.onConnectState(ECConnectState.CONNECT_SUCCESS, new ECError(200, ""));
					listener.onConnect();
				}
			});
		}
	}

	/**
	 * 已登录的账号，未登录时为null
	 */
	static synchronized String getLoginUserid() {
		return userid;
	}

	/**
	 * 在主线程上回调
	 */
	static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
