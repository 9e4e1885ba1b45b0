// Stand-in for the cloud-communication SDK interface com.yuntongxun.ecsdk.OnChatReceiveListener.
// The stand-in has no message service, so none of these methods is ever called.
package com.yuntongxun.ecsdk;

import com.yuntongxun.ecsdk.im.ECMessageNotify;
import com.yuntongxun.ecsdk.im.group.ECGroupNoticeMessage;

import java.util.List;

/**
 * 消息接收监听
 */
public interface OnChatReceiveListener {
	void onSoftVersion(String version, int updatemode);

	void onServicePersonVersion(int version);

	void onReceiveOfflineMessageCompletion();

	void onReceiveOfflineMessage(List<ECMessage> msgs);

	void onReceiveMessageNotify(ECMessageNotify notice);

	void onReceiveDeskMessage(ECMessage msg);

	void onOfflineMessageCount(int count);

	int onGetOfflineMessage();

	void OnReceivedMessage(ECMessage msg);

	void OnReceiveGroupNoticeMessage(ECGroupNoticeMessage notice);
}
