/*
 * Checks the broadcast routes between the app's components and the server. One test logs in and
 * sends every command the service forwards, then checks that each one arrives at the dispatch
 * server under its msgId and carries the phone. Another reads the intents NetBroadCastUtil builds
 * for each channel. A third checks that every receiver on these channels is registered as not
 * exported, or with a permission on older Android.
 */
package com.velnonia.mobilephoneclient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.velnonia.mobilephoneclient.db.dao.NrtcWorkerDao;
import com.velnonia.mobilephoneclient.domain.NrtcWorker;
import com.velnonia.mobilephoneclient.service.MainService;
import com.velnonia.mobilephoneclient.ui.LoginActivity;
import com.velnonia.mobilephoneclient.ui.NrtcGroupDetails;

import com.alibaba.fastjson.JSONObject;
import com.velnonia.mobilephoneclient.util.NetBroadCastUtil;
import com.velnonia.mobilephoneclient.util.NetConstantUtil;
import com.velnonia.mobilephoneclient.websocket.sender.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

public class CommandsTest extends AppTestBase {

	@Test
	public void eachCommandReachesTheServerUnderItsMsgId() {
		login();
		// Login counts as complete once the server has received a whiteList message.
		received("whiteList");
		// Each row is a command, the msgId the server should see, and then up to three content
		// strings passed on in order; REQUEST_GET_SENTYPE and GET_SENTIMEN_TYPE share one msgId.
		Object[][] commands = {
				{ NetConstantUtil.HEART_BREAK, "heartbreak" },
				{ NetConstantUtil.REQUEST_CALL_ALARM, "alarm" },
				{ NetConstantUtil.REQUEST_GET_SENTYPE, "sentimenttypeandserious" },
				{ NetConstantUtil.GET_SENTIMEN_TYPE, "sentimenttypeandserious" },
				{ NetConstantUtil.REQUEST_SYNC_MISSION, "sync-miss" },
				{ NetConstantUtil.REQUEST_SYNC_PARAM, "sync-systemParam" },
				{ NetConstantUtil.REQUEST_SYNC_APPVERSION, "appversion-sync" },
				{ NetConstantUtil.REQUEST_UPLOAD_FILE_MSG, "attach", "key1", "jpg" },
				{ NetConstantUtil.REQUEST_UPLOAD_INCIDENT_MSG, "incident", "key2", "jpg" },
				{ NetConstantUtil.REQUEST_UPLOAD_SENTIMENT_MSG, "sentiment", "key3", "jpg" },
				{ NetConstantUtil.REQUEST_UPLOAD_TALK_MSG, "remistalk", "key4", "jpg" },
				{ NetConstantUtil.RECEIVER_MISSION, "miscreate", "m1" },
				{ NetConstantUtil.RECEIVER_MISSION_TALK, "mispublish", "t1" },
				{ NetConstantUtil.RECEIVER_MISSION_COMPLETE, "miscomplete", "m2" },
				{ NetConstantUtil.RECEIVER_SYNC_CONTROL, "sync-control" },
				{ NetConstantUtil.RECEIVER_ADDRESSBOOK, "addressbook" },
				{ NetConstantUtil.RECEIVER_WHITELIST, "whiteList" },
				{ NetConstantUtil.REQUEST_UPLOAD_LOCATION, "realtimeTrace" },
				{ NetConstantUtil.LOGIN, "register", PHONE, serverAddress() },
		};
		for (Object[] c : commands) {
			String msgId = (String) c[1];
			// Counting before each send tells a new arrival apart from earlier ones with the same
			// msgId, such as the whiteList already sent at login.
			int before = dispatch.getReceived(msgId).size();
			// A row with only two entries gives an empty content array.
			String[] content = new String[c.length - 2];
			for (int i = 2; i < c.length; i++) {
				content[i - 2] = (String) c[i];
			}
			NetBroadCastUtil.sendBroadcastToService(app, (NetConstantUtil) c[0], content);
			// Passes only once a message with this msgId has arrived since the count was taken.
			waitFor(msgId, () -> dispatch.getReceived(msgId).size() > before);
			List<JSONObject> got = dispatch.getReceived(msgId);
			// The newest message must carry the logged-in phone, and the msgId labels any failure.
			assertEquals(msgId, PHONE, got.get(got.size() - 1).getString("phone"));
		}
		// MainService自己处理的命令不发给服务器
		for (NetConstantUtil own : new NetConstantUtil[] { NetConstantUtil.OPEN_HEART_BREAK,
				NetConstantUtil.CHANGE_UPLOAD_LOCATION_TIME, NetConstantUtil.CLEAR_WEBSOCKET, NetConstantUtil.REQUEST_UPLOAD_FILE,
				NetConstantUtil.RESPONSE_UPLOAD_FILE_SUCCESS, NetConstantUtil.RESPONSE_UPLOAD_FILE_FAILURE }) {
			// Fails, naming the command, if Constants has an entry for it.
			assertFalse(own.name(), Constants.has(own));
		}
	}

