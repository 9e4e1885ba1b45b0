/*
 * Covers how the phone takes missions, control settings and address book entries from the server:
 * in the sync at login, from a later push, and from the Settings screen. The server side is primed
 * through dispatch before login. The test then reads the phone's replies by msgId and checks the
 * DAOs, preferences, location requests and screens they changed. mission builds a mission body
 * stamped now, today gives the weekday for the control window, book lists the stored address book,
 * and receivedNth reads a later reply of the same kind.
 */
package com.velnonia.mobilephoneclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;

import com.alibaba.fastjson.JSONObject;
import com.velnonia.mobilephoneclient.db.dao.LaunchTaskDao;
import com.velnonia.mobilephoneclient.db.dao.WhiteBookDao;
import com.velnonia.mobilephoneclient.domain.WhitePhoneNumber;
import com.velnonia.mobilephoneclient.ui.MainActivity;
import com.velnonia.mobilephoneclient.ui.SettingActivity;
import com.velnonia.mobilephoneclient.util.CxUtil;
import com.velnonia.mobilephoneclient.util.PreferenceUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowLocationManager;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Mission sync, parameter sync and the pushes that change control settings and the address book. */
public class SyncTest extends ScreenTestBase {

	/**
	 * A mission body stamped at the current second, so it counts as made today.
	 */
	private static String mission(String id, String title) {
		return "{\"missionId\":\"" + id + "\",\"title\":\"" + title + "\",\"content\":\"沿河巡查\",\"createTime\":\""
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())
				+ "\",\"type\":2,\"workers\":[{\"name\":\"张三\",\"isLeader\":2}]}";
	}

	private static String today() {
		// The ISO weekday number as text, from 1 for Monday to 7 for Sunday. Used as the control
		// week, so the window includes whatever day the test runs on.
		return String.valueOf(LocalDate.now().getDayOfWeek().getValue());
	}

	private List<String> book() {
		List<String> names = new ArrayList<String>();
		for (WhitePhoneNumber n : new WhiteBookDao(app).getAll()) {
			// One string per entry, name and number joined by a space, so the whole book compares
			// in one assertion.
			names.add(n.getName() + " " + n.getNumber());
		}
		return names;
	}

	/** Waits for the n-th message with this msgId. */
	private JSONObject receivedNth(String msgId, int n) {
		// n counts from 1; waits until at least n replies have arrived and returns the one at
		// index n - 1.
		waitFor(n + " x " + msgId, () -> dispatch.getReceived(msgId).size() >= n);
		return dispatch.getReceived(msgId).get(n - 1);
	}

	@Test
	public void missionSyncAtLoginAndFromSettings() {
		// Queued before login so that the login sync delivers it.
		dispatch.queueMission(PHONE, mission("m1", "巡查河道"));
		MainActivity main = login();
		LaunchTaskDao dao = new LaunchTaskDao(app);
		assertEquals("m1", received("miscreate").getJSONObject("content").getString("missionId"));
		assertEquals("巡查河道", dao.get("m1").getM_title());

		// m1 was completed and m2 created while the phone was away; the worker syncs from Settings
		dispatch.queueMissionComplete(PHONE, "m1");
		dispatch.queueMission(PHONE, mission("m2", "清点物资"));
		main.findViewById(R.id.fourth).performClick();
		host();
		// Settings is reached from the fourth tab, and its ll_1 starts a mission sync.
		main.findViewById(R.id.frag4_ll_4).performClick();
		SettingActivity settings = (SettingActivity) openNext(main);
		settings.findViewById(R.id.ll_1).performClick();
		waitToast("同步任务成功");
		assertEquals("m1", received("miscomplete").getJSONObject("content").getString("missionId"));
		// The second miscreate reply is for m2; the first was m1's at login.
		assertEquals("m2", receivedNth("miscreate", 2).getJSONObject("content").getString("missionId"));
		// One sync-miss and one sync-systemParam went out at login and another of each from
		// Settings, so 2 each.
		assertEquals(2, dispatch.getReceived("sync-miss").size());
		assertEquals(2, dispatch.getReceived("sync-systemParam").size());
		// The completion delivered by the sync removed m1.
		assertNull(dao.get("m1"));
		assertEquals("清点物资", dao.get("m2").getM_title());
	}

	@Test
	public void parameterSyncStoresControlAndAddressBook() {
		// The control window runs from 00:00 to 23:59 on today's weekday.
		dispatch.setControl("00:00", "23:59", today());
		dispatch.setControlItem("dw_dwpl", 120);
		dispatch.setControlItem("dwjd", 1);
		dispatch.setControlItem("gbtsy", 0);
		dispatch.addContact("张三", "13900000001");
		MainActivity main = login();
		for (String ack : new String[] { "sync-control", "addressbook", "whiteList" }) {
			// Each reply carries state "2"; the msgId is the failure message, so a failure names
			// the reply.
			assertEquals(ack, "2", received(ack).getJSONObject("content").getString("state"));
		}
		assertEquals(List.of("张三 13900000001"), book());
		assertTrue(CxUtil.checkIsControl(app));

		// the phone's status screen shows the items the server set
		main.findViewById(R.id.fourth).performClick();
		host();
		main.findViewById(R.id.frag4_ll_1).performClick();
		android.app.Activity status = openNext(main);
		// dw_dwpl 120 is shown as 2分钟, since 120 seconds is 2 minutes.
		assertEquals("2分钟", text(status.getWindow().getDecorView(), R.id.sms_in));
		assertEquals("GPS定位", text(status.getWindow().getDecorView(), R.id.sms_out));
		assertEquals("关闭", text(status.getWindow().getDecorView(), R.id.alarm_voice));
	}

	@Test
	public void pushesChangeControlItemsAndReplaceAddressBook() {
		dispatch.addContact("张三", "13900000001");
		MainActivity main = login();
		received("whiteList");
		// Login sent one sync-control reply, so the reply to the push below is the second.
		assertEquals(1, dispatch.getReceived("sync-control").size());

		// the location interval is capped at one day
		dispatch.push(PHONE, "{\"msgId\":\"sync-control\",\"success\":true,\"result\":{\"phoneControl\":"
				+ "{\"startTime\":\"08:00\",\"endTime\":\"18:00\",\"week\":\"1,2,3,4,5\",\"items\":["
				+ "{\"key\":\"dw_dwpl\",\"value\":100000},{\"key\":\"dwjd\",\"value\":3},{\"key\":\"gbtsy\",\"value\":1}]}}}");
		assertEquals("2", receivedNth("sync-control", 2).getJSONObject("content").getString("state"));
		// The pushed 100000 is stored as 86400, the number of seconds in one day.
		assertEquals(86400, PreferenceUtils.getPrefInt(app, "dw_dwpl", 0));
		// dwjd and gbtsy are stored under other keys, dw_model and isAlarmVoiceOpen.
		assertEquals(3, PreferenceUtils.getPrefInt(app, "dw_model", 0));
		assertEquals(1, PreferenceUtils.getPrefInt(app, "isAlarmVoiceOpen", 0));
		assertEquals("1,2,3,4,5", PreferenceUtils.getPrefString(app, "ctrl_week", ""));
		// the location service now asks for GPS and network fixes once a day
		ShadowLocationManager location = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		// Expects one request per provider, each at 86400 × 1000 = 86400000 ms. waitFor retries
		// because the requests are renewed after the push has been handled.
		waitFor("new location interval", () -> {
			List<ShadowLocationManager.RoboLocationRequest> gps = location.getLegacyLocationRequests(LocationManager.GPS_PROVIDER);
			List<ShadowLocationManager.RoboLocationRequest> net = location.getLegacyLocationRequests(LocationManager.NETWORK_PROVIDER);
			return gps.size() == 1 && gps.get(0).getIntervalMillis() == 86400000L
					&& net.size() == 1 && net.get(0).getIntervalMillis() == 86400000L;
		});

		// a pushed address book replaces the whole book, also on the contacts tab shown
		main.findViewById(R.id.second).performClick();
		host();
		// One contact so far, from the login sync.
		assertEquals("共1人", text(main.getWindow().getDecorView(), R.id.tv_count));
		dispatch.push(PHONE, "{\"msgId\":\"addressbook\",\"success\":true,\"result\":{\"phoneBooks\":["
				+ "{\"name\":\"李四\",\"phone\":\"13900000002\"},{\"name\":\"王五\",\"phone\":\"13900000003\"}]}}");
		// Waits for the phone's reply before reading the stored book.
		receivedNth("addressbook", 2);
		// Only the two pushed entries remain; the entry from login is gone.
		assertEquals(List.of("李四 13900000002", "王五 13900000003"), book());
		// The tab that is already shown updates its count without being reopened.
		waitFor("contacts tab refreshed", () -> "共2人".equals(text(main.getWindow().getDecorView(), R.id.tv_count)));

		dispatch.push(PHONE, "{\"msgId\":\"whiteList\",\"success\":true}");
		assertEquals("2", receivedNth("whiteList", 2).getJSONObject("content").getString("state"));
	}
}
