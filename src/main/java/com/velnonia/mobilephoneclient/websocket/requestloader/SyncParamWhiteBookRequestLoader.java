/*
 * Adds nothing to BaseRequestLoader, so the request holds the stored phone, an empty-string
 * content and the msgId.
 */
package com.velnonia.mobilephoneclient.websocket.requestloader;

import android.content.Context;
import android.content.Intent;

public class SyncParamWhiteBookRequestLoader extends BaseRequestLoader{
	public void loadRequest(Context context, String msgId, Intent intent){
		super.loadRequest(context, msgId, intent);	
	}
}
