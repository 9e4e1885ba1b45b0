// Stand-in for the cloud-communication SDK class
// com.yuntongxun.ecsdk.meeting.intercom.ECInterPhoneMeetingMsg: a message about an intercom meeting.
package com.yuntongxun.ecsdk.meeting.intercom;

/**
 * 实时对讲会议消息
 */
public class ECInterPhoneMeetingMsg {

	/**
	 * 消息类型：邀请、结束、加入、退出、抢麦、放麦
	 */
	public enum ECInterPhoneMeetingMsgType {
		INVITE, OVER, JOIN, EXIT, CONTROL_MIC, RELEASE_MIC
	}

	private ECInterPhoneMeetingMsgType msgType;
	private String meetingNo;

	public ECInterPhoneMeetingMsg(ECInterPhoneMeetingMsgType msgType, String meetingNo) {
		this.msgType = msgType;
		this.meetingNo = meetingNo;
	}

	public ECInterPhoneMeetingMsgType getMsgType() {
		return msgType;
	}

	public String getMeetingNo() {
		return meetingNo;
	}
}
