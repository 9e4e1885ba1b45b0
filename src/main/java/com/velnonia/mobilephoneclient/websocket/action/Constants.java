/*
 * Maps server msgId strings to fully qualified handler class names. SocketClient turns a name into
 * an instance with Class.forName. Every class named here must extend BaseAction and have a public
 * no-arg constructor, or it fails at message time rather than at compile time. The map is filled
 * once in the static block and read only through has and get.
 */
package com.velnonia.mobilephoneclient.websocket.action;

import java.util.HashMap;
import java.util.Map;

public class Constants {
	private static final  String C_0100="com.velnonia.mobilephoneclient.websocket.action.MiscreateAction";
	private static final  String C_0101="com.velnonia.mobilephoneclient.websocket.action.HeartBreakAction";
	private static final  String C_0102="com.velnonia.mobilephoneclient.websocket.action.MiscompleteAction";
	private static final  String C_0103="com.velnonia.mobilephoneclient.websocket.action.RegisterAction";
	private static final  String C_0104="com.velnonia.mobilephoneclient.websocket.action.AttachAction";
	private static final  String C_0105="com.velnonia.mobilephoneclient.websocket.action.SentimentAction";
	private static final  String C_0106="com.velnonia.mobilephoneclient.websocket.action.MispublishAction";
	private static final  String C_0107="com.velnonia.mobilephoneclient.websocket.action.RemistalkAction";
	private static final  String C_0108="com.velnonia.mobilephoneclient.websocket.action.SyncmissAction";
	private static final  String C_0109="com.velnonia.mobilephoneclient.websocket.action.SyncControlAction";
	private static final  String C_0110="com.velnonia.mobilephoneclient.websocket.action.WhiteListAction";
	private static final  String C_0111="com.velnonia.mobilephoneclient.websocket.action.SyncAddressbookAction";
	private static final  String C_0112="com.velnonia.mobilephoneclient.websocket.action.RealtimeTraceAction";
	private static final  String C_0113="com.velnonia.mobilephoneclient.websocket.action.BarrierAction";
	private static final  String C_0114="com.velnonia.mobilephoneclient.websocket.action.WorkerOfflineAction";
	private static final  String C_0115="com.velnonia.mobilephoneclient.websocket.action.AlarmAction";
	private static final  String C_0116="com.velnonia.mobilephoneclient.websocket.action.SyncAppversionAction";
	private static final  String C_0117="com.velnonia.mobilephoneclient.websocket.action.SyncParamAction";
	private static final  String C_0118="com.velnonia.mobilephoneclient.websocket.action.ErrorAction";
	/**
	 * Several keys may share one class. HashMap gives no key order, and a repeated put replaces
	 * the earlier value.
	 */
	public static  Map<String,String> maps=new HashMap<String,String>();
	static{
		maps.put("miscreate",C_0100);
		maps.put("heartbreak", C_0101);
		maps.put("miscomplete", C_0102);
		maps.put("register", C_0103);
		maps.put("attach", C_0104);
		// incident and sentiment are both handled by AttachAction (C_0104), not SentimentAction.
		maps.put("incident", C_0104);
		maps.put("sentiment",C_0104);
		// Only sentimenttypeandserious goes to SentimentAction.
		maps.put("sentimenttypeandserious",C_0105);
		maps.put("mispublish", C_0106);
		maps.put("remistalk", C_0107);
		maps.put("sync-miss", C_0108);
		maps.put("sync-control", C_0109);
		maps.put("whiteList", C_0110);
		maps.put("addressbook", C_0111);
		maps.put("realtimeTrace", C_0112);
		maps.put("barrierAlarm", C_0113);
		maps.put("workerOffline", C_0114);
		maps.put("alarm", C_0115);
		maps.put("appversion-sync", C_0116);
		maps.put("sync-systemParam", C_0117);
		maps.put("error", C_0118);
	}
    /**
     * Returns null for an unknown key, so callers check has first.
     */
    public static String get(String key){
		return maps.get(key);
	}
    public static boolean has(String key){
    	return maps.containsKey(key);
    }
}