	@Test
	public void broadcastChannels() {
		// No login is needed here, because only the built intents are checked, not their delivery.
		NetBroadCastUtil.sendInfoBroadcastToActivity(app, NetConstantUtil.CALL_ALARM_SUCCESS);
		NetBroadCastUtil.sendInfoBroadcastToActivity(app, NetConstantUtil.NRTC_SHOW_INFO, "建立组成功");
		NetBroadCastUtil.sendBroadcastToService(app, NetConstantUtil.REQUEST_UPLOAD_FILE, "/sdcard/a.jpg");
		NetBroadCastUtil.sendBroadcastToService(app, NetConstantUtil.RESPONSE_UPLOAD_FILE_SUCCESS, "k", "jpg", "x");
		NetBroadCastUtil.sendBroadcastToNrtcService(app, NetConstantUtil.NRTC_INVITE_WORKER, "g1", "c1", "139");
		NetBroadCastUtil.sendBroadcastToRequestLocation(app, NetConstantUtil.SET_LOCATION_MODE);
		// Six sends give six intents in send order, and the indexes below rely on that order.
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertEquals(6, sent.size());
		for (Intent i : sent) {
			// Every intent is bound to the app's own package.
			assertEquals(app.getPackageName(), i.getPackage());
		}

		assertEquals("com.velnonia.intent.FROM_SERVICE", sent.get(0).getAction());
		assertEquals(NetConstantUtil.CALL_ALARM_SUCCESS, sent.get(0).getSerializableExtra("result"));
		// A send with no message text still carries msg, as an empty string rather than null.
		assertEquals("", sent.get(0).getStringExtra("msg"));
		assertEquals("建立组成功", sent.get(1).getStringExtra("msg"));

		assertEquals("com.velnonia.intent.ACTION.NET_UTIL", sent.get(2).getAction());
		assertEquals(NetConstantUtil.REQUEST_UPLOAD_FILE, sent.get(2).getSerializableExtra("cmd"));
		// With one content string it goes under content and content1 stays null; with three they
		// go under content1, content2 and content3 and content stays null.
		assertEquals("/sdcard/a.jpg", sent.get(2).getStringExtra("content"));
		assertNull(sent.get(2).getStringExtra("content1"));
		assertEquals("k", sent.get(3).getStringExtra("content1"));
		assertEquals("jpg", sent.get(3).getStringExtra("content2"));
		assertEquals("x", sent.get(3).getStringExtra("content3"));
		assertNull(sent.get(3).getStringExtra("content"));

		assertEquals("com.velnonia.intent.ACTION.NRTC_UTIL", sent.get(4).getAction());
		assertEquals(NetConstantUtil.NRTC_INVITE_WORKER, sent.get(4).getSerializableExtra("cmd"));
		// The NRTC channel sends its strings as one String array under content, not under numbered
		// keys.
		assertArrayEquals(new String[] { "g1", "c1", "139" }, (String[]) sent.get(4).getSerializableExtra("content"));

		assertEquals("com.velnonia.intent.ACTION.LOCATION_UTIL", sent.get(5).getAction());
		assertEquals(NetConstantUtil.SET_LOCATION_MODE, sent.get(5).getSerializableExtra("cmd"));
	}

	/** Each receiver on the app's channels takes only the app's own broadcasts: not exported, or before Android 13 behind its signature permission. */
	@Test
	public void receiversTakeOnlyTheAppsOwnBroadcasts() {
		// Logging in and opening the two extra screens registers the receivers of all six
		// components named below.
		login();
		open(LoginActivity.class, new Intent());
		new NrtcWorkerDao(app).add(new NrtcWorker("我", PHONE, "g1", PHONE));
		open(NrtcGroupDetails.class, new Intent().putExtra("groupId", "g1"));
		int checked = 0;
		for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
			IntentFilter f = w.intentFilter;
			// Only receivers on the four app channels are checked, and all others are skipped.
			if (f.hasAction(NetBroadCastUtil.ACTION_FROM_SERVICE) || f.hasAction(NetBroadCastUtil.ACTION_NET_UTIL)
					|| f.hasAction(NetBroadCastUtil.ACTION_NRTC_UTIL) || f.hasAction(NetBroadCastUtil.ACTION_LOCATION_UTIL)) {
				// Masking with RECEIVER_NOT_EXPORTED isolates that one flag; the receiver's class
				// name labels any failure.
				assertEquals(w.broadcastReceiver.getClass().getName(), Context.RECEIVER_NOT_EXPORTED,
						w.flags & Context.RECEIVER_NOT_EXPORTED);
				checked++;
			}
		}
		// MainService, LocationService, CloudService, MainActivity, LoginActivity, NrtcGroupDetails
		assertTrue(String.valueOf(checked), checked >= 6);

		// At SDK_INT 32, below Android 13, a fresh MainService is expected to register with the
		// signature permission instead of the flag.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 32);
		try {
			MainService old = Robolectric.buildService(MainService.class).create().get();
			// The last matching registration is the one the new service just made, since the
			// MainService from login is still registered too.
			ShadowApplication.Wrapper w = shadowOf(app).getRegisteredReceivers().stream()
					.filter(r -> r.broadcastReceiver.getClass().getEnclosingClass() == MainService.class)
					.reduce((first, last) -> last).get();
			assertEquals(Manifest.permission.RECEIVE_MSG, w.broadcastPermission);
			old.onDestroy();
		} finally {
			// The finally sets 35 back even when the check fails, so the lowered level does not
			// leak into later tests.
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
		}
	}
}
