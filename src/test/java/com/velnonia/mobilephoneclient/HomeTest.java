/*
 * Checks the Home screen. Each shortcut must start the expected activity, and the top-right button
 * must switch to the fourth tab. A full slide of the alarm bar must send exactly one alarm, while
 * a half slide sends none. clickOpens reduces each started intent to a short label, so one assert
 * covers each shortcut.
 */
package com.velnonia.mobilephoneclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.velnonia.mobilephoneclient.db.dao.SenTimeTypeDao;
import com.velnonia.mobilephoneclient.ui.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class HomeTest extends JobTestBase {

	@Test
	public void homeShortcutsOpenTheirScreens() {
		dispatch.addSentimentType("1", "Traffic");
		dispatch.addSentimentLevel("1", "Serious");
		MainActivity main = login();
		received("sentimenttypeandserious");
		// Waits until both the level list and the type list from the sentimenttypeandserious reply
		// are in the local database before anything is tapped.
		waitFor("sentiment types", () -> !new SenTimeTypeDao(app).getAllLevel().isEmpty()
				&& !new SenTimeTypeDao(app).getAllType().isEmpty());

		// The same activity opened from two places is told apart by its type extra: 2 here, 1 from
		// ll_1.
		assertEquals("LaunchTaskActivity 2", clickOpens(main, R.id.bn_first_1));
		assertEquals("UploadMissionActivity", clickOpens(main, R.id.bn_first_2));
		assertEquals("UploadSentimenActivity", clickOpens(main, R.id.bn_first_3));
		assertEquals("UploadFileActivity", clickOpens(main, R.id.bn_first_4));
		assertEquals("LaunchTaskActivity 1", clickOpens(main, R.id.ll_1));
		assertEquals("IncidentHistoryActivity 1", clickOpens(main, R.id.ll_2));
		assertEquals("SentimentHistoryActivity 1", clickOpens(main, R.id.ll_3));
		assertEquals("FileHistoryActivity 1", clickOpens(main, R.id.ll_4));

		main.findViewById(R.id.top_right_bn).performClick();
		host();
		assertTrue(main.findViewById(R.id.frag4_ll_1).isShown());
		// ll_1 belongs to the Home tab, so its being hidden shows the tab really changed.
		assertTrue(!main.findViewById(R.id.ll_1).isShown());
	}

	/** Taps the view and names the screen it opened, with its "type" extra when there is one. */
	private String clickOpens(MainActivity main, int id) {
		main.findViewById(id).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		String name = next.getComponent().getShortClassName();
		// Keeps what follows the last dot, so both ".ui.MainActivity" and a full class name give
		// "MainActivity"; with no dot, lastIndexOf gives -1 and the whole name is kept.
		name = name.substring(name.lastIndexOf('.') + 1);
		// The 0 default never shows, because the extra is read only when hasExtra confirms it.
		return next.hasExtra("type") ? name + " " + next.getIntExtra("type", 0) : name;
	}

	@Test
	public void slidingTheAlarmBarSendsTheAlarm() {
		MainActivity main = login();
		View bar = main.findViewById(R.id.mainview_answer_1_button);
		int[] at = new int[2];
		bar.getLocationOnScreen(at);
		// y is the bar's vertical middle.
		float y = at[1] + bar.getHeight() / 2f;
		// The swipe starts half the bar's height in from its left edge.
		float thumb = at[0] + bar.getHeight() / 2f;
		// half way: the thumb goes back, nothing is sent
		swipe(main, thumb, y, at[0] + bar.getWidth() / 2f, y);
		// The full slide ends one pixel inside the right edge, so the last point still lies on the
		// bar.
		swipe(main, thumb, y, at[0] + bar.getWidth() - 1, y);

		assertEquals(PHONE, received("alarm").getString("phone"));
		waitFor("toast", () -> "报警成功".equals(ShadowToast.getTextOfLatestToast()));
		// Exactly one alarm proves the half slide sent nothing.
		assertEquals(1, dispatch.getReceived("alarm").size());
	}
}
