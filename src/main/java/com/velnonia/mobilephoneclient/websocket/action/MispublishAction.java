/*
 * Handles a published mission message, such as a progress entry. On a successful envelope it
 * re-parses the text as MispublishResponse, may play the talk sound, and hands the progress item
 * to dealMissionTalk. It then broadcasts a chat-list refresh to the activity.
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
import com.velnonia.mobilephoneclient.websocket.vo.response.MispublishResponse;

public class MispublishAction extends DealAction {

	@Override
	public void execute(String str, Context mContext) {
		BaseResponse baseRes = JsonUtil.toObject(str, BaseResponse.class);
		if (baseRes.isSuccess()) {
			MispublishResponse pub = JsonUtil.toObject(str,
					MispublishResponse.class);
			// The rule is the same as for mission creation. The sound plays when the device is not
			// controlled, or when "isAlarmVoiceOpen" is 1, which is the default for an unset
			// preference.
			if (!CxUtil.checkIsControl(mContext)
					|| PreferenceUtils.getPrefInt(mContext,
							"isAlarmVoiceOpen", 1) == 1) {
				PhoneControlUtils.playTalkSound(mContext, R.raw.talk_sound);
			}
			dealMissionTalk(pub.getResult().getProgress(), mContext);
			// This is sent only after dealMissionTalk has finished with the progress item.
			NetBroadCastUtil.sendInfoBroadcastToActivity(mContext,NetConstantUtil.CMD_UPDATE_CHAT_LIST);
		}
	}

}
