/*
 * Builds an AttachBean describing an uploaded file. Its text comes from the "uploadfile_msg"
 * preference and its file key from content1. Address, coordinates and speed come from stored
 * preferences, and its type is chosen from the content2 extension.
 */
package com.velnonia.mobilephoneclient.websocket.requestloader;

import android.content.Context;
import android.content.Intent;

import com.velnonia.mobilephoneclient.util.CxUtil;
import com.velnonia.mobilephoneclient.util.PreferenceUtils;
import com.velnonia.mobilephoneclient.websocket.vo.request.AttachBean;

import java.util.Date;

public class UploadFileMsgRequestLoader extends BaseRequestLoader{
	public void loadRequest(Context context, String msgId, Intent intent){
		super.loadRequest(context, msgId, intent);
	}
	public AttachBean getContent(Context context, Intent intent){
		AttachBean attach = new AttachBean();
		String fileKey = intent.getStringExtra("content1");
		String fileExt = intent.getStringExtra("content2");
		attach.setContent(PreferenceUtils.getPrefString(context, "uploadfile_msg", ""));
		attach.setFileKey(fileKey);
		attach.setAddress(PreferenceUtils.getPrefString(context, "addr", ""));
		attach.setLat(PreferenceUtils.getPrefString(context, "lat", "0"));
		attach.setLng(PreferenceUtils.getPrefString(context, "lng", "0"));
		// Speed falls back to "0.0", while coordinates fall back to "0".
		attach.setSpeed(PreferenceUtils.getPrefString(context, "speed", "0.0"));

		// Type is 1 when CxUtil.isSupportImageFormat accepts the extension, 3 for exactly "mp3",
		// and 2 otherwise. The match is case-sensitive, so "mp3" gives 3 but "MP3" does not match
		// this branch.
		if(CxUtil.isSupportImageFormat(fileExt)){
			attach.setType(1);
		}else if("mp3".equals(fileExt)){
			attach.setType(3);
		}else{
			attach.setType(2);
		}
		attach.setCreateTime(new Date());

		return attach;
	}
}
