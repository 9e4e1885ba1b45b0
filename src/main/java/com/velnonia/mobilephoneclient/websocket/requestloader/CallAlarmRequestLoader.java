/*
 * Builds an alarm request whose content is an AlarmBean with the stored address and coordinates,
 * stamped with the current time. Phone and msgId come from BaseRequestLoader.
 */
package com.velnonia.mobilephoneclient.websocket.requestloader;

import android.content.Context;
import android.content.Intent;

import com.velnonia.mobilephoneclient.util.PreferenceUtils;
import com.velnonia.mobilephoneclient.websocket.vo.request.AlarmBean;

import java.util.Date;

public class CallAlarmRequestLoader extends BaseRequestLoader{
	public void loadRequest(Context context, String msgId, Intent intent){
		super.loadRequest(context, msgId, intent);
	}
	public AlarmBean getContent(Context context, Intent intent){
			AlarmBean alarm = new AlarmBean();		
			alarm.setAddress(PreferenceUtils.getPrefString(context, "addr", ""));

			// Coordinates stay strings and fall back to "0" when no location was stored.
			alarm.setLat(PreferenceUtils.getPrefString(context, "lat", "0"));
			alarm.setLng(PreferenceUtils.getPrefString(context, "lng", "0"));

			alarm.setCreateTime(new Date());

		return alarm;
	}
}
