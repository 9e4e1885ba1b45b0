/*
 * Common contract: handle one raw message text with an Android Context.
 */
package com.velnonia.mobilephoneclient.websocket.action;

import android.content.Context;

public  abstract class BaseAction{
	public abstract void execute(String msg,Context mContext);
}
