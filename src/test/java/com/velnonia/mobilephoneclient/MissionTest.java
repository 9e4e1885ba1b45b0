/*
 * Drives mission handling end to end on a logged-in phone. The server side pushes mission create,
 * message and complete messages, and the test checks what the app stores through its DAOs, the
 * replies it sends back, the attachments it fetches by key, and what its screens show. Each test
 * starts from login(). A push is usually followed by received() for the phone's matching reply
 * before the test relies on the push being handled. Downloads and list loading happen off the test
 * thread, so they are awaited with waitFor rather than asserted at once.
 */
package com.velnonia.mobilephoneclient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velnonia.mobilephoneclient.db.dao.FileHistoryDao;
import com.velnonia.mobilephoneclient.db.dao.IncidentHistoryDao;
import com.velnonia.mobilephoneclient.db.dao.LaunchTaskDao;
import com.velnonia.mobilephoneclient.db.dao.SentimentHistoryDao;
import com.velnonia.mobilephoneclient.db.dao.TalkTaskDao;
import com.velnonia.mobilephoneclient.domain.ChatMsg;
import com.velnonia.mobilephoneclient.domain.FileHistory;
import com.velnonia.mobilephoneclient.domain.IncidentHistory;
import com.velnonia.mobilephoneclient.domain.LaunchTaskInfo;
import com.velnonia.mobilephoneclient.domain.SentimentHistory;
import com.velnonia.mobilephoneclient.ui.FragmentPage1;
import com.velnonia.mobilephoneclient.ui.LaunchTaskDetailActivity;
import com.velnonia.mobilephoneclient.ui.MainActivity;
import com.velnonia.mobilephoneclient.ui.MoreMembersActivity;
import com.velnonia.mobilephoneclient.util.PreferenceUtils;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MissionTest extends JobTestBase {

	@Test
	public void newMissionIsStoredAcknowledgedAndItsAttachmentDownloaded() throws Exception {
		MainActivity main = login();
		// The home tab is the fragment in id_content; its bn1 badge and tv1 count are read
		// directly as fields.
		FragmentPage1 home = (FragmentPage1) main.getSupportFragmentManager().findFragmentById(R.id.id_content);
		// No badge before any mission arrives, so the later assertion shows that the push set it.
		assertFalse(showsBadge(home.bn1));
		byte[] data = "map of the area".getBytes(StandardCharsets.UTF_8);
		// The key that files.put returns is what the mission names as its attachment, and the
		// phone is expected to fetch these exact bytes by it.
		String key = files.put("area.pdf", data);
		// Arguments are id, title, content, creation time, type, attachment key and workers; the
		// star-prefixed worker is the one the detail screen later shows as leader.
		pushToPhone(miscreate("m1", "Patrol", "Check the north gate", now(0), 1, key, "*Li", "Wang"));

		// The phone's reply to miscreate carries the mission id in its content.
		assertEquals("m1", received("miscreate").getJSONObject("content").getString("missionId"));
		LaunchTaskDao dao = new LaunchTaskDao(app);
		// The download ends after the row is stored, so the test waits until the stored attachment
		// path names an existing file.
		waitFor("attachment", () -> new File(dao.get("m1").getM_attach()).isFile());
		LaunchTaskInfo info = dao.get("m1");
		assertEquals("Check the north gate", info.getM_content());
		// The local copy keeps the .pdf extension and must match the pushed bytes exactly.
		assertTrue(info.getM_attach().endsWith(".pdf"));
		assertArrayEquals(data, Files.readAllBytes(new File(info.getM_attach()).toPath()));
		assertTrue(showsBadge(home.bn1));
		// tv1 counts missions, one after this push.
		assertEquals("1", home.tv1.getText().toString());
	}

	@Test
	public void missionListTodayAllRefreshAndDetail() throws Exception {
		MainActivity main = login();
		String key = files.put("route.jpg", new byte[] { 1, 2, 3 });
		// Twenty-five workers: the leader first, then Worker01 to Worker24, numbered with two
		// digits. The detail screen should count 24 members, 25 minus the leader.
		String[] workers = new String[25];
		workers[0] = "*Li";
		for (int i = 1; i < workers.length; i++) {
			workers[i] = String.format("Worker%02d", i);
		}
		pushToPhone(miscreate("m1", "Patrol", "Check the north gate", now(0), 1, key, workers));
		// Created one day (86400000 ms) earlier, so m0 belongs in the list of all missions but not
		// in today's list.
		pushToPhone(miscreate("m0", "Old task", "Yesterday's work", now(-86400000L), 2, "", "*Zhao"));
		// A chat message on m1 that the detail screen must show later.
		pushToPhone(mispublish("m1", "t1", "Gate is locked", ""));
		received("mispublish");
		LaunchTaskDao dao = new LaunchTaskDao(app);
		// Waiting for the download here lets the later view intent point at a real file.
		waitFor("attachment", () -> new File(dao.get("m1").getM_attach()).isFile());

		main.findViewById(R.id.ll_1).performClick();
		Activity today = openNext(main);
		// Only m1 was created today, so exactly one row is expected.
		waitFor("today's list", () -> rowTitles(today).size() == 1);
		assertEquals("今日任务", text(today.getWindow().getDecorView(), R.id.top_title));
		assertEquals("Patrol", rowTitles(today).get(0));

		main.findViewById(R.id.bn_first_1).performClick();
		Activity all = openNext(main);
		waitFor("all missions", () -> rowTitles(all).size() == 2);
		assertEquals("任务信息", text(all.getWindow().getDecorView(), R.id.top_title));
		// Newest first: Patrol, created now, comes before Old task, created a day earlier.
		assertEquals(Arrays.asList("Patrol", "Old task"), rowTitles(all));

		// stored without telling the list (as a sync would); a pull shows it
		dao.add(new LaunchTaskInfo("m2", "Night watch", now(-1000), 0, "", "Stay at the gate", "", "", 2, "1", "[]", PHONE));
		View list = all.findViewById(R.id.lv_task_manager);
		int[] at = new int[2];
		list.getLocationOnScreen(at);
		float x = at[0] + list.getWidth() / 2f;
		// Drags along the list's centre line from 5 px below its top to 5 px above its bottom, a
		// pull-down that should make the list reload. For example, a list at y 200 that is 600 px
		// tall is dragged from 205 to 795.
		swipe(all, x, at[1] + 5, x, at[1] + list.getHeight() - 5);
		// The row stored behind the list's back shows up only after the pull, making three rows.
		waitFor("refreshed list", () -> rowTitles(all).size() == 3);
		assertTrue(rowTitles(all).contains("Night watch"));

		Activity detail = openMission(all, "Patrol");
		assertTrue(detail instanceof LaunchTaskDetailActivity);
		View screen = detail.getWindow().getDecorView();
		// The chat loads after the detail text, so the test waits for the earlier message to
		// appear.
		waitFor("chat", () -> texts(screen.findViewById(R.id.list)).contains("Gate is locked"));
		assertEquals("Check the north gate", text(screen, R.id.tv_mission_content));
		// Type 1 from miscreate is shown with this label.
		assertEquals("紧急任务", text(screen, R.id.tv_launchtask_type));
		// The leader is shown without the star that marked it in the worker list.
		assertEquals("Li", text(screen, R.id.tv_teamleader));
		// The count of 24 is 25 workers minus the leader.
		assertEquals("(24)", text(screen, R.id.member_num));
		assertTrue(texts(screen.findViewById(R.id.members_info)).contains("Worker01"));

		detail.findViewById(R.id.member_num).performClick();
		Activity more = openNext(detail);
		assertTrue(more instanceof MoreMembersActivity);
		List<String> shown = texts(more.getWindow().getDecorView());
		// The full list holds every member from Worker01 to Worker24 but leaves out the leader;
		// the failure message prints everything that was shown.
		assertTrue(shown.toString(), shown.contains("Worker01") && shown.contains("Worker24") && !shown.contains("Li"));

		detail.findViewById(R.id.attach_text).performClick();
		// The attachment link starts ACTION_VIEW on the downloaded file's URI, not on the server
		// key.
		Intent view = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(new File(dao.get("m1").getM_attach())), view.getData());
	}

	@Test
	public void missionChatSendsTextAndAHeldVoiceClip() {
		MainActivity main = login();
		pushToPhone(miscreate("m1", "Patrol", "Check the north gate", now(0), 2, "", "*Li", "Wang"));
		received("miscreate");
		Activity detail = openMission(openList(main), "Patrol");
		View screen = detail.getWindow().getDecorView();

		// The toggle is pressed before bn_voice is held below.
		detail.findViewById(R.id.bn_toggle).performClick();
		host();
		View voice = detail.findViewById(R.id.bn_voice);
		int[] at = new int[2];
		voice.getLocationOnScreen(at);
		// Touch events dispatched to the activity use screen coordinates, so the button's centre
		// is taken from its location on screen.
		float x = at[0] + voice.getWidth() / 2f, y = at[1] + voice.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// Presses at t and releases at t + 1500 at the same point, with pump(1500) in between, so
		// the hold lasts 1.5 s of app time.
		detail.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		pump(1500);
		detail.dispatchTouchEvent(MotionEvent.obtain(t, t + 1500, MotionEvent.ACTION_UP, x, y, 0));
		// Releasing sends a remistalk message whose content names the mission and the key of the
		// uploaded clip.
		JSONObject clip = received("remistalk").getJSONObject("content");
		assertEquals("m1", clip.getString("missionId"));
		File uploaded = files.get(clip.getString("fileKey"));
		assertNotNull(uploaded);
		// The uploaded clip must be a non-empty .mp3.
		assertTrue(uploaded.getName().endsWith(".mp3") && uploaded.length() > 0);
		// Typing starts only after the upload dialog has closed.
		waitFor("upload dialog closed", () -> !latestDialog().isShowing());

		((TextView) detail.findViewById(R.id.MessageText)).setText("On my way");
		detail.findViewById(R.id.MessageButton).performClick();
		// The second remistalk message, because the first one was the voice clip.
		JSONObject text = received("remistalk", 2).getJSONObject("content");
		assertEquals("On my way", text.getString("content"));
		assertEquals("m1", text.getString("missionId"));
		waitFor("sent text in the chat", () -> texts(screen.findViewById(R.id.list)).contains("On my way"));
	}

	@Test
	public void missionMessageIsStoredMarkedUnreadAcknowledgedAndItsAttachmentDownloaded() throws Exception {
		MainActivity main = login();
		pushToPhone(miscreate("m1", "Patrol", "Check the north gate", now(0), 2, "", "*Li", "Wang"));
		received("miscreate");
		// A 40 by 30 solid blue bitmap, encoded as PNG, is pushed as the message's photo.
		Bitmap image = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		image.eraseColor(Color.BLUE);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.PNG, 100, png);
		byte[] photo = png.toByteArray();
		String key = files.put("gate.png", photo);
		pushToPhone(mispublish("m1", "t1", "Gate is locked", key));

		// The phone's reply names the message by its talkId.
		assertEquals("t1", received("mispublish").getJSONObject("content").getString("talkId"));
		TalkTaskDao talk = new TalkTaskDao(app);
		// The row is stored before its photo is fetched, so the wait needs both one row and a
		// local path that is set.
		waitFor("attachment", () -> talk.getAll("m1").size() == 1 && talk.getAll("m1").get(0).getT_realpath() != null);
		ChatMsg msg = talk.getAll("m1").get(0);
		assertEquals("Gate is locked", msg.getT_msg());
		assertTrue(msg.getT_realpath().endsWith(".png"));
		assertArrayEquals(photo, Files.readAllBytes(new File(msg.getT_realpath()).toPath()));

		Activity list = openList(main);
		ListView rows = ((PullToRefreshListView) list.findViewById(R.id.lv_task_manager)).getRefreshableView();
		// Child 0 of the list is its header, so child 1 is the only mission row; its iv badge
		// marks the unread message.
		assertTrue(showsBadge(rows.getChildAt(1).findViewById(R.id.iv)));

		// the chat shows the photo's thumbnail in place of the text
		Activity detail = openMission(list, "Patrol");
		ListView chat = detail.findViewById(R.id.list);
		waitFor("chat row", () -> chat.getChildCount() == 1);
		ImageView thumbnail = chat.getChildAt(0).findViewById(R.id.messagedetail_row_p);
		assertTrue(thumbnail.isShown());
		// The source is 40 px wide but the chat shows it 50 px wide, so this checks the app's
		// thumbnail rather than the pushed bitmap.
		assertEquals(50, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void completedMissionIsRemovedWithItsMessagesAndAcknowledged() {
		MainActivity main = login();
		pushToPhone(miscreate("m1", "Patrol", "Check the north gate", now(0), 2, "", "*Li", "Wang"));
		pushToPhone(mispublish("m1", "t1", "Gate is locked", ""));
		received("mispublish");
		FragmentPage1 home = (FragmentPage1) main.getSupportFragmentManager().findFragmentById(R.id.id_content);
		// The unread message alone puts the badge on the home shortcut.
		assertTrue(showsBadge(home.bn1));

		// Completion must remove the mission row and its chat messages, and take its count off the
		// home tab.
		pushToPhone(miscomplete("m1"));
		assertEquals("m1", received("miscomplete").getJSONObject("content").getString("missionId"));
		waitFor("badge cleared", () -> !showsBadge(home.bn1));
		assertNull(new LaunchTaskDao(app).get("m1"));
		assertTrue(new TalkTaskDao(app).getAll("m1").isEmpty());
		assertEquals("0", home.tv1.getText().toString());
	}

	@Test
	public void statusBitsMarkNewMissionsAndUnreadMessages() {
		MainActivity main = login();
		FragmentPage1 home = (FragmentPage1) main.getSupportFragmentManager().findFragmentById(R.id.id_content);
		LaunchTaskDao dao = new LaunchTaskDao(app);
		pushToPhone(miscreate("m1", "Patrol", "Check the north gate", now(0), 2, "", "*Li", "Wang"));
		received("miscreate");
		waitFor("new mission", () -> dao.get("m1") != null);
		// A newly created mission has status 0x100.
		assertEquals(0x100, dao.get("m1").getM_status());
		pushToPhone(mispublish("m1", "t1", "Gate is locked", ""));
		pushToPhone(mispublish("m1", "t2", "Key is at the desk", ""));
		received("mispublish", 2);
		// Each unread message adds one, so two messages take 0x100 to 0x102.
		waitFor("two unread", () -> dao.get("m1").getM_status() == 0x102);

		// the list marks the mission seen and keeps its unread count
		Activity list = openList(main);
		// Opening the list clears 0x100 but keeps the unread count, turning 0x102 into 0x002.
		assertEquals(0x002, dao.get("m1").getM_status());
		// The list also resets the newmission preference to 0.
		assertEquals(0, PreferenceUtils.getPrefInt(app, "newmission", -1));
		back(list, main);
		assertTrue("unread messages still show on the home tab", showsBadge(home.bn1));

		// reading the mission clears its unread count
		list = openList(main);
		Activity detail = openMission(list, "Patrol");
		// Opening the detail screen zeroes the low byte, the unread count.
		assertEquals(0, dao.get("m1").getM_status() & 0xff);
		back(detail, list);
		back(list, main);
		// With both parts cleared the status is 0 and the home badge is gone.
		assertEquals(0, dao.get("m1").getM_status());
		assertFalse(showsBadge(home.bn1));
	}

	@Test
	public void todayCountsTakeOnlyTodaysRowsOfThePhone() {
		// The phone number is stored before the rows are added and before login.
		PreferenceUtils.setPrefString(app, "phonenum", PHONE);
		String today = now(0), yesterday = now(-86400000L);
		// Three rows per table: a made today on PHONE, b made yesterday on PHONE, and c made today
		// on another phone.
		for (String[] row : new String[][] { { "a", today, PHONE }, { "b", yesterday, PHONE }, { "c", today, "13900139000" } }) {
			new LaunchTaskDao(app).add(new LaunchTaskInfo(row[0], "t", row[1], 0, "", "c", "", "", 2, "1", "[]", row[2]));
			new IncidentHistoryDao(app).add(new IncidentHistory(row[0], "t", "c", 1, row[1], "", row[2]));
			new SentimentHistoryDao(app).add(new SentimentHistory(row[0], "t", "c", 1, 1, row[1], "", row[2]));
			new FileHistoryDao(app).add(new FileHistory(row[0], "c", row[1], "", row[2]));
		}
		MainActivity main = login();
		View home = main.findViewById(R.id.id_content);
		// Each home tile counts only row a, today's row for PHONE.
		assertEquals(Arrays.asList("1", "1", "1", "1"), Arrays.asList(text(home, R.id.ll_1_tv_1),
				text(home, R.id.ll_2_tv_1), text(home, R.id.ll_3_tv_1), text(home, R.id.ll_4_tv_1)));
		// getTotal counts the phone's rows on any day, a and b, so 2 per table; c is left out.
		assertEquals(2, new LaunchTaskDao(app).getTotal());
		assertEquals(2, new IncidentHistoryDao(app).getTotal());
		assertEquals(2, new SentimentHistoryDao(app).getTotal());
		assertEquals(2, new FileHistoryDao(app).getTotal());
	}

	/** Opens the list of all missions from the home tab's shortcut. */
	private Activity openList(MainActivity main) {
		main.findViewById(R.id.bn_first_1).performClick();
		Activity list = openNext(main);
		// Waits for at least one row, so a caller never taps a list that is still loading.
		waitFor("mission list", () -> !rowTitles(list).isEmpty());
		return list;
	}

	/** Taps the mission with that title in the list and returns its detail screen. */
	private Activity openMission(Activity list, String title) {
		ListView rows = ((PullToRefreshListView) list.findViewById(R.id.lv_task_manager)).getRefreshableView();
		int row = rowTitles(list).indexOf(title) + 1; // the list's header comes first
		rows.performItemClick(rows.getChildAt(row), row, 0);
		Activity detail = openNext(list);
		// The detail screen counts as loaded once tv_createtime has text.
		waitFor("mission detail", () -> !text(detail.getWindow().getDecorView(), R.id.tv_createtime).isEmpty());
		return detail;
	}

	/**
	 * Collects tv_title from each row the list view has laid out, in screen order, and skips rows
	 * without one, such as the header. A list that is not visible gives an empty result, which
	 * openList's wait treats as not loaded yet. Only rows that exist as views are seen, so the
	 * result covers what is laid out, not the whole adapter.
	 */
	private static List<String> rowTitles(Activity a) {
		List<String> titles = new ArrayList<>();
		View list = a.findViewById(R.id.lv_task_manager);
		if (list.getVisibility() != View.VISIBLE) {
			return titles;
		}
		ListView rows = ((PullToRefreshListView) list).getRefreshableView();
		for (int i = 0; i < rows.getChildCount(); i++) {
			TextView t = rows.getChildAt(i).findViewById(R.id.tv_title);
			if (t != null) {
				titles.add(t.getText().toString());
			}
		}
		return titles;
	}
}
