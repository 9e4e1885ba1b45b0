// Stand-in for com.qihoo.linker.logcollector.LogCollector (a crash-log uploader): it only keeps the
// settings it is given and sends nothing anywhere.
package com.qihoo.linker.logcollector;

import android.content.Context;

import java.util.Map;

/**
 * 日志收集：只记下设置，不上传
 */
public class LogCollector {
	private static boolean debugMode = false;
	private static Context context;
	private static String uploadUrl;
	private static Map<String, String> params;

	public static synchronized void setDebugMode(boolean isDebug) {
		debugMode = isDebug;
	}

	/**
	 * params为上传时附带的参数，可为null
	 */
	public static synchronized void init(Context c, String url, Map<String, String> p) {
		context = c;
		uploadUrl = url;
		params = p;
	}
}
