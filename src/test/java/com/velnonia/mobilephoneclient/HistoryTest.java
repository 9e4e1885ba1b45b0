/*
 * Seeds the three history tables directly through their DAOs, with one row dated now and one a day
 * back, then walks the UI. The Home shortcut screen must list only today's row and the Statistics
 * screen both. The detail screen must show the stored fields, react to the attachment button and
 * delete the row from the database. Inherited helpers open, close and return to activities and
 * wait for row counts. tapRow picks a list row by its text instead of a position.
 */
package com.velnonia.mobilephoneclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.velnonia.mobilephoneclient.db.dao.FileHistoryDao;
import com.velnonia.mobilephoneclient.db.dao.IncidentHistoryDao;
import com.velnonia.mobilephoneclient.db.dao.SenTimeTypeDao;
import com.velnonia.mobilephoneclient.db.dao.SentimentHistoryDao;
import com.velnonia.mobilephoneclient.domain.FileHistory;
import com.velnonia.mobilephoneclient.domain.IncidentHistory;
import com.velnonia.mobilephoneclient.domain.SentimentHistory;
import com.velnonia.mobilephoneclient.ui.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

/** The histories of reported incidents, sentiment items and files: today's from Home, all from Statistics. */
public class HistoryTest extends ScreenTestBase {

	/**
	 * Formatted once when the class loads, in the same pattern as the stored times.
	 */
	private static final String NOW = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	/**
	 * 24 * 3600 * 1000 = 86,400,000 ms, exactly one day before the moment the class loaded.
	 */
	private static final String YESTERDAY = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
			.format(new Date(System.currentTimeMillis() - 24 * 3600 * 1000L));

	private static View root(Activity a) {
		// The decor view is the root of the whole window, so text() finds a view wherever the
		// activity's layout put it.
		return a.getWindow().getDecorView();
	}

	/** Taps the row showing this text. */
	private void tapRow(Activity list, String text) {
		ListView lv = list.findViewById(R.id.list);
		int i = shadowOf(lv).findIndexOfItemContainingText(text);
		// findIndexOfItemContainingText gives -1 when no row matches; the assert fails naming the
		// missing text instead of clicking a bad index.
		assertTrue(text, i >= 0);
		shadowOf(lv).performItemClick(i);
		host();
	}

	@Test
	public void incidentsTodayFromHomeAllFromStatisticsDelete() {
		MainActivity main = login();
		IncidentHistoryDao dao = new IncidentHistoryDao(app);
		dao.add(new IncidentHistory("i1", "今天的事件", "路灯不亮", 1, NOW, "", PHONE));
		dao.add(new IncidentHistory("i2", "昨天的事件", "积水", 2, YESTERDAY, "", PHONE));

		main.findViewById(R.id.ll_2).performClick();
		Activity today = openNext(main);
		assertEquals("今日事件", text(root(today), R.id.top_title));
		waitRows(today, 1);
		// One row at index 0 holding today's title shows that yesterday's row was left out.
		assertTrue(shadowOf((ListView) today.findViewById(R.id.list)).findIndexOfItemContainingText("今天的事件") == 0);
		close(today);

		main.findViewById(R.id.third).performClick();
		host();
		main.findViewById(R.id.frag3_ll2).performClick();
		Activity all = openNext(main);
		assertEquals("事件信息", text(root(all), R.id.top_title));
		waitRows(all, 2);
		tapRow(all, "昨天的事件");
		Activity detail = openNext(all);
		assertEquals("积水", text(root(detail), R.id.tv_content));
		// Row i2 was stored with level 2, which the detail screen must render as 普通事件.
		assertEquals("事件等级:普通事件", text(root(detail), R.id.tv_type));
		assertEquals("上报时间:" + YESTERDAY, text(root(detail), R.id.tv_time));
		detail.findViewById(R.id.bn_display).performClick();
		// Both rows were stored with an empty attachment field, so the display button only shows
		// this toast.
		assertEquals("该事件没有附件", ShadowToast.getTextOfLatestToast());
		detail.findViewById(R.id.bn_delete).performClick();
		assertTrue(detail.isFinishing());
		// Delete both finishes the detail screen and removes the row, so the list shown again
		// holds one row.
		assertNull(dao.get("i2"));
		close(detail);
		backTo(all);
		waitRows(all, 1);
	}

