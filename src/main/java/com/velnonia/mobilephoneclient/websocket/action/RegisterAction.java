/*
 * Handles the server's registration reply. On success it stores the file server address under
 * "imgurl", clears the shared needReConnect flag and broadcasts login success. On failure it
 * re-parses the text as ErrorResponse and broadcasts a connect failure carrying its message.
 */
package com.velnonia.mobilephoneclient.websocket.action;

import android.content.Context;

import com.velnonia.mobilephoneclient.MyApplication;
import com.velnonia.mobilephoneclient.util.NetBroadCastUtil;
import com.velnonia.mobilephoneclient.util.NetConstantUtil;
import com.velnonia.mobilephoneclient.util.PreferenceUtils;
import com.velnonia.mobilephoneclient.websocket.JsonUtil;
import com.velnonia.mobilephoneclient.websocket.vo.response.ErrorResponse;
import com.velnonia.mobilephoneclient.websocket.vo.response.RegisterResponse;

public class RegisterAction extends BaseAction {

	@Override
	public void execute(String str, Context mContext) {
		// Unlike most actions, the success flag is read from the typed RegisterResponse directly,
		// without a separate envelope parse.
		RegisterResponse res = JsonUtil.toObject(str, RegisterResponse.class);
		if (res.isSuccess()) {
			// 保存图片服务器上传地址
			PreferenceUtils.setPrefString(mContext,"imgurl", res.getResult().getFileServer());
			// 状态改为已经连接上WebSocket
			MyApplication app = (MyApplication) mContext.getApplicationContext();
			// needReConnect lives on the application object; it is cleared here and only on a
			// successful registration.
			app.needReConnect = false;
			NetBroadCastUtil.sendInfoBroadcastToActivity(mContext,NetConstantUtil.RESPONSE_LOGIN_SUCCESS);
		} else {
			ErrorResponse error = JsonUtil.toObject(str, ErrorResponse.class);
			NetBroadCastUtil.sendInfoBroadcastToActivity(mContext,NetConstantUtil.RESPONSE_WEBSOCKET_CONNECT_FAILURE,error.getErrorMsg());
		}

	}

}
