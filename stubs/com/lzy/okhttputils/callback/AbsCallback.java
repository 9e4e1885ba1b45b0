// Stand-in for the callback base of com.lzy.okhttputils (the common base of StringCallback and
// FileCallback): turns the response into the result handed to onResponse.
package com.lzy.okhttputils.callback;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 请求回调基类
 */
public abstract class AbsCallback<T> {

	/**
	 * 请求结束后回调；请求失败时response.message()不是"OK"
	 */
	public abstract void onResponse(boolean isFromCache, T t, Request request, Response response);

	/**
	 * 从响应得到结果
	 */
	public abstract T parseResponse(Response response) throws IOException;

	/**
	 * 请求失败时交给onResponse的结果
	 */
	public abstract T failureResult();
}
