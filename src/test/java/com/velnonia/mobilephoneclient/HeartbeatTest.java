/*
 * Drives the phone's heartbeat against the dispatch server through the test harness. After login
 * it waits for the first heartbreak message and for the service's last-heartbeat time to move. It
 * then checks that opening the heartbeat twice leaves a single timer, and that screen-on with a
 * recent heartbeat changes nothing. Finally, screen-on after a stale heartbeat must register again
 * and resync. lastHeartBreakTime reads the service's private field to see when a reply was
 * handled, and setLastHeartBreakTime ages it to force the reconnect path.
 */
package com.velnonia.mobilephoneclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.velnonia.mobilephoneclient.service.MainService;
import com.velnonia.mobilephoneclient.util.NetBroadCastUtil;
import com.velnonia.mobilephoneclient.util.NetConstantUtil;

import org.junit.Test;

import java.lang.reflect.Field;

public class HeartbeatTest extends AppTestBase {

	@Test
	public void heartbeatRepliesKeepTheLinkAndScreenOnWithoutThemLogsInAgain() throws Exception {
		// start is taken before login() so the 3 s check below measures from the start of the
		// login, not from its end.
		long start = System.currentTimeMillis();
		login();
		// loggedIn is taken after login returns, so the field reaching it means a heartbeat reply
		// updated it after login.
		long loggedIn = System.currentTimeMillis();
		MainService service = (MainService) services.get(MainService.class.getName());
		// 登录后3秒发出第一次心跳，回复更新上次心跳时间
		assertEquals(PHONE, received("heartbreak").getString("phone"));
		assertTrue(System.currentTimeMillis() - start >= 3000);
		waitFor("heartbeat reply", () -> lastHeartBreakTime(service) >= loggedIn);

		// 心跳再次开启（再次登录、亮屏时心跳已久）：旧的定时器停下，只留一个
		int beats = dispatch.getReceived("heartbreak").size();
		NetBroadCastUtil.sendBroadcastToService(app, NetConstantUtil.OPEN_HEART_BREAK);
		NetBroadCastUtil.sendBroadcastToService(app, NetConstantUtil.OPEN_HEART_BREAK);
		waitFor("heartbeat after 3 s", () -> dispatch.getReceived("heartbreak").size() > beats);
		pump(1000);
		// Two opens in a row, one more second pumped, and still exactly beats + 1 heartbeats: the
		// repeated opens did not leave extra timers firing alongside.
		assertEquals(beats + 1, dispatch.getReceived("heartbreak").size());

		// 亮屏时心跳正常：不重连
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		pump(300);
		// Only the login's register has reached the server, so screen-on with a fresh heartbeat
		// did not reconnect.
		assertEquals(1, dispatch.getReceived("register").size());

		// 90秒没有心跳后亮屏：断开重连，再同步任务和参数
		service.setLastHeartBreakTime(System.currentTimeMillis() - 91 * 1000);
		// Counts are taken before the broadcast so the wait below sees only the syncs sent by the
		// reconnect.
		int syncs = dispatch.getReceived("sync-miss").size();
		int params = dispatch.getReceived("sync-systemParam").size();
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		waitFor("second register", () -> dispatch.getReceived("register").size() == 2);
		assertEquals(PHONE, dispatch.getReceived("register").get(1).getString("phone"));
		waitFor("sync after reconnect", () -> dispatch.getReceived("sync-miss").size() > syncs
				&& dispatch.getReceived("sync-systemParam").size() > params);
		assertTrue(dispatch.isConnected(PHONE));
		assertFalse(((MyApplication) app).needReConnect);
	}

	private static long lastHeartBreakTime(MainService service) {
		try {
			Field f = MainService.class.getDeclaredField("lastHeartBreakTime");
			f.setAccessible(true);
			// A missing field or a refused access fails the test with an AssertionError rather
			// than an unchecked reflection exception.
			return f.getLong(service);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
