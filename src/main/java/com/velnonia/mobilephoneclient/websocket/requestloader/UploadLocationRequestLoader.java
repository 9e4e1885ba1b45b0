/*
 * Builds a LocInfoBean from the stored address, coordinates and speed, stamped with the current
 * time. Phone and msgId come from the base loader.
 */
package com.velnonia.mobilephoneclient.websocket.requestloader;

import android.content.Context;
import android.content.Intent;

import com.velnonia.mobilephoneclient.util.PreferenceUtils;
import com.velnonia.mobilephoneclient.websocket.vo.request.LocInfoBean;

import java.util.Date;

public class UploadLocationRequestLoader extends BaseRequestLoader{
	public void loadRequest(Context context, String msgId, Intent intent){
		super.loadRequest(context, msgId, intent);
	}
	public LocInfoBean getContent(Context context, Intent intent){
		LocInfoBean info = new LocInfoBean();		
		info.setAddress(PreferenceUtils.getPrefString(context, "addr", ""));

		// Values are whatever was last saved in preferences, with "0" or "0.0" when nothing was
		// stored.
		info.setLat(PreferenceUtils.getPrefString(context, "lat", "0"));
		info.setLng(PreferenceUtils.getPrefString(context, "lng", "0"));
		info.setSpeed(PreferenceUtils.getPrefString(context, "speed", "0.0"));

		info.setCreateTime(new Date());

		return info;
	}
}
