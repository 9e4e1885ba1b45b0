/*
 * On a successful reply, re-parses the text as SyncControlResponse and passes its control content
 * to the inherited dealControl. A failed reply does nothing.
 */
package com.velnonia.mobilephoneclient.websocket.action;

import android.content.Context;

import com.velnonia.mobilephoneclient.websocket.JsonUtil;
import com.velnonia.mobilephoneclient.websocket.vo.response.BaseResponse;
import com.velnonia.mobilephoneclient.websocket.vo.response.SyncControlResponse;

/**
 * 	返回管控类型（同步管控类型）
 */
public class SyncControlAction extends DealAction {

	@Override
	public void execute(String str, Context mContext) {
		BaseResponse baseRes = JsonUtil.toObject(str, BaseResponse.class);
		if (baseRes.isSuccess()) {
			SyncControlResponse res = JsonUtil.toObject(str, SyncControlResponse.class);
			// 切换管控类型
			dealControl(res.getResult().getContent(), mContext);
		}
	}

}
