/*
 * Plays a warning sound when a barrier alarm arrives, with repeated alarms throttled first.
 */
package com.velnonia.mobilephoneclient.websocket.action;

import android.content.Context;

import com.velnonia.mobilephoneclient.R;
import com.velnonia.mobilephoneclient.util.CxUtil;
import com.velnonia.mobilephoneclient.util.PhoneControlUtils;
import com.velnonia.mobilephoneclient.util.PreferenceUtils;

public class BarrierAction extends BaseAction {

	@Override
	public void execute(String content, Context mContext) {
		// Returns early when CxUtil reports this alarm came too soon after the previous one.
		if(CxUtil.isFastDoubleAlarm())return;
		// Sound plays if the phone is not under control, or if the isAlarmVoiceOpen pref is 1 (the
		// default). DealAction.dealControl sets that pref from the gbtsy item.
		if(!CxUtil.checkIsControl(mContext)||PreferenceUtils.getPrefInt(mContext, "isAlarmVoiceOpen", 1)==1)
			PhoneControlUtils.playSound(mContext, R.raw.warning);
	}

}
