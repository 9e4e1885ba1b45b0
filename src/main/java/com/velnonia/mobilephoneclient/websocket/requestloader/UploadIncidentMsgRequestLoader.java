/*
 * Builds an IncidentBean for upload. Content, title and level come from the "uploadincident_*"
 * preferences and the file key from content1. Address, coordinates and speed come from stored
 * preferences, stamped with the current time.
 */
package com.velnonia.mobilephoneclient.websocket.requestloader;

import android.content.Context;
import android.content.Intent;

import com.velnonia.mobilephoneclient.util.PreferenceUtils;
import com.velnonia.mobilephoneclient.websocket.vo.request.IncidentBean;

import java.util.Date;

public class UploadIncidentMsgRequestLoader extends BaseRequestLoader{
	public void loadRequest(Context context, String msgId, Intent intent){
		super.loadRequest(context, msgId, intent);
	}
	public IncidentBean getContent(Context context, Intent intent){

		IncidentBean incident = new IncidentBean();
		String fileKey = intent.getStringExtra("content1");
		incident.setContent(PreferenceUtils.getPrefString(context, "uploadincident_content", ""));
		incident.setFileKey(fileKey);
		// Level is the int preference "uploadincident_type" turned into a string, so the unset
		// default 2 gives "2".
		incident.setLevel(""+PreferenceUtils.getPrefInt(context, "uploadincident_type", 2));
		incident.setTitle(PreferenceUtils.getPrefString(context, "uploadincident_title", ""));
		incident.setAddress(PreferenceUtils.getPrefString(context, "addr", ""));

		incident.setLat(PreferenceUtils.getPrefString(context, "lat", "0"));
		incident.setLng(PreferenceUtils.getPrefString(context, "lng", "0"));
		// Speed falls back to "0.0", while coordinates fall back to "0".
		incident.setSpeed(PreferenceUtils.getPrefString(context, "speed", "0.0"));

		incident.setCreateTime(new Date());

		return incident;
	}
}
