/*
 * On an offline message, ignores the payload, casts the application context to MyApplication and
 * calls its onTerminate.
 */
package com.velnonia.mobilephoneclient.websocket.action;

import android.content.Context;

import com.velnonia.mobilephoneclient.MyApplication;

/**
 * 下线
 */
public class WorkerOfflineAction extends BaseAction {

	@Override
	public void execute(String str, Context mContext) {
		MyApplication app = (MyApplication) mContext.getApplicationContext();
		app.onTerminate();
	}

}
