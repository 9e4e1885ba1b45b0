// Stand-in for the cloud-communication SDK class com.yuntongxun.ecsdk.ECError: the result handed
// to every SDK callback, errorCode 200 meaning success.
package com.yuntongxun.ecsdk;

/**
 * SDK回调的结果，errorCode为200表示成功
 */
public class ECError {
	public int errorCode;
	public String errorMsg;

	public ECError(int errorCode, String errorMsg) {
		this.errorCode = errorCode;
		this.errorMsg = errorMsg;
	}
}
