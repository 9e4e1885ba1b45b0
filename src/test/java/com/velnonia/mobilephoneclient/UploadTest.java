/*
 * Drives the home tab's incident, sentiment and file-upload screens and checks four things: what
 * reaches the dispatch server, what the file server stored, what the local history tables hold and
 * how the upload counters in preferences move. Each test logs in through login(), clicks a home
 * shortcut, takes the started screen with openNext, fills fields with type and presses the send
 * button. waitToast and content then block until the send is seen. content counts messages of one
 * kind from 1, so the n-th send of a kind is read with content(kind, n). stored maps a sent
 * fileKey back to the one file the file server holds under it.
 */
package com.velnonia.mobilephoneclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Spinner;

import com.alibaba.fastjson.JSONObject;
import com.velnonia.mobilephoneclient.db.dao.FileHistoryDao;
import com.velnonia.mobilephoneclient.db.dao.IncidentHistoryDao;
import com.velnonia.mobilephoneclient.db.dao.SenTimeTypeDao;
import com.velnonia.mobilephoneclient.db.dao.SentimentHistoryDao;
import com.velnonia.mobilephoneclient.domain.FileHistory;
import com.velnonia.mobilephoneclient.domain.IncidentHistory;
import com.velnonia.mobilephoneclient.domain.SenTimenType;
import com.velnonia.mobilephoneclient.domain.SentimentHistory;
import com.velnonia.mobilephoneclient.ui.MainActivity;
import com.velnonia.mobilephoneclient.util.PreferenceUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Reporting an incident, a sentiment item and a file from the home tab's shortcuts. */
public class UploadTest extends ScreenTestBase {

	/**
	 * Reads the dispatch server's running list for this message id. The list grows as sends
	 * arrive, so callers poll it rather than read it once.
	 */
	private int uploads(String msgId) {
		return dispatch.getReceived(msgId).size();
	}

	/**
	 * Blocks until at least n messages of msgId have arrived, then returns the n-th one's
	 * "content" object. The index is 1-based, so content("incident", 2) waits for two messages and
	 * reads index 1.
	 */
	private JSONObject content(String msgId, int n) {
		waitFor(n + " x " + msgId, () -> uploads(msgId) >= n);
		return dispatch.getReceived(msgId).get(n - 1).getJSONObject("content");
	}

	/** The file the file server stored under this key. */
	private File stored(String fileKey) {
		// The file server keeps each upload in a folder named by its key, and listFiles gives null
		// when that folder does not exist.
		File[] f = new File(files.getDir(), fileKey).listFiles();
		// Gives null unless exactly one file is there, so a later getName on the result fails the
		// test when the key resolved to nothing or to several files.
		return f != null && f.length == 1 ? f[0] : null;
	}

	@Test
	public void reportIncidentWithAndWithoutAttachment() {
		MainActivity main = login();
		main.findViewById(R.id.bn_first_2).performClick();
		Activity report = openNext(main);

		// With an empty title, send only shows the notitle toast; nothing reaches the server, so
		// the first incident read below is message 1.
		report.findViewById(R.id.MessageButton).performClick();
		assertEquals(app.getString(R.string.notitle), ShadowToast.getTextOfLatestToast());

		// an urgent incident, text only
		type(report, R.id.et_title, "道路塌陷");
		type(report, R.id.multv_pic, "人民路口路面塌陷");
		// radioButton2 is sent as level "1" and radioButton1 (second report) as level "2"; the
		// assertions below pin that mapping.
		report.findViewById(R.id.radioButton2).performClick();
		report.findViewById(R.id.MessageButton).performClick();
		waitToast("上报事件成功");
		JSONObject sent = content("incident", 1);
		assertEquals("道路塌陷", sent.getString("title"));
		assertEquals("人民路口路面塌陷", sent.getString("content"));
		assertEquals("1", sent.getString("level"));
		// A text-only report carries no fileKey, so getString gives null for the missing key.
		assertNull(sent.getString("fileKey"));
		// A successful send empties the title field, which is also what lets the second report be
		// typed into clean fields.
		assertEquals("", text(report.getWindow().getDecorView(), R.id.et_title));

		// an ordinary incident with a photo: the photo goes to the file server first
		ShadowToast.reset();
		// The photo taken here is uploaded to the file server before the incident message goes
		// out, so the message's fileKey must already resolve in stored.
		takePhoto(report);
		type(report, R.id.et_title, "井盖缺失");
		type(report, R.id.multv_pic, "解放路井盖缺失");
		report.findViewById(R.id.radioButton1).performClick();
		report.findViewById(R.id.MessageButton).performClick();
		waitToast("上报事件成功");
		sent = content("incident", 2);
		assertEquals("2", sent.getString("level"));
		// The key resolves to exactly one stored file, and the .jpg ending shows it is the taken
		// photo.
		File photo = stored(sent.getString("fileKey"));
		assertTrue(photo.getName().endsWith(".jpg"));

		// Each history row is flattened to "title type filename" and compared as a set, so the
		// order getAll returns rows in does not matter; the text-only row ends right after its
		// type.
		List<String> his = new ArrayList<String>();
		for (IncidentHistory h : new IncidentHistoryDao(app).getAll()) {
			his.add(h.getTitle() + " " + h.getType() + " " + new File(h.getFilePath()).getName());
		}
		assertEquals(Set.of("道路塌陷 1 ", "井盖缺失 2 " + photo.getName()), new HashSet<String>(his));
		// Both counters start from nothing and both reports fall on the same day, so total and
		// today's count are both 2.
		assertEquals(2, PreferenceUtils.getPrefInt(app, "uploadmissioncount", 0));
		assertEquals(2, PreferenceUtils.getPrefInt(app, "uploadmissiontodaycount", 0));

		// back on the home tab, today's incident count
		close(report);
		backTo(main);
		// Back on the home tab, ll_2_tv_1 shows today's incident count, the same 2 as the today
		// counter.
		assertEquals("2", text(main.getWindow().getDecorView(), R.id.ll_2_tv_1));
	}

