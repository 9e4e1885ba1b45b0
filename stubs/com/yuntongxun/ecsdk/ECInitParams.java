// Stand-in for the cloud-communication SDK class com.yuntongxun.ecsdk.ECInitParams: the login
// parameters handed to ECDevice.login.
package com.yuntongxun.ecsdk;

/**
 * 登录参数
 */
public class ECInitParams {

	/**
	 * 认证方式
	 */
	public enum LoginAuthType {
		NORMAL_AUTH
	}

	/**
	 * 登录模式
	 */
	public enum LoginMode {
		FORCE_LOGIN
	}

	private String userid;
	private String appKey;
	private String token;
	private LoginAuthType authType;
	private LoginMode mode;

	private ECInitParams() {
	}

	public static ECInitParams createParams() {
		return new ECInitParams();
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setAuthType(LoginAuthType authType) {
		this.authType = authType;
	}

	public void setMode(LoginMode mode) {
		this.mode = mode;
	}

	/**
	 * 账号、appKey、token都不为空，且设置了认证方式和登录模式
	 */
	public boolean validate() {
		return notEmpty(userid) && notEmpty(appKey) && notEmpty(token)
				&& authType != null && mode != null;
	}

	String getUserid() {
		return userid;
	}

	private static boolean notEmpty(String s) {
		return s != null && s.length() > 0;
	}
}
