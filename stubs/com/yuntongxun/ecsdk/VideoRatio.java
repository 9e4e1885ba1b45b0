// Stand-in for the cloud-communication SDK class com.yuntongxun.ecsdk.VideoRatio.
// The app uses it only as a type, so it has no members.
package com.yuntongxun.ecsdk;

/**
 * 视频画面比例变化（替身不产生此类消息）
 */
public class VideoRatio {
}
