/*
 * Applies a full parameter sync. After the envelope reports success, a background thread parses
 * SyncParamResponse and calls dealControl, then dealAddressBook, then dealWhiteList, in that
 * order.
 */
package com.velnonia.mobilephoneclient.websocket.action;

import android.content.Context;

import com.velnonia.mobilephoneclient.websocket.JsonUtil;
import com.velnonia.mobilephoneclient.websocket.vo.response.BaseResponse;
import com.velnonia.mobilephoneclient.websocket.vo.response.SyncParamResponse;

public class SyncParamAction extends DealAction {

	@Override
	public void execute(final String str, final Context mContext) {
		BaseResponse baseRes = JsonUtil.toObject(str, BaseResponse.class);
		if (baseRes.isSuccess()) {
			// The success check runs on the calling thread. The three steps run on a new thread,
			// so execute returns before they finish.
			new Thread(new Runnable() {
				@Override
				public void run() {
					SyncParamResponse res = JsonUtil.toObject(str,SyncParamResponse.class);
					// A null parse result skips all three steps.
					if (res != null) {
						// 处理管控类型
						dealControl(res.getResult().getControl().getContent(),mContext);
						// 处理联系人
						dealAddressBook(res.getResult().getAddress(),mContext);
						// 处理白名单
						dealWhiteList(mContext);
					}
				}
			}).start();
		}
	}

}
