/*
 * Passes server error text to the activity as a connection-failure broadcast. One exact error text
 * is ignored and broadcasts nothing.
 */
package com.velnonia.mobilephoneclient.websocket.action;

import android.content.Context;

import com.velnonia.mobilephoneclient.util.NetBroadCastUtil;
import com.velnonia.mobilephoneclient.util.NetConstantUtil;
import com.velnonia.mobilephoneclient.websocket.JsonUtil;
import com.velnonia.mobilephoneclient.websocket.vo.response.ErrorResponse;

public class ErrorAction extends BaseAction {

	@Override
	public void execute(String content, Context mContext) {
		ErrorResponse error=JsonUtil.toObject(content,ErrorResponse.class);
		// Only an exact match with this text is dropped; any other message, including null, is
		// broadcast.
		if(!"服务不可用".equals(error.getErrorMsg()))
			NetBroadCastUtil.sendInfoBroadcastToActivity(mContext, NetConstantUtil.RESPONSE_WEBSOCKET_CONNECT_FAILURE,error.getErrorMsg());
	}

}
