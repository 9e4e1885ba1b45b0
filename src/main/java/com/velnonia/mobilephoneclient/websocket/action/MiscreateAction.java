/*
 * Handles a mission-created message from the server. The text is first parsed as the generic
 * envelope to check its success flag, then parsed again as MiscreateResponse. The mission goes to
 * the inherited dealMission, and a mission-list refresh is broadcast to the activity. A failed
 * envelope does nothing.
 */
package com.velnonia.mobilephoneclient.websocket.action;

import android.content.Context;

import com.velnonia.mobilephoneclient.R;
import com.velnonia.mobilephoneclient.util.CxUtil;
import com.velnonia.mobilephoneclient.util.NetBroadCastUtil;
import com.velnonia.mobilephoneclient.util.NetConstantUtil;
import com.velnonia.mobilephoneclient.util.PhoneControlUtils;
import com.velnonia.mobilephoneclient.util.PreferenceUtils;
import com.velnonia.mobilephoneclient.websocket.JsonUtil;
import com.velnonia.mobilephoneclient.websocket.vo.response.BaseResponse;
import com.velnonia.mobilephoneclient.websocket.vo.response.MiscreateResponse;

public class MiscreateAction extends DealAction {

	@Override
	public void execute(String str, Context context) {
		BaseResponse baseRes = JsonUtil.toObject(str, BaseResponse.class);
		if (baseRes.isSuccess()) {
			MiscreateResponse resMission = JsonUtil.toObject(str,
					MiscreateResponse.class);
			// The mission sound plays when CxUtil reports the device is not under control, or when
			// "isAlarmVoiceOpen" is 1. That preference defaults to 1, so an unset value counts as
			// sound on.
			if (!CxUtil.checkIsControl(context)
					|| PreferenceUtils.getPrefInt(context,"isAlarmVoiceOpen", 1) == 1) {
				PhoneControlUtils.playMissionSound(context,
						R.raw.mission_sound);
			}
			// The broadcast comes after dealMission returns, so the activity reloads only after
			// this mission has been handled.
			dealMission(resMission.getResult().getMission(), context);
			NetBroadCastUtil.sendInfoBroadcastToActivity(context,NetConstantUtil.CMD_UPDATE_MISSION_LIST);
		}
	}

}
