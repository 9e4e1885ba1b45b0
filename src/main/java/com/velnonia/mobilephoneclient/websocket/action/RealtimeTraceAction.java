/*
 * Switches the location upload interval in and out of trace mode, driven by the frequency in a
 * successful reply. Frequency 10 enters trace mode, 0 leaves it, and any other value changes
 * nothing but still triggers the service broadcast. The shared MyApplication.isTraceMode flag
 * keeps the saved interval from being overwritten.
 */
package com.velnonia.mobilephoneclient.websocket.action;

import android.content.Context;

import com.velnonia.mobilephoneclient.MyApplication;
import com.velnonia.mobilephoneclient.util.NetBroadCastUtil;
import com.velnonia.mobilephoneclient.util.NetConstantUtil;
import com.velnonia.mobilephoneclient.util.PreferenceUtils;
import com.velnonia.mobilephoneclient.websocket.JsonUtil;
import com.velnonia.mobilephoneclient.websocket.vo.response.BaseResponse;
import com.velnonia.mobilephoneclient.websocket.vo.response.RealtimeTraceResponse;

/**
 *      轨迹返回
 */
public class RealtimeTraceAction extends BaseAction {

	@Override
	public void execute(String str, Context mContext) {
		BaseResponse baseRes = JsonUtil.toObject(str, BaseResponse.class);
		if (baseRes.isSuccess()) {
			RealtimeTraceResponse res = JsonUtil.toObject(str,RealtimeTraceResponse.class);
			int time = res.getFrequency();
			MyApplication app = (MyApplication) mContext.getApplicationContext();
			// On entering, the current "dw_dwpl" (default 180) is copied to "dw_dwpl_bak" only
			// when not already tracing. A second frequency of 10 therefore cannot back up 10 over
			// the real value.
			if (time == 10) {
				if (!app.isTraceMode) {
					int oldTime = PreferenceUtils.getPrefInt(mContext,"dw_dwpl", 180);
					PreferenceUtils.setPrefInt(mContext,"dw_dwpl_bak", oldTime);
					PreferenceUtils.setPrefInt(mContext,"dw_dwpl", 10);
					app.isTraceMode = true;
				}
			} else if (time == 0) {
				app.isTraceMode = false;
				// Leaving restores the backup, or 180 if none was ever saved. For example, 60
				// backed up before tracing brings "dw_dwpl" back to 60.
				PreferenceUtils.setPrefInt(mContext,"dw_dwpl", PreferenceUtils.getPrefInt(mContext,"dw_dwpl_bak", 180));
			}
			// Sent for every successful reply, so the service rereads the interval even for
			// frequencies other than 10 or 0.
			NetBroadCastUtil.sendBroadcastToService(mContext, NetConstantUtil.CHANGE_UPLOAD_LOCATION_TIME);
		}
	}

}
