/*
 * Replies with a ReceiverMissionTalkBean that holds the talk id from the intent's "content" extra
 * and success set to true. Phone and msgId come from the base loader.
 */
package com.velnonia.mobilephoneclient.websocket.requestloader;

import android.content.Context;
import android.content.Intent;

import com.velnonia.mobilephoneclient.websocket.vo.request.ReceiverMissionTalkBean;

public class ReceiverMissionTalkRequestLoader extends BaseRequestLoader{
	public void loadRequest(Context context, String msgId, Intent intent){
		super.loadRequest(context, msgId, intent);	
	}
	public ReceiverMissionTalkBean getContent(Context context, Intent intent){
		ReceiverMissionTalkBean rm = new ReceiverMissionTalkBean();
		// A missing extra leaves the talk id null.
		String id = intent.getStringExtra("content");
		rm.setTalkId(id);	
		rm.setSuccess(true);
		return rm;
	}
}