	@Test
	public void sentimentDetailShowsServerTypeAndDeletes() {
		dispatch.addSentimentType("11", "网络舆情");
		dispatch.addSentimentLevel("21", "一般");
		MainActivity main = login();
		SenTimeTypeDao types = new SenTimeTypeDao(app);
		// Waits until the type from the server is stored, so the detail screen can turn type 11
		// into its name.
		waitFor("types stored", () -> types.getAllType().size() == 1);
		SentimentHistoryDao dao = new SentimentHistoryDao(app);
		// Type 11 and level 21 match what the server was given above.
		dao.add(new SentimentHistory("s1", "停水", "小区停水", 11, 21, NOW, "", PHONE));
		dao.add(new SentimentHistory("s2", "噪音", "工地夜间施工", 11, 21, YESTERDAY, "", PHONE));

		main.findViewById(R.id.ll_3).performClick();
		Activity today = openNext(main);
		assertEquals("今日舆情", text(root(today), R.id.top_title));
		waitRows(today, 1);
		close(today);

		main.findViewById(R.id.third).performClick();
		host();
		main.findViewById(R.id.frag3_ll3).performClick();
		Activity all = openNext(main);
		assertEquals("舆情信息", text(root(all), R.id.top_title));
		waitRows(all, 2);
		tapRow(all, "停水");
		Activity detail = openNext(all);
		// The detail shows the type's name from the server, not the number 11 stored in the row.
		assertEquals("舆情类型:网络舆情", text(root(detail), R.id.tv_type));
		assertEquals("小区停水", text(root(detail), R.id.tv_content));
		detail.findViewById(R.id.bn_display).performClick();
		assertEquals("该舆情没有附件", ShadowToast.getTextOfLatestToast());
		detail.findViewById(R.id.bn_delete).performClick();
		assertNull(dao.get("s1"));
		close(detail);
		backTo(all);
		waitRows(all, 1);
	}

	@Test
	public void fileDetailOpensAttachmentAndDeletes() throws Exception {
		MainActivity main = login();
		File photo = new File(app.getFilesDir(), "scene.jpg");
		// Gives the stored attachment path a real file on disk.
		Files.write(photo.toPath(), new byte[] { 1, 2, 3 });
		FileHistoryDao dao = new FileHistoryDao(app);
		dao.add(new FileHistory("f1", "现场照片", NOW, photo.getAbsolutePath(), PHONE));
		// f2 has an empty description, which the list must show as 无描述信息.
		dao.add(new FileHistory("f2", "", YESTERDAY, photo.getAbsolutePath(), PHONE));

		main.findViewById(R.id.third).performClick();
		host();
		main.findViewById(R.id.frag3_ll4).performClick();
		Activity all = openNext(main);
		assertEquals("文件信息", text(root(all), R.id.top_title));
		waitRows(all, 2);
		assertTrue(shadowOf((ListView) all.findViewById(R.id.list)).findIndexOfItemContainingText("无描述信息") >= 0);
		close(all);

		main.findViewById(R.id.first).performClick();
		host();
		main.findViewById(R.id.ll_4).performClick();
		Activity today = openNext(main);
		assertEquals("今日音视频", text(root(today), R.id.top_title));
		waitRows(today, 1);
		tapRow(today, "现场照片");
		Activity detail = openNext(today);
		assertEquals("现场照片", text(root(detail), R.id.tv_content));
		detail.findViewById(R.id.bn_display).performClick();
		// getNextStartedActivity also takes the intent off the queue of started activities.
		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("image/*", view.getType());
		// The display button opens the stored absolute path as an image with ACTION_VIEW.
		assertEquals(photo.getAbsolutePath(), view.getData().getPath());
		detail.findViewById(R.id.bn_delete).performClick();
		assertNull(dao.get("f1"));
		close(detail);
		backTo(today);
		// Once the only file from today is deleted, the today screen shows its no_info view.
		waitFor("no files today", () -> today.findViewById(R.id.no_info).isShown());
	}
}
