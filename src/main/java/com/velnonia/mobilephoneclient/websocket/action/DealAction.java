/*
 * Shared store-and-notify helpers for the mission, talk, control and address book handlers.
 * Subclasses parse a message and pass its content object here. Each helper writes through the DAOs
 * or preferences, then sends broadcasts to the service and the activity. The "newmission"
 * preference is a shared unread-task counter: dealMission raises it and dealCompleteMission lowers
 * it, and both push the value to the launcher badge. Attachment downloads run on new background
 * threads, so they may finish after the broadcasts go out.
 */
package com.velnonia.mobilephoneclient.websocket.action;

import android.content.Context;
import android.os.Environment;

import com.velnonia.mobilephoneclient.R;
import com.velnonia.mobilephoneclient.db.dao.LaunchTaskDao;
import com.velnonia.mobilephoneclient.db.dao.TalkTaskDao;
import com.velnonia.mobilephoneclient.db.dao.WhiteBookDao;
import com.velnonia.mobilephoneclient.domain.ChatMsg;
import com.velnonia.mobilephoneclient.domain.LaunchTaskInfo;
import com.velnonia.mobilephoneclient.domain.WhitePhoneNumber;
import com.velnonia.mobilephoneclient.fileserver.PostUploadFile;
import com.velnonia.mobilephoneclient.util.BadgeUtil;
import com.velnonia.mobilephoneclient.util.NetBroadCastUtil;
import com.velnonia.mobilephoneclient.util.NetConstantUtil;
import com.velnonia.mobilephoneclient.util.PhoneControlUtils;
import com.velnonia.mobilephoneclient.util.PreferenceUtils;
import com.velnonia.mobilephoneclient.util.Tank;
import com.velnonia.mobilephoneclient.websocket.vo.response.MiscreateContent;
import com.velnonia.mobilephoneclient.websocket.vo.response.MiscreateWorkers;
import com.velnonia.mobilephoneclient.websocket.vo.response.MispublishContent;
import com.velnonia.mobilephoneclient.websocket.vo.response.SyncAddressbookContent;
import com.velnonia.mobilephoneclient.websocket.vo.response.SyncAddressbookItem;
import com.velnonia.mobilephoneclient.websocket.vo.response.SyncControlContent;
import com.velnonia.mobilephoneclient.websocket.vo.response.SyncControlItem;

import java.util.ArrayList;
import java.util.List;

public abstract class DealAction extends BaseAction {
	/**
	 * The new task is stored as unread with a fixed account id "1". The company field holds the
	 * saved phone number.
	 */
	protected void dealMission(MiscreateContent mission,Context mContext){
		List<String>menbers = new ArrayList<String>();
		LaunchTaskInfo info=new LaunchTaskInfo();
		info.setM_accId("1");
		info.setM_accName(mContext.getResources().getString(R.string.task_acc_name));
		info.setM_status(LaunchTaskInfo.LAUNCH_STATUS_UNREAD_TASK);
		info.setM_companyName(PreferenceUtils.getPrefString(mContext, "phonenum", ""));
		info.setM_id(mission.getMissionId());
		info.setM_attach(mission.getFileKey());
		info.setM_title(mission.getTitle());
		info.setM_content(mission.getContent());
		info.setM_createTime(mission.getCreateTime());
		info.setM_finishTime("");
		info.setM_type(mission.getType());
		List<MiscreateWorkers> workers = mission.getWorkers();
		// Leaders (isLeader == 2) get "##" added to their name. The list is saved through
		// List.toString, so workers Ann and Bob (leader) give "[Ann, Bob##]".
		for(int i=0;i<workers.size();i++){
			String work = workers.get(i).getName();
			if(workers.get(i).getIsLeader()==2){
				work+="##";
			}
			menbers.add(work);
		}
		info.setM_menbers(menbers.toString());
		LaunchTaskDao dao=new LaunchTaskDao(mContext);
		dao.add(info);
		
		if(info.getM_attach()!=null&&!info.getM_attach().isEmpty()){
			new Thread(new Runnable() {
				public void run() {
					String url = PreferenceUtils.getPrefString(mContext, "imgurl", "");
					if(url!=null&&!"".equals(url)){
						url = url + "/download";
					}else{
						url = mContext.getString(R.string.downurl);
					}
					PostUploadFile.dowloadFile(mContext, info.getM_attach(), url,"mission",info.getM_id());
				}
			}).start();
		}
		
		NetBroadCastUtil.sendBroadcastToService(mContext, NetConstantUtil.RECEIVER_MISSION, info.getM_id());
		// Adds one to the unread-task counter, so a stored 2 becomes 3. It is saved before the
		// badge broadcast so that listeners read the new value.
		int newmission = PreferenceUtils.getPrefInt(mContext, "newmission", 0) + 1;
		Tank.Debug("newmission="+newmission);
		PreferenceUtils.setPrefInt(mContext, "newmission", newmission);
		NetBroadCastUtil.sendInfoBroadcastToActivity(mContext, NetConstantUtil.UPDATE_MISSION_BADGEVIEW);
		BadgeUtil.setBadgeCount(mContext, newmission);
	}
	
