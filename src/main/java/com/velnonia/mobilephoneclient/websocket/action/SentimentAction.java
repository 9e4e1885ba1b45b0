/*
 * Replaces the locally stored sentiment levels and sentiment types with the lists from a
 * successful reply. Both lists go into one table through SenTimeTypeDao: levels are stored with
 * their description and tagged "level", types with their name and tagged "type". The work runs on
 * a background thread.
 */
package com.velnonia.mobilephoneclient.websocket.action;

import android.content.Context;

import com.velnonia.mobilephoneclient.db.dao.SenTimeTypeDao;
import com.velnonia.mobilephoneclient.domain.SenTimenType;
import com.velnonia.mobilephoneclient.websocket.JsonUtil;
import com.velnonia.mobilephoneclient.websocket.vo.response.BaseResponse;
import com.velnonia.mobilephoneclient.websocket.vo.response.SentimentLevelContent;
import com.velnonia.mobilephoneclient.websocket.vo.response.SentimentResponse;
import com.velnonia.mobilephoneclient.websocket.vo.response.SentimentTypeContent;

import java.util.List;

public class SentimentAction extends BaseAction {

	@Override
	public void execute(final  String str, final Context mContext) {
	  // Parsing and database writes run on a new thread. execute therefore returns before the
	  // table changes, and no broadcast signals completion.
	  new Thread(new Runnable() {
		@Override
		public void run() {
			BaseResponse baseRes = JsonUtil.toObject(str, BaseResponse.class);
			if (baseRes.isSuccess()) {
				SentimentResponse res = JsonUtil.toObject(str,SentimentResponse.class);
				List<SentimentLevelContent> levels = res.getResult().getSentimentLevels();
				List<SentimentTypeContent> types = res.getResult().getSentimentTypes();
				final SenTimeTypeDao dao = new SenTimeTypeDao(mContext);
				//先清除在添加
				dao.deleteAll();
				// Null or empty lists are skipped. Because deleteAll has already run, a successful
				// reply with both lists empty leaves the table empty.
				if (levels != null && levels.size() > 0) {
					for (int i = 0; i < levels.size(); i++) {
						dao.add(new SenTimenType(levels.get(i).getId(), levels.get(i).getDescrition(), "level"));
					}
				}
				if (types != null && types.size() > 0) {
					for (int i = 0; i < types.size(); i++) {
						dao.add(new SenTimenType(types.get(i).getId(), types.get(i).getSentimentName(), "type"));
					}
				}
			}
		}
	   }).start();
	}

}
