/*
 * Extends the WebSocket client so server frames drive the app. Opening and closing the connection
 * show online and offline notifications. Each text message is parsed once to read its msgId. The
 * msgId is looked up in Constants to find a handler class, which is then built by reflection and
 * run.
 */
package com.velnonia.mobilephoneclient.websocket;

import android.content.Context;

import com.velnonia.mobilephoneclient.util.ShowNotificationUtil;
import com.velnonia.mobilephoneclient.util.Tank;
import com.velnonia.mobilephoneclient.websocket.action.BaseAction;
import com.velnonia.mobilephoneclient.websocket.action.Constants;
import com.velnonia.mobilephoneclient.websocket.vo.response.BaseResponse;

import java.net.URI;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft;
import org.java_websocket.handshake.ServerHandshake;

public class SocketClient extends WebSocketClient {

	private Context mContext;

	/**
	 * This constructor never sets mContext, so it stays null for the notification and handler
	 * calls below.
	 */
	public SocketClient(URI serverUri, Draft draft) {
		super(serverUri, draft);
	}

	public SocketClient( URI serverUri , Context context ) {
		super( serverUri );
		mContext = context;
	}

	@Override
	public void onClose( int code, String reason, boolean remote ) {
		ShowNotificationUtil.showOffLineNotification(mContext);
			Tank.Debug("close !!!!!!!!!!");
	}

	@Override
	public void onOpen( ServerHandshake handshakedata ) {
		ShowNotificationUtil.showOnLineNotification(mContext);
		Tank.Debug("open !!!!!!!!!!");
	}
	

	
	@Override
	public void onError( Exception ex ) {
		Tank.Debug("error !!!!!!!!!!"+ex.toString());
	}

	@Override
	public void onMessage( String message ) {
		// The whole frame is parsed as a BaseResponse only to get msgId; each handler parses the
		// same raw text again into its own type.
		BaseResponse bm = JsonUtil.toObject(message, BaseResponse.class);
		String msgId = bm.getMsgId();
		// Frames of 50000 characters or more are not logged in full; only their msgId is logged.
		if(message.length()<50000)
			Tank.Debug("receive:"+message);
		else
			Tank.Debug("收到超长数据,msgId="+msgId);

		Object action;
        try {
        	// A msgId with no entry in Constants is silently dropped.
        	if(Constants.has(msgId)){
        		// A new handler instance is built for every message, so handlers keep no state
        		// between frames.
        		action = Class.forName(Constants.get(msgId)).newInstance();
        		// Cuts the simple class name out of the default Object.toString form
        		// "package.Name@hash", taking the text between the last '.' and the '@'.
        		Tank.Debug(action.toString().substring(action.toString().lastIndexOf(".")+1,action.toString().lastIndexOf("@"))+"正在处理");
        		((BaseAction)action).execute(message,mContext);
			}
		} catch (InstantiationException e) {
			Tank.Debug(e.toString());
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			Tank.Debug(e.toString());
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			Tank.Debug(e.toString());
			e.printStackTrace();
		}
	}


}