	protected void dealMissionTalk(MispublishContent progress,Context mContext){
		final ChatMsg msg=new ChatMsg();
		msg.setM_id(progress.getMissionId());
		msg.setT_id(progress.getTalkId());
		msg.setT_attach(progress.getFileKey());
		msg.setT_time(progress.getCreateTime());
		msg.setT_msg(progress.getMessage());
		msg.setT_from("1");
		msg.setT_isCmd(1);
		msg.setT_companyName(PreferenceUtils.getPrefString(mContext, "phonenum", ""));
		final TalkTaskDao talkDao=new TalkTaskDao(mContext);
		LaunchTaskDao lDao = new LaunchTaskDao(mContext);
		// Only tasks already in the DAO have their unread-message count raised. The talk row is
		// added either way.
		if(lDao.get(msg.getM_id())!=null){
			// The unread message count lives in the status bits picked out by
			// LAUNCH_STATUS_UNREAD_MESSAGE. Once it reaches 255 it stops growing and no list or
			// badge update is sent.
			int unreadMessageNum = lDao.get(msg.getM_id()).getM_status() & LaunchTaskInfo.LAUNCH_STATUS_UNREAD_MESSAGE;
			Tank.Debug("unreadMessageNum = " + unreadMessageNum);
			if(unreadMessageNum < 255){
				unreadMessageNum += 1;
				// Puts the new count back into the count bits and keeps the other status bits
				// through the mask. So a count of 3 becomes 4 while the unread-task flag is left
				// as it was.
				int status = (unreadMessageNum & LaunchTaskInfo.LAUNCH_STATUS_UNREAD_MESSAGE) | (lDao.get(msg.getM_id()).getM_status() & LaunchTaskInfo.LAUNCH_STATUS_UNREAD_MESSAGE_MASK);
				Tank.Debug("status = " + status);
				lDao.updateAlreadyRead(msg.getM_id(), status);
				NetBroadCastUtil.sendInfoBroadcastToActivity(mContext, NetConstantUtil.CMD_UPDATE_MISSION_LIST);
				NetBroadCastUtil.sendInfoBroadcastToActivity(mContext, NetConstantUtil.UPDATE_MISSION_BADGEVIEW);
			}
		}
		talkDao.add(msg);
		
		if(msg.getT_attach()!=null&&!msg.getT_attach().isEmpty()){
			new Thread(new Runnable() {
				public void run() {
					String url = PreferenceUtils.getPrefString(mContext, "imgurl", "");
					if(url!=null&&!"".equals(url)){
						url = url + "/download";
					}else{
						url = mContext.getString(R.string.downurl);
					}
					PostUploadFile.dowloadFile(mContext, msg.getT_attach(), url,"talk",msg.getT_id());
				}
			}).start();
		}
		
		NetBroadCastUtil.sendBroadcastToService(mContext, NetConstantUtil.RECEIVER_MISSION_TALK, msg.getT_id());
		
	}
	/**
	 * Removes every task whose id matches, together with its talk rows. The complete broadcast
	 * goes to the service even when no task matched.
	 */
	protected void dealCompleteMission(String id,Context mContext){
		LaunchTaskDao dao = new LaunchTaskDao(mContext);
		TalkTaskDao dao2 = new TalkTaskDao(mContext);
		List<LaunchTaskInfo> lists = dao.getAll();
		if(lists!=null&&!lists.isEmpty()){
			for(LaunchTaskInfo info:lists){
				if(info.getM_id().equals(id)){
					String atta = info.getM_attach();
					if(atta!=null&&!atta.isEmpty()){
						Tank.Debug("atta="+atta);
						// The attachment file is deleted only while external storage is mounted.
						// Otherwise the file stays, but the rows are still deleted.
						if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
							PhoneControlUtils.deleteFile(atta);
						}
					}
					// Only a task still flagged unread lowers the counter, and it never goes below
					// 0. A count of 0 stays 0.
					if((info.getM_status() & LaunchTaskInfo.LAUNCH_STATUS_UNREAD_TASK) == LaunchTaskInfo.LAUNCH_STATUS_UNREAD_TASK){
						 int newmission = PreferenceUtils.getPrefInt(mContext, "newmission", 0);
						 if(newmission>0){
							 newmission--;
						 }
						 Tank.Debug("dealCompleteMission newmission="+newmission);
						 PreferenceUtils.setPrefInt(mContext, "newmission", newmission);
						 NetBroadCastUtil.sendInfoBroadcastToActivity(mContext, NetConstantUtil.UPDATE_MISSION_BADGEVIEW);
						 BadgeUtil.setBadgeCount(mContext, newmission);
					}
					dao.delete(id);
					dao2.delete(id);
				}
			}
		}
		NetBroadCastUtil.sendBroadcastToService(mContext, NetConstantUtil.RECEIVER_MISSION_COMPLETE, id);
	}
	
	protected void dealControl(SyncControlContent control,Context mContext){
		PreferenceUtils.setPrefString(mContext, "ctrl_startTime", control.getStartTime());
		PreferenceUtils.setPrefString(mContext, "ctrl_endTime", control.getEndTime());
		PreferenceUtils.setPrefString(mContext, "ctrl_week", control.getWeek());
		List<SyncControlItem> items = control.getItems();
		if(items!=null&&items.size()>0){
			for (int i = 0; i < items.size(); i++) {
				// dw_dwpl is capped at 86400 before it is saved, so 100000 is stored as 86400.
				if(items.get(i).getKey().equals("dw_dwpl")){
					int timeLine = items.get(i).getValue();
					Tank.Debug("timeLine="+timeLine);
					if(timeLine>86400){
						timeLine = 86400;
					}
					PreferenceUtils.setPrefInt(mContext, "dw_dwpl", timeLine);
				}else if(items.get(i).getKey().equals("dwjd")){
					int type = items.get(i).getValue();
					PreferenceUtils.setPrefInt(mContext, "dw_model", type);
				}
				// Checked apart from the chain above. This sets the alarm-voice pref that
				// BarrierAction reads.
				if("gbtsy".equals(items.get(i).getKey())){
					PreferenceUtils.setPrefInt(mContext, "isAlarmVoiceOpen", items.get(i).getValue());
				}
			}
			// The location interval change is broadcast only when items came with the message. The
			// control sync broadcast below is always sent.
			NetBroadCastUtil.sendBroadcastToService(mContext, NetConstantUtil.CHANGE_UPLOAD_LOCATION_TIME);
		}
		
		NetBroadCastUtil.sendBroadcastToService(mContext, NetConstantUtil.RECEIVER_SYNC_CONTROL);
	}
	protected void dealAddressBook(SyncAddressbookContent content,Context mContext){
		List<SyncAddressbookItem> phonebooks = content.getItems();
		WhiteBookDao dao = new WhiteBookDao(mContext);
		// Every white-list entry is cleared first, so the reply replaces the whole book. An empty
		// or null item list leaves the book empty.
		dao.deleteAll();
		if(phonebooks!=null&&phonebooks.size()>0){
			for (int i = 0; i < phonebooks.size(); i++) {
				String phone = phonebooks.get(i).getPhone();
				String name = phonebooks.get(i).getName();
				WhitePhoneNumber number = new WhitePhoneNumber(name, phone);
				dao.add(number);
			}
		}
		
		NetBroadCastUtil.sendInfoBroadcastToActivity(mContext, NetConstantUtil.UPDATE_ADDRESSBOOK);
		NetBroadCastUtil.sendBroadcastToService(mContext, NetConstantUtil.RECEIVER_ADDRESSBOOK);
	}
	protected void dealWhiteList(Context mContext){
		NetBroadCastUtil.sendBroadcastToService(mContext, NetConstantUtil.RECEIVER_WHITELIST);
	}
}
