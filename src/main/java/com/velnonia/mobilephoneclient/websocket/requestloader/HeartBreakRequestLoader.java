/*
 * Builds the same request as BaseRequestLoader, then on every load may play alert sounds. Whether
 * a sound plays is decided fresh each time from preferences and from all tasks in LaunchTaskDao.
 */
package com.velnonia.mobilephoneclient.websocket.requestloader;

import android.content.Context;
import android.content.Intent;

import com.velnonia.mobilephoneclient.R;
import com.velnonia.mobilephoneclient.db.dao.LaunchTaskDao;
import com.velnonia.mobilephoneclient.domain.LaunchTaskInfo;
import com.velnonia.mobilephoneclient.util.CxUtil;
import com.velnonia.mobilephoneclient.util.PhoneControlUtils;
import com.velnonia.mobilephoneclient.util.PreferenceUtils;
import com.velnonia.mobilephoneclient.util.Tank;

import java.util.List;

public class HeartBreakRequestLoader extends BaseRequestLoader{
	public void loadRequest(Context context, String msgId, Intent intent){
		super.loadRequest(context, msgId, intent);

		playAlertSounds(context);
	}
	/**
	 * Each sound has its own trigger plus a shared gate: CxUtil.checkIsControl is false, or
	 * isAlarmVoiceOpen is 1, which is also its value when unset. The mission sound needs a nonzero
	 * "newmission", and the talk sound needs an unread task. Both can play on one call.
	 */
	private void playAlertSounds(Context context){
		if(PreferenceUtils.getPrefInt(context, "newmission", 0) != 0 && (!CxUtil.checkIsControl(context) || PreferenceUtils.getPrefInt(context, "isAlarmVoiceOpen", 1) == 1)){
			PhoneControlUtils.playSound(context, R.raw.mission_sound);
		}

		if(isUnreadMessage(context) && (!CxUtil.checkIsControl(context) || PreferenceUtils.getPrefInt(context, "isAlarmVoiceOpen", 1) == 1)){
			PhoneControlUtils.playSound(context, R.raw.talk_sound, 2000);
		}
	}

	/**
	 * Loads every task and counts those whose status has the LAUNCH_STATUS_UNREAD_MESSAGE bit set.
	 * Any count above zero returns true, and an empty list returns false.
	 */
	private boolean isUnreadMessage(Context context){
		boolean ret = false;

		int unreadNum = 0;

		LaunchTaskDao dao = new LaunchTaskDao(context);
		List<LaunchTaskInfo> lists = dao.getAll();
		for(LaunchTaskInfo info : lists){
			// status is compared as an unsigned byte
			if((info.getM_status() & LaunchTaskInfo.LAUNCH_STATUS_UNREAD_MESSAGE) > 0){
				unreadNum++;
			}
		}
		Tank.Debug("isUnreadMessage unreadNum = " + unreadNum);
		if(unreadNum != 0){
			ret = true;
		}

		return ret;			
	}
}
