// Stand-in for the cloud-communication SDK class com.yuntongxun.ecsdk.meeting.video.ECVideoMeetingMsg.
// The app uses it only as a type, so it has no members.
package com.yuntongxun.ecsdk.meeting.video;

/**
 * 视频会议消息（替身不产生此类消息）
 */
public class ECVideoMeetingMsg {
}
