/*
 * Reports whether a sent talk message was accepted. Only the envelope's success flag is read, and
 * it selects either the success or the failure broadcast to the activity.
 */
package com.velnonia.mobilephoneclient.websocket.action;

import android.content.Context;

import com.velnonia.mobilephoneclient.util.NetBroadCastUtil;
import com.velnonia.mobilephoneclient.util.NetConstantUtil;
import com.velnonia.mobilephoneclient.websocket.JsonUtil;
import com.velnonia.mobilephoneclient.websocket.vo.response.BaseResponse;

/**
 * 回信息
 */
public class RemistalkAction extends BaseAction {

	@Override
	public void execute(String str, Context mContext) {
		BaseResponse baseRes = JsonUtil.toObject(str, BaseResponse.class);
		if (baseRes.isSuccess()) {
			NetBroadCastUtil.sendInfoBroadcastToActivity(mContext,NetConstantUtil.UPLOAD_TALK_MSG_SUCCESS);
		}else{
			NetBroadCastUtil.sendInfoBroadcastToActivity(mContext,NetConstantUtil.UPLOAD_TALK_MSG_FAILURE);
		}
	}

}
