/*
 * Replies with a ReceiverMissionBean that holds the mission id from the intent's "content" extra
 * and success set to true. Phone and msgId come from the base loader.
 */
package com.velnonia.mobilephoneclient.websocket.requestloader;

import android.content.Context;
import android.content.Intent;

import com.velnonia.mobilephoneclient.websocket.vo.request.ReceiverMissionBean;

public class ReceiverMissionRequestLoader extends BaseRequestLoader{
	public void loadRequest(Context context, String msgId, Intent intent){
		super.loadRequest(context, msgId, intent);	
	}
	public ReceiverMissionBean getContent(Context context, Intent intent){
		ReceiverMissionBean rm = new ReceiverMissionBean();
		// A missing extra leaves the mission id null.
		String id = intent.getStringExtra("content");
		rm.setMissionId(id);	
		rm.setSuccess(true);
		return rm;
	}
}
