/*
 * Constants for the talk feature: app key, checksum server address and server environment.
 */
package com.velnonia.mobilephoneclient.talk;

public class Config {

	// 这里填入你的应用id
	public static final String APP_KEY = "YOUR_APP_KEY";

	// 在线获取checksum的地址
	public static final String DEMO_SERVER = "https://nrtc.netease.im/demo/getChecksum.action";

	public static final String SERVER_ENV = "rel";

}