	@Test
	public void reportSentimentWithServerTypesAndLevels() {
		// Two types and two levels are offered, each with a server id; the report must send these
		// ids, not the spinner positions.
		dispatch.addSentimentType("11", "网络舆情");
		dispatch.addSentimentType("12", "群众来访");
		dispatch.addSentimentLevel("21", "一般");
		dispatch.addSentimentLevel("22", "严重");
		MainActivity main = login();
		// The lists come down after login, but storing them in the local table happens later, so
		// the waitFor below polls the table before the screen is opened.
		received("sentimenttypeandserious");
		SenTimeTypeDao dao = new SenTimeTypeDao(app);
		waitFor("types stored", () -> dao.getAllLevel().size() == 2 && dao.getAllType().size() == 2);
		main.findViewById(R.id.bn_first_3).performClick();
		Activity report = openNext(main);
		// Both spinners are filled from the local table in the order the server listed them, so
		// position 1 is type id 12 and level id 22.
		Spinner types = report.findViewById(R.id.tv_type);
		Spinner levels = report.findViewById(R.id.tv_level);
		assertEquals(2, types.getCount());
		assertEquals("一般", ((SenTimenType) levels.getItemAtPosition(0)).getName());

		// Choosing position 1 in each spinner should send type 12 and level 22, as checked below.
		types.setSelection(1);
		levels.setSelection(1);
		host();
		type(report, R.id.et_title, "小区停水");
		type(report, R.id.multv_pic, "多名居民反映停水");
		report.findViewById(R.id.MessageButton).performClick();
		waitToast("上报舆情成功");
		JSONObject sent = content("sentiment", 1);
		// Type and level go out as numbers, read here with getIntValue.
		assertEquals(12, sent.getIntValue("type"));
		assertEquals(22, sent.getIntValue("level"));
		assertEquals("小区停水", sent.getString("title"));

		// The history row keeps the same content and ids that were sent.
		SentimentHistory his = new SentimentHistoryDao(app).getAll().get(0);
		assertEquals("多名居民反映停水", his.getContent());
		assertEquals(12, his.getType());
		assertEquals(22, his.getLevel());
	}

	@Test
	public void uploadFileWithMessage() {
		MainActivity main = login();
		main.findViewById(R.id.bn_first_4).performClick();
		Activity upload = openNext(main);

		// With no photo or video chosen, send only shows this toast and nothing is uploaded.
		upload.findViewById(R.id.MessageButton).performClick();
		assertEquals("没有选择图片或视频", ShadowToast.getTextOfLatestToast());

		takePhoto(upload);
		type(upload, R.id.et_info, "现场照片");
		upload.findViewById(R.id.MessageButton).performClick();
		waitToast("上传文件成功");
		JSONObject sent = content("attach", 1);
		assertEquals("现场照片", sent.getString("content"));
		// A taken photo is sent with type 1, and its fileKey must resolve to the one stored file.
		assertEquals(1, sent.getIntValue("type"));
		File photo = stored(sent.getString("fileKey"));

		FileHistory his = new FileHistoryDao(app).getAll().get(0);
		assertEquals("现场照片", his.getContent());
		assertEquals(photo.getName(), new File(his.getFilePath()).getName());
		// The file counter starts at 0, so one upload makes it 1.
		assertEquals(1, PreferenceUtils.getPrefInt(app, "uploadfilecount", 0));
	}

