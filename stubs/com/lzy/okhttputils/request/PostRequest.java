// Stand-in for com.lzy.okhttputils.request.PostRequest: a POST built up by chained calls and run
// synchronously on the calling thread (the app calls it from worker threads). With files it sends
// multipart/form-data (one part per file, named by the key, with the file's name); otherwise a
// form body. When the call fails on the network, the callback gets a made-up response with code 0
// and a message that is not "OK", so the app takes its failure branch.
package com.lzy.okhttputils.request;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.AbsCallback;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * POST请求：表单参数和上传文件
 */
public class PostRequest {
	private final String url;
	private Object tag;
	private final Map<String, String> params = new LinkedHashMap<String, String>();
	private final Map<String, List<File>> fileParams = new LinkedHashMap<String, List<File>>();

	public PostRequest(String url) {
		this.url = url;
	}

	public PostRequest tag(Object tag) {
		this.tag = tag;
		return this;
	}

	public PostRequest params(String key, String value) {
		params.put(key, value);
		return this;
	}

	public PostRequest addFileParams(String key, List<File> files) {
		List<File> list = fileParams.get(key);
		if (list == null) {
			list = new ArrayList<File>();
			fileParams.put(key, list);
		}
		list.addAll(files);
		return this;
	}

	/**
	 * 同步执行请求，结果交给callback
	 */
	public <T> void execute(AbsCallback<T> callback) {
		OkHttpUtils utils = OkHttpUtils.getInstance();
		Request request = new Request.Builder().url(url).tag(tag).post(buildBody()).build();
		utils.log("POST " + url);
		Response response;
		T result;
		try {
			response = utils.getOkHttpClient().newCall(request).execute();
			try {
				result = callback.parseResponse(response);
			} finally {
				response.close();
			}
			utils.log(url + " -> " + response.code() + " " + response.message());
		} catch (IOException e) {
			utils.log(url + " failed: " + e);
			response = new Response.Builder()
					.request(request)
					.protocol(Protocol.HTTP_1_1)
					.code(0)
					.message("request failed: " + e)
					.build();
			result = callback.failureResult();
		}
		callback.onResponse(false, result, request, response);
	}

	private RequestBody buildBody() {
		if (fileParams.isEmpty()) {
			FormBody.Builder builder = new FormBody.Builder();
			for (Map.Entry<String, String> e : params.entrySet()) {
				builder.add(e.getKey(), e.getValue());
			}
			return builder.build();
		}
		MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
		for (Map.Entry<String, String> e : params.entrySet()) {
			builder.addFormDataPart(e.getKey(), e.getValue());
		}
		for (Map.Entry<String, List<File>> e : fileParams.entrySet()) {
			for (File file : e.getValue()) {
				builder.addFormDataPart(e.getKey(), file.getName(),
						RequestBody.create(contentType(file), file));
			}
		}
		return builder.build();
	}

	private static MediaType contentType(File file) {
		String type = URLConnection.guessContentTypeFromName(file.getName());
		return MediaType.parse(type != null ? type : "application/octet-stream");
	}
}
