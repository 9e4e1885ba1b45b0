/*
 * Builds a SentimentBean for upload. Content and title come from the "uploadsentiment_*"
 * preferences and the file key from content1. Type and level come from int preferences, and
 * location and speed come from stored preferences, stamped with the current time.
 */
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

		SentimentBean sentiment = new SentimentBean();
		String fileKey = intent.getStringExtra("content1");
		sentiment.setContent(PreferenceUtils.getPrefString(context, "uploadsentiment_content", ""));
		sentiment.setFileKey(fileKey);
		// Type and level stay ints and each default to 1. This differs from the incident loader,
		// which turns its level into a string.
		sentiment.setType(PreferenceUtils.getPrefInt(context, "sentiment_type", 1));
		sentiment.setLevel(PreferenceUtils.getPrefInt(context, "sentiment_level", 1));
		sentiment.setTitle(PreferenceUtils.getPrefString(context, "uploadsentiment_title", ""));
		sentiment.setAddress(PreferenceUtils.getPrefString(context, "addr", ""));

		sentiment.setLat(PreferenceUtils.getPrefString(context, "lat", "0"));
		sentiment.setLng(PreferenceUtils.getPrefString(context, "lng", "0"));
		// Speed falls back to "0.0", while coordinates fall back to "0".
		sentiment.setSpeed(PreferenceUtils.getPrefString(context, "speed", "0.0"));

		sentiment.setCreateTime(new Date());

		return sentiment;
	}
}
