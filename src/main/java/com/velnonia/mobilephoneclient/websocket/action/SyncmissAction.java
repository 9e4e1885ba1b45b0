/*
 * Applies a batch mission sync on a background thread after a successful envelope. The reply holds
 * three lists, handled in order: created missions through dealMission, published messages through
 * dealMissionTalk, and completed mission ids through dealCompleteMission. Each sound plays at most
 * once per batch rather than once per item. Refresh broadcasts for the mission list, the badge and
 * the chat list go out from the same thread.
 */
package com.velnonia.mobilephoneclient.websocket.action;

import android.content.Context;

import com.velnonia.mobilephoneclient.R;
import com.velnonia.mobilephoneclient.util.CxUtil;
import com.velnonia.mobilephoneclient.util.NetBroadCastUtil;
import com.velnonia.mobilephoneclient.util.NetConstantUtil;
import com.velnonia.mobilephoneclient.util.PhoneControlUtils;
import com.velnonia.mobilephoneclient.util.PreferenceUtils;
import com.velnonia.mobilephoneclient.util.Tank;
import com.velnonia.mobilephoneclient.websocket.JsonUtil;
import com.velnonia.mobilephoneclient.websocket.vo.response.BaseResponse;
import com.velnonia.mobilephoneclient.websocket.vo.response.MiscompleteContent;
import com.velnonia.mobilephoneclient.websocket.vo.response.MiscreateContent;
import com.velnonia.mobilephoneclient.websocket.vo.response.MispublishContent;
import com.velnonia.mobilephoneclient.websocket.vo.response.SyncmissResponse;

import java.util.List;

/**
 *	返回同步
 */
public class SyncmissAction extends DealAction {

	@Override
	public void execute(final String str, final Context mContext) {
		BaseResponse baseRes = JsonUtil.toObject(str, BaseResponse.class);
		if (baseRes.isSuccess()) {
			// execute returns immediately; parsing, inherited calls, sounds and broadcasts all
			// happen on this new thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					SyncmissResponse res = JsonUtil.toObject(str,SyncmissResponse.class);
					List<MiscreateContent> miscreates = res.getResult().getMiscreates();
					List<MispublishContent> mistalks = res.getResult().getMispublishs();
					List<MiscompleteContent> miscompletes = res.getResult().getMiscompletes();
					// Null or empty lists are skipped. For example, three created missions and no
					// messages call dealMission three times, play the mission sound once and play
					// no talk sound.
					if (miscreates != null && miscreates.size() > 0) {
						for (int i = 0; i < miscreates.size(); i++) {
							Tank.Debug("处理第" + (i + 1) + "个任务");
							dealMission(miscreates.get(i), mContext);
						}
						// 播放任务提示音
						if (!CxUtil.checkIsControl(mContext)|| PreferenceUtils.getPrefInt(mContext,"isAlarmVoiceOpen", 1) == 1) {
							PhoneControlUtils.playSound(mContext, R.raw.mission_sound);
						}
					}
					// 刷新任务ListView
					NetBroadCastUtil.sendInfoBroadcastToActivity(mContext,NetConstantUtil.CMD_UPDATE_MISSION_LIST);
					if (mistalks != null && mistalks.size() > 0) {
						for (int i = 0; i < mistalks.size(); i++) {
							Tank.Debug("处理第" + (i + 1) + "个消息");
							dealMissionTalk(mistalks.get(i), mContext);
						}
						// 播放消息提示音
						if (!CxUtil.checkIsControl(mContext)|| PreferenceUtils.getPrefInt(mContext,"isAlarmVoiceOpen", 1) == 1) {
							PhoneControlUtils.playSound(mContext, R.raw.talk_sound);
						}
					}
					// Completed ids are processed last, so a mission both created and completed in
					// one batch passes through dealMission before dealCompleteMission.
					if (miscompletes != null && miscompletes.size() > 0) {
						for (int i = 0; i < miscompletes.size(); i++) {
							dealCompleteMission(miscompletes.get(i).getMissionId(), mContext);
					    }
					}
					//刷新任务小圆点
					NetBroadCastUtil.sendInfoBroadcastToActivity(mContext,NetConstantUtil.UPDATE_MISSION_BADGEVIEW);
					//发送广播刷新消息列表
					NetBroadCastUtil.sendInfoBroadcastToActivity(mContext,NetConstantUtil.CMD_UPDATE_CHAT_LIST);
				}
			}).start();
		}
	}

}
