/*
 * Ignores the message text and directly runs the inherited dealWhiteList with the given context.
 */
package com.velnonia.mobilephoneclient.websocket.action;

import android.content.Context;

/**
 * 	同步白名单
 */
public class WhiteListAction extends DealAction {

	@Override
	public void execute(String str, Context mContext) {
		dealWhiteList(mContext);
	}

}
