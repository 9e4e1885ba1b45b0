/*
 * Checks two things the app reports outside its screens. The first is the status notification,
 * whose text turns to online after login and to offline when the server stops. The second is the
 * launcher badge broadcast, sent with count 1 when a mission arrives and count 0 once the mission
 * list is opened.
 */
package com.velnonia.mobilephoneclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.velnonia.mobilephoneclient.ui.MainActivity;
import com.velnonia.mobilephoneclient.ui.SplashActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class NotificationBadgeTest extends AppTestBase {

	/**
	 * A miscreate push in the server's reply format, carrying one mission with one worker.
	 */
	private static final String MISSION = "{\"msgId\":\"miscreate\",\"success\":true,\"result\":{\"mission\":"
			+ "{\"missionId\":\"m1\",\"title\":\"巡查\",\"content\":\"东门巡查\",\"createTime\":\"2024-05-01 09:00:00\","
			+ "\"type\":2,\"workers\":[{\"name\":\"张三\",\"isLeader\":2}]}}}";

	@Test
	public void onlineOfflineNotificationAndLauncherBadge() throws Exception {
		MainActivity main = login();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor("online", () -> "在线".equals(statusText(nm)));

		// 新任务：角标为1
		assertTrue(dispatch.push(PHONE, MISSION));
		waitFor("badge", () -> !badges().isEmpty());
		List<Intent> badges = badges();
		assertEquals(1, badges.get(0).getIntExtra("badge_count", -1));
		assertEquals(app.getPackageName(), badges.get(0).getStringExtra("badge_count_package_name"));
		assertEquals(SplashActivity.class.getName(), badges.get(0).getStringExtra("badge_count_class_name"));

		// 打开任务列表：角标清零
		main.findViewById(R.id.bn_first_1).performClick();
		openNext(main);
		badges = badges();
		// Opening the list adds a second broadcast rather than replacing the first.
		assertEquals(2, badges.size());
		assertEquals(0, badges.get(1).getIntExtra("badge_count", -1));

		// 服务器断开：离线
		dispatch.stop(1000);
		waitFor("offline", () -> "离线".equals(statusText(nm)));
	}

	private static String statusText(NotificationManager nm) {
		// Returns null until a notification with this id has been posted, which waitFor treats as
		// not yet.
		Notification n = shadowOf(nm).getNotification(1121);
		return n == null ? null : n.extras.getString(Notification.EXTRA_TEXT);
	}

	private List<Intent> badges() {
		// Works on a copy of the recorded broadcasts, so broadcasts sent during filtering don't
		// disturb the stream; the order stays the order sent.
		return new ArrayList<>(shadowOf(app).getBroadcastIntents()).stream()
				.filter(i -> "android.intent.action.BADGE_COUNT_UPDATE".equals(i.getAction()))
				.collect(Collectors.toList());
	}
}
