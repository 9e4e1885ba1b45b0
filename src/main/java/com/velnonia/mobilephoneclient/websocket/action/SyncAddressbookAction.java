/*
 * Handles a contact sync. A background thread parses the reply and, on success, passes its result
 * to the inherited dealAddressBook.
 */
package com.velnonia.mobilephoneclient.websocket.action;

import android.content.Context;

import com.velnonia.mobilephoneclient.websocket.JsonUtil;
import com.velnonia.mobilephoneclient.websocket.vo.response.BaseResponse;
import com.velnonia.mobilephoneclient.websocket.vo.response.SyncAddressbookResponse;

/**
 *	同步联系人
 */
public class SyncAddressbookAction extends DealAction {

	@Override
	public void execute(final String str, final Context mContext) {
		   // 响应解析
		   new Thread(new Runnable() {
		   	@Override
		   	public void run() {
		   		// Both parses happen inside the thread, so execute returns at once and a failed
		   		// reply produces no broadcast or other visible result.
		   		BaseResponse baseRes = JsonUtil.toObject(str, BaseResponse.class);
			   	if (baseRes.isSuccess()) {
			   		SyncAddressbookResponse res = JsonUtil.toObject(str,SyncAddressbookResponse.class);
			   		//处理联系人
			   		dealAddressBook(res.getResult(), mContext);
			   	}
		   	}
		   }).start();
	}
}
