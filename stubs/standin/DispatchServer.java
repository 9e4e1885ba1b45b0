/*
 * Stand-in for the dispatch server that commands the phones: a plain WebSocket server on loopback.
 * It knows the registered phone numbers, answers the app's requests from the data it holds
 * (file server address, queued missions, control settings, address book, sentiment types and
 * levels, app version), keeps every message it receives and pushes JSON to a connected phone on request.
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class DispatchServer extends WebSocketServer {
	public static final int DEFAULT_PORT = 18880;
	public static final String NOT_REGISTERED = "worker内该手机尚未注册";

	// 已注册的手机号
	private final Set<String> phones = new LinkedHashSet<String>();
	// 手机号 -> 注册过的连接
	private final Map<String, WebSocket> connections = new LinkedHashMap<String, WebSocket>();
	// 手机号 -> 等待 sync-miss 的 miscreate / mistalk / miscomplete
	private final Map<String, JSONObject> syncQueues = new LinkedHashMap<String, JSONObject>();
	// 收到的全部消息
	private final List<JSONObject> received = new ArrayList<JSONObject>();

	private String fileServer = "http://127.0.0.1:" + FileServer.DEFAULT_PORT;
	private JSONObject control = newControl("00:00", "00:00", "");
	private final JSONArray addressBook = new JSONArray();
	private final JSONArray sentimentTypes = new JSONArray();
	private final JSONArray sentimentLevels = new JSONArray();
	private String appVersion;

	private final CountDownLatch started = new CountDownLatch(1);
	private Exception startError;

	public DispatchServer(int port) {
		super(new InetSocketAddress("127.0.0.1", port));
		setReuseAddr(true);
	}

	/** Starts and waits until the port is bound (getPort() then gives the real port). */
	@Override
	public void start() {
		super.start();
		try {
			started.await(10, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		if (startError != null) {
			throw new IllegalStateException("dispatch server did not start", startError);
		}
	}

	@Override
	public void onStart() {
		started.countDown();
	}

	@Override
	public void onOpen(WebSocket conn, ClientHandshake handshake) {
	}

	@Override
	public synchronized void onClose(WebSocket conn, int code, String reason, boolean remote) {
		connections.values().remove(conn);
	}

	@Override
	public void onError(WebSocket conn, Exception ex) {
		if (conn == null) {
			// 端口绑定失败等
			startError = ex;
			started.countDown();
		}
	}

	@Override
	public void onMessage(WebSocket conn, String message) {
		JSONObject msg;
		try {
			msg = JSON.parseObject(message, Feature.OrderedField);
		} catch (RuntimeException e) {
			msg = null;
		}
		if (msg == null) {
			msg = new JSONObject();
			msg.put("raw", message);
		}
		String reply = answer(conn, msg);
		if (reply != null) {
			conn.send(reply);
		}
		// 先回复再记录：记录可见时回复已发出
		synchronized (this) {
			received.add(msg);
		}
	}

	/** The reply to one request, or null for acknowledgements, location uploads and unknown ids. */
	private synchronized String answer(WebSocket conn, JSONObject msg) {
		String msgId = msg.getString("msgId");
		String phone = msg.getString("phone");
		if (msgId == null) {
			return null;
		}
		boolean known = phone != null && phones.contains(phone);
		JSONObject result = null;
		switch (msgId) {
		case "register":
			if (known) {
				connections.put(phone, conn);
				result = new JSONObject(true);
				result.put("fileServer", fileServer);
			}
			break;
		case "heartbreak":
		case "alarm":
		case "attach":
		case "incident":
		case "sentiment":
		case "remistalk":
			break;
		case "sentimenttypeandserious":
			result = new JSONObject(true);
			result.put("sentimentSerious", sentimentLevels);
			result.put("sentimentType", sentimentTypes);
			break;
		case "sync-miss":
			// 交付后清空该手机的队列
			result = syncQueue(phone);
			syncQueues.remove(phone);
			break;
		case "sync-systemParam":
			result = new JSONObject(true);
			JSONObject phoneControl = new JSONObject(true);
			phoneControl.put("phoneControl", control);
			result.put("control", phoneControl);
			JSONObject book = new JSONObject(true);
			book.put("phoneBooks", addressBook);
			result.put("addressbook", book);
			break;
		case "appversion-sync":
			// 没有新版本时不带 result
			if (appVersion != null) {
				result = new JSONObject(true);
				result.put("filekey", appVersion);
			}
			break;
		default:
			// miscreate, mispublish, miscomplete, sync-control, addressbook, whiteList 的回执和
			// realtimeTrace 位置上报：只记录，不回复
			return null;
		}
		JSONObject reply = new JSONObject(true);
		reply.put("msgId", msgId);
		reply.put("success", known);
		if (!known) {
			reply.put("errorMsg", NOT_REGISTERED);
		} else if (result != null) {
			reply.put("result", result);
		}
		return reply.toJSONString();
	}

	/** Sends a JSON push to the phone's registered connection; false when it is not connected. */
	public synchronized boolean push(String phone, String json) {
		WebSocket conn = connections.get(phone);
		if (conn == null || !conn.isOpen()) {
			return false;
		}
		conn.send(json);
		return true;
	}

	/** Closes the phone's connection, as when its link is lost; false when it is not connected. */
	public synchronized boolean drop(String phone) {
		WebSocket conn = connections.remove(phone);
		if (conn == null || !conn.isOpen()) {
			return false;
		}
		conn.close();
		return true;
	}

	public synchronized boolean isConnected(String phone) {
		WebSocket conn = connections.get(phone);
		return conn != null && conn.isOpen();
	}

	public synchronized void addPhone(String phone) {
		phones.add(phone);
	}

	public synchronized Set<String> getPhones() {
		return new LinkedHashSet<String>(phones);
	}

	/** The file server's base URL; the app appends /upload and /download. */
	public synchronized void setFileServer(String url) {
		fileServer = url;
	}

	/** A mission (MiscreateContent shape, JSON text or object) for the phone's next sync-miss. */
	public void queueMission(String phone, Object mission) {
		queue(phone, "miscreate", mission);
	}

	/** A completed mission for the phone's next sync-miss. */
	public void queueMissionComplete(String phone, String missionId) {
		JSONObject complete = new JSONObject(true);
		complete.put("missionId", missionId);
		queue(phone, "miscomplete", complete);
	}

	private synchronized void queue(String phone, String list, Object item) {
		Object json = item instanceof String ? JSON.parse((String) item, Feature.OrderedField) : JSON.toJSON(item);
		syncQueue(phone).getJSONArray(list).add(json);
	}

	private JSONObject syncQueue(String phone) {
		JSONObject q = syncQueues.get(phone);
		if (q == null) {
			q = new JSONObject(true);
			q.put("miscreate", new JSONArray());
			q.put("mistalk", new JSONArray());
			q.put("miscomplete", new JSONArray());
			syncQueues.put(phone, q);
		}
		return q;
	}

	/** Control window: startTime/endTime "HH:mm", week "1,2,3" (1 = Monday); keeps the items. */
	public synchronized void setControl(String startTime, String endTime, String week) {
		JSONArray items = control.getJSONArray("items");
		control = newControl(startTime, endTime, week);
		control.put("items", items);
	}

	/** A control item: "dw_dwpl" (location interval, s), "dwjd" (location mode), "gbtsy" (alarm sound 1/0). */
	public synchronized void setControlItem(String key, int value) {
		JSONArray items = control.getJSONArray("items");
		for (int i = 0; i < items.size(); i++) {
			if (key.equals(items.getJSONObject(i).getString("key"))) {
				items.getJSONObject(i).put("value", value);
				return;
			}
		}
		JSONObject item = new JSONObject(true);
		item.put("key", key);
		item.put("value", value);
		items.add(item);
	}

	private static JSONObject newControl(String startTime, String endTime, String week) {
		JSONObject c = new JSONObject(true);
		c.put("startTime", startTime);
		c.put("endTime", endTime);
		c.put("week", week);
		c.put("items", new JSONArray());
		return c;
	}

	public synchronized void addContact(String name, String phone) {
		JSONObject contact = new JSONObject(true);
		contact.put("name", name);
		contact.put("phone", phone);
		addressBook.add(contact);
	}

	public synchronized void addSentimentType(String id, String sentimentName) {
		JSONObject type = new JSONObject(true);
		type.put("id", id);
		type.put("sentimentName", sentimentName);
		sentimentTypes.add(type);
	}

	public synchronized void addSentimentLevel(String id, String descrition) {
		JSONObject level = new JSONObject(true);
		level.put("id", id);
		level.put("descrition", descrition);
		sentimentLevels.add(level);
	}

	/** The file key of a newer app version on the file server, or null for none. */
	public synchronized void setAppVersion(String fileKey) {
		appVersion = fileKey;
	}

	public synchronized List<JSONObject> getReceived() {
		return new ArrayList<JSONObject>(received);
	}

	public synchronized List<JSONObject> getReceived(String msgId) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject msg : received) {
			if (msgId.equals(msg.getString("msgId"))) {
				list.add(msg);
			}
		}
		return list;
	}

	/**
	 * One line of a data file or of standard input:
	 * phone N | contact N NAME | type ID NAME | level ID DESCRITION | control START END WEEK |
	 * item KEY VALUE | appversion FILEKEY|none | mission N JSON | push N JSON | drop N | phones | received.
	 * Returns the text to show, or null.
	 */
	public String command(String line) {
		line = line.trim();
		if (line.isEmpty() || line.startsWith("#")) {
			return null;
		}
		String[] words = line.split("\\s+", 3);
		String arg1 = words.length > 1 ? words[1] : "";
		String rest = words.length > 2 ? words[2] : "";
		switch (words[0]) {
		case "phone":
			addPhone(arg1);
			return null;
		case "contact":
			addContact(rest, arg1);
			return null;
		case "type":
			addSentimentType(arg1, rest);
			return null;
		case "level":
			addSentimentLevel(arg1, rest);
			return null;
		case "control":
			String[] fields = line.split("\\s+");
			setControl(arg1, fields.length > 2 ? fields[2] : "", fields.length > 3 ? fields[3] : "");
			return null;
		case "item":
			setControlItem(arg1, Integer.parseInt(rest.trim()));
			return null;
		case "appversion":
			setAppVersion("none".equals(arg1) || arg1.isEmpty() ? null : arg1);
			return null;
		case "mission":
			queueMission(arg1, rest);
			return null;
		case "push":
			return push(arg1, rest) ? "pushed to " + arg1 : arg1 + " is not connected";
		case "drop":
			return drop(arg1) ? "dropped " + arg1 : arg1 + " is not connected";
		case "phones":
			StringBuilder sb = new StringBuilder();
			for (String p : getPhones()) {
				sb.append(p).append(isConnected(p) ? " connected" : " not connected").append('\n');
			}
			return sb.toString().trim();
		case "received":
			StringBuilder all = new StringBuilder();
			for (JSONObject msg : getReceived()) {
				all.append(msg.toJSONString()).append('\n');
			}
			return all.toString().trim();
		default:
			return "unknown command: " + words[0];
		}
	}
}
