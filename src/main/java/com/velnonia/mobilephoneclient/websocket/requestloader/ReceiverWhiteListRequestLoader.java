/*
 * Replies with a ReceiverStateBean whose state is the string "2". Phone and msgId come from the
 * base loader.
 */
package com.velnonia.mobilephoneclient.websocket.requestloader;

import android.content.Context;
import android.content.Intent;

import com.velnonia.mobilephoneclient.websocket.vo.request.ReceiverStateBean;

public class ReceiverWhiteListRequestLoader extends BaseRequestLoader{
	public void loadRequest(Context context, String msgId, Intent intent){
		super.loadRequest(context, msgId, intent);	
	}
	public ReceiverStateBean getContent(Context context, Intent intent){
		ReceiverStateBean rs = new ReceiverStateBean();
		rs.setState("2");
		return rs;
	}

}
