/*
 * Handles a mission-completed reply. It checks the success flag on a first parse, then parses
 * again into MiscompleteResponse to get the mission id. dealCompleteMission removes the task, its
 * talk rows and its badge count, and the activity is then told to refresh the mission list, the
 * chat list and the badge.
 */
package com.velnonia.mobilephoneclient.websocket.action;

import android.content.Context;

import com.velnonia.mobilephoneclient.util.NetBroadCastUtil;
import com.velnonia.mobilephoneclient.util.NetConstantUtil;
import com.velnonia.mobilephoneclient.websocket.JsonUtil;
import com.velnonia.mobilephoneclient.websocket.vo.response.BaseResponse;
import com.velnonia.mobilephoneclient.websocket.vo.response.MiscompleteResponse;

public class MiscompleteAction extends DealAction{

	@Override
	public void execute(String content, Context mContext) {
		BaseResponse baseRes = JsonUtil.toObject(content, BaseResponse.class);
		// A failed reply is ignored: nothing is deleted and nothing is broadcast.
		if(baseRes.isSuccess()){
			MiscompleteResponse res = JsonUtil.toObject(content, MiscompleteResponse.class);
			dealCompleteMission(res.getResult().getMissionId(),mContext);
			NetBroadCastUtil.sendInfoBroadcastToActivity(mContext, NetConstantUtil.CMD_UPDATE_MISSION_LIST);
			NetBroadCastUtil.sendInfoBroadcastToActivity(mContext, NetConstantUtil.CMD_UPDATE_CHAT_LIST);
			NetBroadCastUtil.sendInfoBroadcastToActivity(mContext, NetConstantUtil.UPDATE_MISSION_BADGEVIEW);
		}
	}

}
