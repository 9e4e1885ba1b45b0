/*
 * Pushes three server messages to a logged-in phone and checks each reaction. barrierAlarm starts
 * the warning sound and error shows its errorMsg as a toast. workerOffline logs the worker out:
 * both services stop, the login flag is cleared in memory and in preferences, and the main screen
 * finishes.
 */
package com.velnonia.mobilephoneclient;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velnonia.mobilephoneclient.service.LocationService;
import com.velnonia.mobilephoneclient.service.MainService;
import com.velnonia.mobilephoneclient.ui.MainActivity;
import com.velnonia.mobilephoneclient.util.PreferenceUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PushesTest extends AppTestBase {

	@Test
	public void barrierAlarmSoundsErrorIsShownWorkerOfflineEndsTheApp() {
		// 手机上的提示音都能播放
		List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<>();
		// Every source reports a 1000 ms duration and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// Players are created off the test thread, so a copy-on-write list lets waitFor stream it
		// while it is being added to.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		MainActivity main = login();
		// Waits for the phone's reply to the control sync at login before anything is pushed.
		received("sync-control");

		assertTrue(dispatch.push(PHONE, "{\"msgId\":\"barrierAlarm\",\"success\":true}"));
		waitFor("warning sound", () -> players.stream().anyMatch(p -> p.getSourceResId() == R.raw.warning
				&& p.getState() == ShadowMediaPlayer.State.STARTED));

		assertTrue(dispatch.push(PHONE, "{\"msgId\":\"error\",\"success\":false,\"errorMsg\":\"账号已在别处登录\"}"));
		waitFor("error shown", () -> "账号已在别处登录".equals(ShadowToast.getTextOfLatestToast()));

		assertTrue(dispatch.push(PHONE, "{\"msgId\":\"workerOffline\",\"success\":true}"));
		// onTerminate 最后的 System.exit 在 WebSocket 线程上成为 SecurityException
		waitFor("exit", () -> ShadowLog.getLogsForTag("mobilephoneclient").stream()
				.anyMatch(l -> l.msg.startsWith("error !!!") && l.msg.contains("SecurityException")));
		// Once the worker is offline, neither service is still registered.
		assertFalse(services.containsKey(MainService.class.getName()));
		assertFalse(services.containsKey(LocationService.class.getName()));
		assertFalse(MyApplication.isLogin);
		assertFalse(PreferenceUtils.getPrefBoolean(app, "isLogin", true));
		assertTrue(main.isFinishing());
	}
}
