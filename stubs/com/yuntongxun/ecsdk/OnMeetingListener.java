// Stand-in for the cloud-communication SDK interface com.yuntongxun.ecsdk.OnMeetingListener.
// The stand-in has no other phones in a meeting, so it sends no meeting messages.
package com.yuntongxun.ecsdk;

import com.yuntongxun.ecsdk.meeting.intercom.ECInterPhoneMeetingMsg;
import com.yuntongxun.ecsdk.meeting.video.ECVideoMeetingMsg;
import com.yuntongxun.ecsdk.meeting.voice.ECVoiceMeetingMsg;

/**
 * 会议消息监听
 */
public interface OnMeetingListener {
	void onVideoRatioChanged(VideoRatio videoRatio);

	void onReceiveVoiceMeetingMsg(ECVoiceMeetingMsg msg);

	void onReceiveInterPhoneMeetingMsg(ECInterPhoneMeetingMsg msg);

	void onReceiveVideoMeetingMsg(ECVideoMeetingMsg msg);
}
