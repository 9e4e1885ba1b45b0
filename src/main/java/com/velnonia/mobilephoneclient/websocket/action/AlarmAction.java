/*
 * Tells the activity side that an alarm call succeeded, whatever the message content.
 */
package com.velnonia.mobilephoneclient.websocket.action;

import android.content.Context;

import com.velnonia.mobilephoneclient.util.NetBroadCastUtil;
import com.velnonia.mobilephoneclient.util.NetConstantUtil;

public class AlarmAction extends BaseAction {

	@Override
	public void execute(String content, Context mContext) {
		NetBroadCastUtil.sendInfoBroadcastToActivity(mContext, NetConstantUtil.CALL_ALARM_SUCCESS);
	}

}
