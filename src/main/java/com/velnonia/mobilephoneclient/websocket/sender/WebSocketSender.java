/*
 * Sends WebSocket requests through a single process-wide instance. execute creates the command's
 * loader by reflection and builds the JSON on the caller's thread. It then queues the work on one
 * daemon thread. On that thread a login closes the old socket, connects with a blocking call and
 * sends. Any other command sends over the current socket. Failures are broadcast to the UI as
 * RESPONSE_WEBSOCKET_CONNECT_FAILURE. clearWebSocket drops the connection, and releaseWebSocket
 * also stops the thread and clears the instance.
 */
package com.velnonia.mobilephoneclient.websocket.sender;

import android.content.Context;
import android.content.Intent;

import com.velnonia.mobilephoneclient.service.MainService;
import com.velnonia.mobilephoneclient.util.NetBroadCastUtil;
import com.velnonia.mobilephoneclient.util.NetConstantUtil;
import com.velnonia.mobilephoneclient.util.PreferenceUtils;
import com.velnonia.mobilephoneclient.util.Tank;
import com.velnonia.mobilephoneclient.websocket.JsonUtil;
import com.velnonia.mobilephoneclient.websocket.SocketClient;
import com.velnonia.mobilephoneclient.websocket.requestloader.BaseRequestLoader;

import java.net.URI;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * WebSocket发送器（单例）：按命令加载请求，转成JSON后发给服务器
 */
public class WebSocketSender {
	private static WebSocketSender instance;
	/**
	 * volatile because the socket is replaced on the worker thread and also cleared from callers
	 * of clearWebSocket or releaseWebSocket.
	 */
	private volatile SocketClient client;
	// 连接和发送都在这一个线程上按顺序执行，不会同时连接两次
	private ExecutorService worker;
	// 只执行最新的一次登录
	private final AtomicInteger loginSeq = new AtomicInteger();

	private WebSocketSender() {
		worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "WebSocketSender");
				t.setDaemon(true);
				return t;
			}
		});
	}

	public static synchronized WebSocketSender getInstance() {
		if (instance == null) {
			instance = new WebSocketSender();
		}
		return instance;
	}

	public void execute(final MainService service, NetConstantUtil cmd, Intent intent) {
		BaseRequestLoader loader;
		try {
			// For an unmapped command the loader name is null. forName then throws, and the
			// command is dropped after a log line.
			loader = (BaseRequestLoader) Class.forName(Constants.getLoader(cmd)).newInstance();
		} catch (Exception e) {
			Tank.Debug(e.toString());
			return;
		}
		// 登录时先加载请求，它会保存baseurl
		loader.loadRequest(service, Constants.getMsgId(cmd), intent);
		// The request is built now, so later changes to the intent can't affect the queued send.
		final String json = JsonUtil.toJson(loader.getRequest());
		if (cmd == NetConstantUtil.REQUEST_LOGIN || cmd == NetConstantUtil.LOGIN) {
			final String baseurl = PreferenceUtils.getPrefString(service, "baseurl", "");
			// Each login takes a new number. A queued login only runs if its number is still the
			// latest, so three quick logins produce one connection.
			final int seq = loginSeq.incrementAndGet();
			post(new Runnable() {
				@Override
				public void run() {
					if (seq != loginSeq.get()) {
						return;
					}
					connect(service, baseurl, json);
				}
			});
		} else {
			post(new Runnable() {
				@Override
				public void run() {
					send(service, json);
				}
			});
		}
	}

	private void post(Runnable task) {
		try {
			worker.execute(task);
		} catch (Exception e) {
			// After releaseWebSocket the executor rejects new tasks. The task is logged and
			// dropped.
			Tank.Debug("WebSocketSender已释放:" + e.toString());
		}
	}

	// 关闭旧连接，建立新连接并发送注册请求
	private void connect(MainService service, String baseurl, String json) {
		// The old socket is closed before the new one is built, so at most one connection is ever
		// kept.
		closeClient();
		SocketClient newClient;
		try {
			newClient = new SocketClient(new URI(baseurl), service);
		} catch (Exception e) {
			Tank.Debug("WebSocket地址错误:" + baseurl + " " + e.toString());
			NetBroadCastUtil.sendInfoBroadcastToActivity(service, NetConstantUtil.RESPONSE_WEBSOCKET_CONNECT_FAILURE, "");
			return;
		}
		// Publishing the socket before the blocking connect lets clearWebSocket close a connection
		// that is still opening.
		client = newClient;
		boolean open = false;
		try {
			open = newClient.connectBlocking(10, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			Tank.Debug(e.toString());
		}
		// A changed field means the socket was cleared or replaced during the wait. It must not be
		// used or left open.
		if (client != newClient) {
			// 连接期间已被清除
			newClient.close();
			return;
		}
		if (!open) {
			Tank.Debug("WebSocket连接失败:" + baseurl);
			// Clears the field so later sends fail fast instead of using a dead socket.
			client = null;
			newClient.close();
			NetBroadCastUtil.sendInfoBroadcastToActivity(service, NetConstantUtil.RESPONSE_WEBSOCKET_CONNECT_FAILURE, "");
			return;
		}
		send(service, json);
	}

	private void send(Context context, String json) {
		// A local copy keeps the null check and the send on the same socket even if another thread
		// clears the field.
		SocketClient c = client;
		if (c == null || !c.isOpen()) {
			Tank.Debug("WebSocket未连接，无法发送:" + json);
			NetBroadCastUtil.sendInfoBroadcastToActivity(context, NetConstantUtil.RESPONSE_WEBSOCKET_CONNECT_FAILURE, "");
			return;
		}
		try {
			c.send(json);
			Tank.Debug("send:" + json);
		} catch (Exception e) {
			Tank.Debug("发送失败:" + e.toString());
			NetBroadCastUtil.sendInfoBroadcastToActivity(context, NetConstantUtil.RESPONSE_WEBSOCKET_CONNECT_FAILURE, "");
		}
	}

	private void closeClient() {
		SocketClient c = client;
		// The field is cleared before closing, so no other thread picks up a socket that is
		// shutting down.
		client = null;
		if (c != null) {
			c.close();
		}
	}

	/**
	 * 关闭并丢弃当前连接，下次登录时重新建立
	 */
	public void clearWebSocket() {
		Tank.Debug("clearWebSocket");
		closeClient();
	}

	/**
	 * 彻底关闭：关闭连接并停止发送线程，下次getInstance重新创建
	 */
	public void releaseWebSocket() {
		Tank.Debug("releaseWebSocket");
		// Bumping the number makes every login still in the queue skip itself.
		loginSeq.incrementAndGet();
		closeClient();
		// Interrupts the worker. A connectBlocking that is in progress then ends with open false
		// and cleans up.
		worker.shutdownNow();
		synchronized (WebSocketSender.class) {
			if (instance == this) {
				instance = null;
			}
		}
	}
}
