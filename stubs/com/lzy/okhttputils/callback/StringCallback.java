// Stand-in for com.lzy.okhttputils.callback.StringCallback: hands over the response body as a
// String (null when the request failed).
package com.lzy.okhttputils.callback;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 返回字符串的回调
 */
public abstract class StringCallback extends AbsCallback<String> {

	@Override
	public String parseResponse(Response response) throws IOException {
		ResponseBody body = response.body();
		return body == null ? null : body.string();
	}

	@Override
	public String failureResult() {
		return null;
	}
}
