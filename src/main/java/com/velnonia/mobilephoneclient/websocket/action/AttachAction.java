/*
 * Turns an upload reply into a success or failure broadcast to the activity, based on the
 * response's success flag. Constants also routes the incident and sentiment msgIds here.
 */
package com.velnonia.mobilephoneclient.websocket.action;

import android.content.Context;

import com.velnonia.mobilephoneclient.util.NetBroadCastUtil;
import com.velnonia.mobilephoneclient.util.NetConstantUtil;
import com.velnonia.mobilephoneclient.websocket.JsonUtil;
import com.velnonia.mobilephoneclient.websocket.vo.response.BaseResponse;

public class AttachAction extends BaseAction {

	@Override
	public void execute(String content, Context mContext) {
		BaseResponse bm = JsonUtil.toObject(content, BaseResponse.class);
		if(bm.isSuccess()){
			NetBroadCastUtil.sendInfoBroadcastToActivity(mContext, NetConstantUtil.RESPONSE_UPLOAD_FILE_SUCCESS);
		}else{
			NetBroadCastUtil.sendInfoBroadcastToActivity(mContext, NetConstantUtil.RESPONSE_UPLOAD_FILE_FAILURE);
		}
	}

}
