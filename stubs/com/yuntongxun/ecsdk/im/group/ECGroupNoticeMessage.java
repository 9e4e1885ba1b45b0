// Stand-in for the cloud-communication SDK class com.yuntongxun.ecsdk.im.group.ECGroupNoticeMessage.
// The app uses it only as a type, so it has no members.
package com.yuntongxun.ecsdk.im.group;

/**
 * 群组通知消息（替身不产生此类消息）
 */
public class ECGroupNoticeMessage {
}
