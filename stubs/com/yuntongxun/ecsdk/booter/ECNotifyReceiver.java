// Stand-in for the cloud-communication SDK class com.yuntongxun.ecsdk.booter.ECNotifyReceiver:
// the receiver through which the SDK hands notifications to the app. The stand-in sends none.
package com.yuntongxun.ecsdk.booter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.group.ECGroupNoticeMessage;

/**
 * SDK通知接收器，子类处理通知点击、群组通知和收到的消息
 */
public abstract class ECNotifyReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// 替身不发送SDK通知，收到的广播不做处理
	}

	public abstract void onNotificationClicked(Context context, int notificationId, String userData);

	public abstract void onReceiveGroupNoticeMessage(Context context, ECGroupNoticeMessage msg);

	public abstract void onReceivedMessage(Context context, ECMessage msg);
}
