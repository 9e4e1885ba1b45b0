package com.velnonia.mobilephoneclient.websocket.requestloader;

import android.content.Context;
import android.content.Intent;

import com.velnonia.mobilephoneclient.util.PreferenceUtils;
import com.velnonia.mobilephoneclient.websocket.vo.request.SentimentBean;

import java.util.Date;

public class UploadSentimentMsgRequestLoader extends BaseRequestLoader{
	public void loadRequest(Context context, String msgId, Intent intent){
		super.loadRequest(context, msgId, intent);
	}
	public SentimentBean getContent(Context context, Intent intent){

		SentimentBean incident = new SentimentBean();
		// The file key is the only value taken from the intent and is null if absent. The rest
		// comes from preferences.
		String fileKey = intent.getStringExtra("content1");
		incident.setContent(PreferenceUtils.getPrefString(context, "uploadsentiment_content", ""));
		incident.setFileKey(fileKey);
		// Type and level stay ints and default to 1 when unset.
		incident.setType(PreferenceUtils.getPrefInt(context, "sentiment_type", 1));
		incident.setLevel(PreferenceUtils.getPrefInt(context, "sentiment_level", 1));
		incident.setTitle(PreferenceUtils.getPrefString(context, "uploadsentiment_title", ""));
		incident.setAddress(PreferenceUtils.getPrefString(context, "addr", ""));

		// Unset coordinates default to "0" and speed to "0.0".
		incident.setLat(PreferenceUtils.getPrefString(context, "lat", "0"));
		incident.setLng(PreferenceUtils.getPrefString(context, "lng", "0"));
		incident.setSpeed(PreferenceUtils.getPrefString(context, "speed", "0.0"));

		Date date = new Date();
		incident.setCreateTime(date);

		return incident;
	}
}
