/*
 * Records when the last heartbeat arrived. The Context passed in must be the MainService, or the
 * cast fails.
 */
package com.velnonia.mobilephoneclient.websocket.action;

import android.content.Context;

import com.velnonia.mobilephoneclient.service.MainService;

public class HeartBreakAction extends BaseAction {

	@Override
	public void execute(String content,Context context) {
		MainService service=(MainService)context;
		service.setLastHeartBreakTime(System.currentTimeMillis());
	}

}