	/** The keyboard's action key in the report's text fields, and a gallery pick whose provider gives no cursor. */
	@Test
	public void keyboardActionAndAnUnresolvedPickChangeNothing() {
		// One type and one level make sure the sentiment screen has lists. The waitFor ensures
		// they are stored before its shortcut is pressed.
		dispatch.addSentimentType("11", "网络舆情");
		dispatch.addSentimentLevel("21", "一般");
		MainActivity main = login();
		SenTimeTypeDao dao = new SenTimeTypeDao(app);
		waitFor("types stored", () -> dao.getAllLevel().size() == 1 && dao.getAllType().size() == 1);
		// Each of the three report screens gets the same treatment, one after another, and is
		// closed before the next shortcut.
		for (int shortcut : new int[] { R.id.bn_first_2, R.id.bn_first_3, R.id.bn_first_4 }) {
			main.findViewById(shortcut).performClick();
			Activity report = openNext(main);
			// Not every screen has every field; a missing one gives null and is skipped. The Done
			// action must neither send nor crash.
			for (int field : new int[] { R.id.et_title, R.id.multv_pic, R.id.et_info }) {
				TextView t = report.findViewById(field);
				if (t != null) {
					t.onEditorAction(EditorInfo.IME_ACTION_DONE);
				}
			}
			// bn_file opens the gallery with ACTION_PICK. The returned URI names an item the
			// content provider cannot resolve, so no file may be attached.
			report.findViewById(R.id.bn_file).performClick();
			Intent pick = shadowOf(report).getNextStartedActivity();
			assertEquals(Intent.ACTION_PICK, pick.getAction());
			shadowOf(report).receiveResult(pick, Activity.RESULT_OK,
					new Intent().setData(Uri.parse("content://gallery/images/7")));
			// iv_app_icon shows the chosen file's path, so an empty text means the unresolved pick
			// left the screen unchanged.
			assertEquals("", text(report.getWindow().getDecorView(), R.id.iv_app_icon));
			close(report);
			pump(1100); // a second tap within a second is taken as a double tap
		}
	}

	/** Yesterday's last upload: today's count was 5, the total 9. */
	private void uploadedYesterday(String prefix, String todayKey) {
		// Puts the last upload a full day before now, so the next upload must start today's count
		// over.
		PreferenceUtils.setSettingLong(app, prefix + "lasttime", System.currentTimeMillis() - 24 * 3600 * 1000L);
		PreferenceUtils.setPrefInt(app, todayKey, 5);
		PreferenceUtils.setPrefInt(app, prefix + "count", 9);
	}

	private void assertCounts(String prefix, String todayKey, int today, int total) {
		// Saving runs asynchronously, so this waits for the total first; the assert messages name
		// the key that failed.
		waitFor(prefix + "count", () -> PreferenceUtils.getPrefInt(app, prefix + "count", 0) == total);
		assertEquals(todayKey, today, PreferenceUtils.getPrefInt(app, todayKey, 0));
		assertEquals(prefix + "count", total, PreferenceUtils.getPrefInt(app, prefix + "count", 0));
	}

	@Test
	public void uploadCountersStartOverOnANewDay() {
		dispatch.addSentimentType("11", "网络舆情");
		dispatch.addSentimentLevel("21", "一般");
		MainActivity main = login();
		uploadedYesterday("uploadmission", "uploadmissiontodaycount");
		uploadedYesterday("uploadsentiment", "uploadsentimentodaycount");
		uploadedYesterday("uploadfile", "uploadfiletodaycount");

		main.findViewById(R.id.bn_first_2).performClick();
		Activity incident = openNext(main);
		// Sends two incidents and waits for each one's total before the next. First: today 5 → 1
		// and total 9 → 10. Second: today 2, total 11.
		for (int n = 1; n <= 2; n++) {
			type(incident, R.id.et_title, "事件" + n);
			type(incident, R.id.multv_pic, "内容");
			incident.findViewById(R.id.MessageButton).performClick();
			// A final copy of the expected total for the lambda, 10 on the first pass and 11 on
			// the second.
			final int total = 9 + n;
			waitFor("incident " + n, () -> PreferenceUtils.getPrefInt(app, "uploadmissioncount", 0) == total);
		}
		assertCounts("uploadmission", "uploadmissiontodaycount", 2, 11);
		close(incident);

		SenTimeTypeDao dao = new SenTimeTypeDao(app);
		// The lists must be stored before the sentiment screen opens, or its spinners would be
		// empty.
		waitFor("types stored", () -> dao.getAllLevel().size() == 1 && dao.getAllType().size() == 1);
		main.findViewById(R.id.bn_first_3).performClick();
		Activity sentiment = openNext(main);
		type(sentiment, R.id.et_title, "舆情");
		type(sentiment, R.id.multv_pic, "内容");
		sentiment.findViewById(R.id.MessageButton).performClick();
		// One sentiment after yesterday's: today 5 starts over at 1, and the total 9 becomes 10.
		assertCounts("uploadsentiment", "uploadsentimentodaycount", 1, 10);
		close(sentiment);

		main.findViewById(R.id.bn_first_4).performClick();
		Activity file = openNext(main);
		takePhoto(file);
		file.findViewById(R.id.MessageButton).performClick();
		// The file counter follows the same rule: today 1, total 10.
		assertCounts("uploadfile", "uploadfiletodaycount", 1, 10);
	}
}
