/*
 * Checks for an app update. The text is parsed as BaseAppversionResponse and only its result is
 * tested. A missing or empty result broadcasts NO_NEW_VERSION; otherwise the text is re-parsed as
 * SyncAppversionResponse and NEW_VERSION is broadcast with the file key.
 */
package com.velnonia.mobilephoneclient.websocket.action;

import android.content.Context;

import com.velnonia.mobilephoneclient.util.NetBroadCastUtil;
import com.velnonia.mobilephoneclient.util.NetConstantUtil;
import com.velnonia.mobilephoneclient.util.Tank;
import com.velnonia.mobilephoneclient.websocket.JsonUtil;
import com.velnonia.mobilephoneclient.websocket.vo.response.BaseAppversionResponse;
import com.velnonia.mobilephoneclient.websocket.vo.response.SyncAppversionResponse;

public class SyncAppversionAction extends BaseAction {

	@Override
	public void execute(String str, Context mContext) {
		BaseAppversionResponse baseRes = JsonUtil.toObject(str, BaseAppversionResponse.class);
		// No success flag is checked here. Null and empty results are treated the same way.
		if (baseRes.getResult() == null || baseRes.getResult().isEmpty()) {
			Tank.Debug("没有新版本");
			NetBroadCastUtil.sendInfoBroadcastToActivity(mContext,NetConstantUtil.NO_NEW_VERSION);
		} else {
			// 说明有新版本
			SyncAppversionResponse res = JsonUtil.toObject(str,SyncAppversionResponse.class);
			Tank.Debug("有新版本");
			NetBroadCastUtil.sendInfoBroadcastToActivity(mContext,NetConstantUtil.NEW_VERSION ,res.getResult().getFilekey());
		}
	}

}
