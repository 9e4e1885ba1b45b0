// Stand-in for the cloud-communication SDK class com.yuntongxun.ecsdk.ECMessage.
// The app uses it only as a type, so it has no members.
package com.yuntongxun.ecsdk;

/**
 * 消息（替身不产生此类消息）
 */
public class ECMessage {
}
