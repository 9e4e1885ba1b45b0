/*
 * Builds a TalkMsgBean whose text comes from the "talkmsg" preference and whose file key comes
 * from content1. Its mission id comes from the "missionid" preference, stamped with the current
 * time.
 */
package com.velnonia.mobilephoneclient.websocket.requestloader;

import android.content.Context;
import android.content.Intent;

import com.velnonia.mobilephoneclient.util.PreferenceUtils;
import com.velnonia.mobilephoneclient.websocket.vo.request.TalkMsgBean;

import java.util.Date;

public class UploadTalkMsgRequestLoader extends BaseRequestLoader{
	public void loadRequest(Context context, String msgId, Intent intent){
		super.loadRequest(context, msgId, intent);	
	}
	public TalkMsgBean getContent(Context context, Intent intent){
		TalkMsgBean chatMsg = new TalkMsgBean();
		String fileKey = intent.getStringExtra("content1");
		chatMsg.setContent(PreferenceUtils.getPrefString(context, "talkmsg", ""));

		chatMsg.setCreateTime(new Date());
		chatMsg.setFileKey(fileKey);
		// With no stored mission the id is "", and a missing content1 leaves the file key null.
		chatMsg.setMissionId(PreferenceUtils.getPrefString(context, "missionid", ""));
		return chatMsg;
	}
}
