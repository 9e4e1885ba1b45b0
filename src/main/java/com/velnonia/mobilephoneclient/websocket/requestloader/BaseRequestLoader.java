/*
 * Builds the request object for an outgoing websocket message. loadRequest first gets a fresh
 * request from createRequest, then fills its phone, content and msgId, in that order. Subclasses
 * override createRequest, getPhoneNumber or getContent to change the request type or its payload.
 * getRequest returns whatever the last loadRequest or setRequest left.
 */
package com.velnonia.mobilephoneclient.websocket.requestloader;

import android.content.Context;
import android.content.Intent;

import com.velnonia.mobilephoneclient.util.PreferenceUtils;
import com.velnonia.mobilephoneclient.util.Tank;
import com.velnonia.mobilephoneclient.websocket.vo.request.BaseRequest;

public class BaseRequestLoader {
	/**
	 * Null until loadRequest or setRequest runs, and replaced by a new object on each loadRequest.
	 */
	private BaseRequest request;

	public void loadRequest(Context context, String msgId, Intent intent){
		request = createRequest();
		request.setPhone(getPhoneNumber(context, intent));
		request.setContent(getContent(context, intent));
		request.setMsgId(msgId);
	}

	public BaseRequest getRequest() {
		return request;
	}

	public BaseRequest createRequest(){
		return new BaseRequest();
	}

	public void setRequest(BaseRequest request) {
		this.request = request;
	}

	/**
	 * Default payload is an empty string; subclasses return a bean instead.
	 */
	public Object getContent(Context context, Intent intent){
		return "";
	}

	/**
	 * Reads the "phonenum" preference, giving "" when it was never saved.
	 */
	public String getPhoneNumber(Context context, Intent intent){
		String phoneNumber = PreferenceUtils.getPrefString(context, "phonenum", "");
		Tank.Debug("phoneNumber = "+phoneNumber);
		return phoneNumber;		
	}
}
