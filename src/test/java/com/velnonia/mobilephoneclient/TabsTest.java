/*
 * Exercises the contacts, statistics and mine tabs of the main screen after login. Contacts are
 * fed through dispatch before login and read back from the list adapter's SortModel items.
 * Statistics come from a queued mission plus rows added through the DAOs. The mine tab is walked
 * through its status, about, settings and version-check entries.
 */
package com.velnonia.mobilephoneclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.velnonia.mobilephoneclient.db.dao.IncidentHistoryDao;
import com.velnonia.mobilephoneclient.db.dao.SentimentHistoryDao;
import com.velnonia.mobilephoneclient.domain.IncidentHistory;
import com.velnonia.mobilephoneclient.domain.SentimentHistory;
import com.velnonia.mobilephoneclient.ui.LaunchTaskActivity;
import com.velnonia.mobilephoneclient.ui.MainActivity;
import com.velnonia.mobilephoneclient.ui.sortlistview.SideBar;
import com.velnonia.mobilephoneclient.ui.sortlistview.SortModel;
import com.velnonia.mobilephoneclient.util.PreferenceUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The contacts, statistics and mine tabs. */
public class TabsTest extends ScreenTestBase {

	private static View root(Activity a) {
		return a.getWindow().getDecorView();
	}

	/**
	 * The current time in the format the mission and history rows use.
	 */
	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/**
	 * Reads names from the adapter rather than from child views, so rows scrolled out of sight
	 * still count and the order is the adapter's.
	 */
	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((SortModel) list.getAdapter().getItem(i)).getName());
		}
		return names;
	}

	private static void touchLetter(SideBar bar, int index) {
		// Divides the bar into 27 equal slots and touches the middle of slot index. With a 540 px
		// bar, index 22 gives y = 540 × 22.5 / 27 = 450.
		float y = bar.getHeight() * (index + 0.5f) / 27;
		long t = SystemClock.uptimeMillis();
		// Down and up at the same point and time make a tap at x 5.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, y, 0));
	}

	@Test
	public void contactsSortedByPinyinSearchLetterBarAndCall() {
		dispatch.addContact("张三", "13900000004");
		dispatch.addContact("110值班室", "057100000110");
		dispatch.addContact("王五", "13800000003");
		dispatch.addContact("李四", "13900000002");
		dispatch.addContact("安然", "13700000001");
		// Twenty numbered posts plus the five named contacts make 25 entries, the count that
		// tv_count shows.
		for (int i = 1; i <= 20; i++) {
			dispatch.addContact(i + "号岗", "05710000" + (1000 + i));
		}
		MainActivity main = login();
		received("addressbook");
		main.findViewById(R.id.second).performClick();
		host();
		ListView list = main.findViewById(R.id.list);
		assertEquals("共25人", text(root(main), R.id.tv_count));
		// by the first letter of the pinyin, names that start with no letter last
		assertEquals(List.of("安然", "李四", "王五", "张三"), names(list).subList(0, 4));
		assertEquals("110值班室", names(list).get(4));

		// the letter bar scrolls to the first name of a letter
		touchLetter(main.findViewById(R.id.sidebar), 22);
		host();
		// Slot 22 brings the first name under its letter to the top, and that name is row 2 of the
		// sorted list.
		assertEquals(2, list.getFirstVisiblePosition());

		// search by pinyin, by a part of the name, by a part of the number
		type(main, R.id.et_search, "zh");
		assertEquals(List.of("张三"), names(list));
		type(main, R.id.et_search, "五");
		assertEquals(List.of("王五"), names(list));
		// The number search matches both contacts whose numbers contain 139.
		type(main, R.id.et_search, "139");
		assertEquals(List.of("李四", "张三"), names(list));

		// a call after confirming
		shadowOf(list).performItemClick(1);
		host();
		// The list is still filtered by 139, so row 1 is the second match, and the dialog names
		// that contact and number.
		assertEquals("要拨打 张三(13900000004)吗?", text(latestDialog().getWindow().getDecorView(), R.id.content));
		latestDialog().findViewById(R.id.btn_confirm).performClick();
		// The call starts only after btn_confirm, with a tel: URI built from the number.
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13900000004", call.getDataString());
	}

	@Test
	public void statisticsShowTotalsAndLastTimes() {
		// Queued before login, so the tab starts with one mission.
		dispatch.queueMission(PHONE, "{\"missionId\":\"m1\",\"title\":\"巡查\",\"content\":\"巡查\",\"createTime\":\""
				+ now() + "\",\"type\":2,\"workers\":[]}");
		MainActivity main = login();
		received("miscreate");
		IncidentHistoryDao incidents = new IncidentHistoryDao(app);
		// The tab is opened after these rows are added, so its counts include them.
		incidents.add(new IncidentHistory("i1", "积水", "积水", 2, "2024-05-01 08:00:00", "", PHONE));
		incidents.add(new IncidentHistory("i2", "塌陷", "塌陷", 1, "2024-06-01 09:30:00", "", PHONE));
		new SentimentHistoryDao(app).add(new SentimentHistory("s1", "停水", "停水", 1, 1, "2024-06-02 10:00:00", "", PHONE));

		main.findViewById(R.id.third).performClick();
		host();
		View v = root(main);
		assertEquals("1", text(v, R.id.frag3_ll1_tv3));
		assertEquals("2", text(v, R.id.frag3_ll2_tv3));
		// Shows the later of the two incident times, not the first one added.
		assertEquals("2024-06-01 09:30:00", text(v, R.id.frag3_ll2_tv4));
		assertEquals("1", text(v, R.id.frag3_ll3_tv3));
		assertEquals("2024-06-02 10:00:00", text(v, R.id.frag3_ll3_tv4));
		// There are no file rows, so the count is 0 and the last time is empty.
		assertEquals("0", text(v, R.id.frag3_ll4_tv3));
		assertEquals("", text(v, R.id.frag3_ll4_tv4));

		// a mission pushed while the tab is shown is counted at once
		dispatch.push(PHONE, "{\"msgId\":\"miscreate\",\"success\":true,\"result\":{\"mission\":{\"missionId\":\"m2\","
				+ "\"title\":\"清点\",\"content\":\"清点\",\"createTime\":\"" + now() + "\",\"type\":1,\"workers\":[]}}}");
		// Counted while the tab stays shown, with no need to reopen it.
		waitFor("mission count 2", () -> "2".equals(text(v, R.id.frag3_ll1_tv3)));

		main.findViewById(R.id.frag3_ll1).performClick();
		Intent missions = shadowOf(main).getNextStartedActivity();
		assertEquals(LaunchTaskActivity.class.getName(), missions.getComponent().getClassName());
		assertEquals(2, missions.getIntExtra("type", 0));
	}

	@Test
	public void mineTabStatusAboutAndImageQuality() {
		MainActivity main = login();
		main.findViewById(R.id.fourth).performClick();
		host();

		main.findViewById(R.id.frag4_ll_1).performClick();
		Activity status = openNext(main);
		assertEquals(PHONE, text(root(status), R.id.phone_number));
		assertEquals("V1.0", text(root(status), R.id.call_in));
		assertEquals(Build.MODEL, text(root(status), R.id.call_out));
		close(status);

		main.findViewById(R.id.frag4_ll_2).performClick();
		Activity about = openNext(main);
		assertEquals("关于我们", text(root(about), R.id.top_title));
		close(about);

		main.findViewById(R.id.frag4_ll_4).performClick();
		Activity settings = openNext(main);
		settings.findViewById(R.id.ll_2).performClick();
		AlertDialog quality = ShadowAlertDialog.getLatestAlertDialog();
		// No quality is stored yet, so the first item is checked.
		assertEquals(0, quality.getListView().getCheckedItemPosition());
		shadowOf(quality).clickOnItem(2);
		// Item 2 is stored as 3, the position plus one; reopening the dialog maps it back to
		// position 2.
		assertEquals(3, PreferenceUtils.getPrefInt(app, "imageSize", 0));
		settings.findViewById(R.id.ll_2).performClick();
		assertEquals(2, ShadowAlertDialog.getLatestAlertDialog().getListView().getCheckedItemPosition());
	}

	@Test
	public void checkForNewVersionThenDownloadAndInstall() throws Exception {
		MainActivity main = login();
		received("appversion-sync");
		main.findViewById(R.id.fourth).performClick();
		host();
		// Clears earlier toasts so waitToast cannot match one shown before this tap.
		ShadowToast.reset();
		main.findViewById(R.id.frag4_ll_3).performClick();
		waitToast("已经是最新版本");

		// Offers a newer package under the key that files.put returns.
		dispatch.setAppVersion(files.put("client-2.0.apk", new byte[] { 'P', 'K', 3, 4 }));
		main.findViewById(R.id.frag4_ll_3).performClick();
		waitFor("new version dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "有新版本,是否更新?".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The main screen finishing is the sign that the download is done and the installer has
		// been started.
		waitFor("install", main::isFinishing);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The install intent points at the downloaded .apk file.
		assertTrue(install.getData().getPath().endsWith(".apk"));
	}
}
