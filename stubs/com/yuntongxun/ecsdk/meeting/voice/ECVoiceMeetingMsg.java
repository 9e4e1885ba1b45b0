// Stand-in for the cloud-communication SDK class com.yuntongxun.ecsdk.meeting.voice.ECVoiceMeetingMsg.
// The app uses it only as a type, so it has no members.
package com.yuntongxun.ecsdk.meeting.voice;

/**
 * 语音会议消息（替身不产生此类消息）
 */
public class ECVoiceMeetingMsg {
}
