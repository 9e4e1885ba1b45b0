/*
 * Maps each outgoing command to the msgId it is sent with and the name of the loader class that
 * builds its request. WebSocketSender loads that class by reflection. A command missing from the
 * table gets a null msgId and loader, and has reports false for it. put is the only writer used
 * here, and it fills both maps together so they stay in step.
 */
package com.velnonia.mobilephoneclient.websocket.sender;

import com.velnonia.mobilephoneclient.util.NetConstantUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 发送命令 → msgId 及请求加载类；不在表中的命令由MainService自己处理
 */
public class Constants {
	/**
	 * Class names are resolved with Class.forName. Renaming or moving a loader class without
	 * updating its string here makes that command fail at runtime.
	 */
	private static final String L_BASE="com.velnonia.mobilephoneclient.websocket.requestloader.BaseRequestLoader";
	private static final String L_LOGIN="com.velnonia.mobilephoneclient.websocket.requestloader.LoginRequestLoader";
	private static final String L_HEART_BREAK="com.velnonia.mobilephoneclient.websocket.requestloader.HeartBreakRequestLoader";
	private static final String L_CALL_ALARM="com.velnonia.mobilephoneclient.websocket.requestloader.CallAlarmRequestLoader";
	private static final String L_GET_SENTYPE="com.velnonia.mobilephoneclient.websocket.requestloader.GetSenTypeRequestLoader";
	private static final String L_SYNC_MISSION="com.velnonia.mobilephoneclient.websocket.requestloader.SyncMissionRequestLoader";
	private static final String L_SYNC_PARAM="com.velnonia.mobilephoneclient.websocket.requestloader.SyncParamRequestLoader";
	private static final String L_UPLOAD_FILE_MSG="com.velnonia.mobilephoneclient.websocket.requestloader.UploadFileMsgRequestLoader";
	private static final String L_UPLOAD_INCIDENT_MSG="com.velnonia.mobilephoneclient.websocket.requestloader.UploadIncidentMsgRequestLoader";
	private static final String L_UPLOAD_SENTIMENT_MSG="com.velnonia.mobilephoneclient.websocket.requestloader.UploadSentimentMsgRequestLoader";
	private static final String L_UPLOAD_TALK_MSG="com.velnonia.mobilephoneclient.websocket.requestloader.UploadTalkMsgRequestLoader";
	private static final String L_RECEIVER_MISSION="com.velnonia.mobilephoneclient.websocket.requestloader.ReceiverMissionRequestLoader";
	private static final String L_RECEIVER_MISSION_TALK="com.velnonia.mobilephoneclient.websocket.requestloader.ReceiverMissionTalkRequestLoader";
	private static final String L_RECEIVER_MISSION_COMPLETE="com.velnonia.mobilephoneclient.websocket.requestloader.ReceiverMissionCompleteRequestLoader";
	private static final String L_RECEIVER_SYNC_CONTROL="com.velnonia.mobilephoneclient.websocket.requestloader.ReceiverSyncControlRequestLoader";
	private static final String L_RECEIVER_ADDRESSBOOK="com.velnonia.mobilephoneclient.websocket.requestloader.ReceiverAddressBookRequestLoader";
	private static final String L_RECEIVER_WHITELIST="com.velnonia.mobilephoneclient.websocket.requestloader.ReceiverWhiteListRequestLoader";
	private static final String L_UPLOAD_LOCATION="com.velnonia.mobilephoneclient.websocket.requestloader.UploadLocationRequestLoader";
	/**
	 * Both maps are public and mutable. Anything added outside put can let has and getLoader
	 * disagree.
	 */
	public static Map<NetConstantUtil,String> msgIds=new HashMap<NetConstantUtil,String>();
	public static Map<NetConstantUtil,String> loaders=new HashMap<NetConstantUtil,String>();
	static{
		// Two commands share the "register" msgId and LoginRequestLoader. WebSocketSender also
		// treats both as a login that opens a new connection.
		put(NetConstantUtil.REQUEST_LOGIN, "register", L_LOGIN);
		put(NetConstantUtil.LOGIN, "register", L_LOGIN);
		put(NetConstantUtil.HEART_BREAK, "heartbreak", L_HEART_BREAK);
		put(NetConstantUtil.REQUEST_CALL_ALARM, "alarm", L_CALL_ALARM);
		put(NetConstantUtil.REQUEST_GET_SENTYPE, "sentimenttypeandserious", L_GET_SENTYPE);
		// Both type-request commands map to the same msgId and loader, so they produce the same
		// kind of request.
		put(NetConstantUtil.GET_SENTIMEN_TYPE, "sentimenttypeandserious", L_GET_SENTYPE);
		put(NetConstantUtil.REQUEST_SYNC_MISSION, "sync-miss", L_SYNC_MISSION);
		put(NetConstantUtil.REQUEST_SYNC_PARAM, "sync-systemParam", L_SYNC_PARAM);
		// This command uses BaseRequestLoader directly, so its request gets no command-specific
		// loading.
		put(NetConstantUtil.REQUEST_SYNC_APPVERSION, "appversion-sync", L_BASE);
		put(NetConstantUtil.REQUEST_UPLOAD_FILE_MSG, "attach", L_UPLOAD_FILE_MSG);
		put(NetConstantUtil.REQUEST_UPLOAD_INCIDENT_MSG, "incident", L_UPLOAD_INCIDENT_MSG);
		put(NetConstantUtil.REQUEST_UPLOAD_SENTIMENT_MSG, "sentiment", L_UPLOAD_SENTIMENT_MSG);
		put(NetConstantUtil.REQUEST_UPLOAD_TALK_MSG, "remistalk", L_UPLOAD_TALK_MSG);
		// 回执：用所回复推送的msgId发送
		put(NetConstantUtil.RECEIVER_MISSION, "miscreate", L_RECEIVER_MISSION);
		put(NetConstantUtil.RECEIVER_MISSION_TALK, "mispublish", L_RECEIVER_MISSION_TALK);
		put(NetConstantUtil.RECEIVER_MISSION_COMPLETE, "miscomplete", L_RECEIVER_MISSION_COMPLETE);
		put(NetConstantUtil.RECEIVER_SYNC_CONTROL, "sync-control", L_RECEIVER_SYNC_CONTROL);
		put(NetConstantUtil.RECEIVER_ADDRESSBOOK, "addressbook", L_RECEIVER_ADDRESSBOOK);
		put(NetConstantUtil.RECEIVER_WHITELIST, "whiteList", L_RECEIVER_WHITELIST);
		put(NetConstantUtil.REQUEST_UPLOAD_LOCATION, "realtimeTrace", L_UPLOAD_LOCATION);
	}
	private static void put(NetConstantUtil cmd, String msgId, String loader){
		msgIds.put(cmd, msgId);
		loaders.put(cmd, loader);
	}
	public static String getMsgId(NetConstantUtil cmd){
		// Returns null for a command not in the table.
		return msgIds.get(cmd);
	}
	public static String getLoader(NetConstantUtil cmd){
		return loaders.get(cmd);
	}
	public static boolean has(NetConstantUtil cmd){
		// Checks only msgIds. This matches loaders as long as entries are added through put.
		return msgIds.containsKey(cmd);
	}
}
