// Stand-in for the cloud-communication SDK class com.yuntongxun.ecsdk.im.ECMessageNotify.
// The app uses it only as a type, so it has no members.
package com.yuntongxun.ecsdk.im;

/**
 * 消息通知（替身不产生此类消息）
 */
public class ECMessageNotify {
}
