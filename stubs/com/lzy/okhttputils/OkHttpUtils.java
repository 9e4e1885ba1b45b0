// Stand-in for com.lzy.okhttputils.OkHttpUtils: holds one shared okhttp3 OkHttpClient carrying the
// timeouts the app sets, and starts POST requests (multipart upload, form-post download).
package com.lzy.okhttputils;

import android.app.Application;
import android.util.Log;

import com.lzy.okhttputils.request.PostRequest;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * 网络请求入口，所有请求共用一个OkHttpClient
 */
public class OkHttpUtils {
	private static OkHttpUtils instance;
	private static Application context;

	private OkHttpClient okHttpClient = new OkHttpClient();
	// 不为空时打印请求日志
	private String debugTag;

	private OkHttpUtils() {
	}

	public static void init(Application app) {
		context = app;
	}

	public static synchronized OkHttpUtils getInstance() {
		if (instance == null) {
			instance = new OkHttpUtils();
		}
		return instance;
	}

	/**
	 * POST请求
	 */
	public static PostRequest post(String url) {
		return new PostRequest(url);
	}

	/**
	 * 打开请求日志，tag为日志标签
	 */
	public OkHttpUtils debug(String tag) {
		debugTag = tag;
		return this;
	}

	public synchronized OkHttpUtils setConnectTimeout(int timeout) {
		okHttpClient = okHttpClient.newBuilder().connectTimeout(timeout, TimeUnit.MILLISECONDS).build();
		return this;
	}

	public synchronized OkHttpUtils setReadTimeOut(int timeout) {
		okHttpClient = okHttpClient.newBuilder().readTimeout(timeout, TimeUnit.MILLISECONDS).build();
		return this;
	}

	public synchronized OkHttpUtils setWriteTimeOut(int timeout) {
		okHttpClient = okHttpClient.newBuilder().writeTimeout(timeout, TimeUnit.MILLISECONDS).build();
		return this;
	}

	public synchronized OkHttpClient getOkHttpClient() {
		return okHttpClient;
	}

	/**
	 * debug打开时打印日志
	 */
	public void log(String msg) {
		if (debugTag != null) {
			Log.d(debugTag, msg);
		}
	}
}
