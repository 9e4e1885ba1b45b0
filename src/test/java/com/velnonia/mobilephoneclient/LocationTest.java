/*
 * Checks location reporting. With the server's dw_dwpl control item set, a simulated fix must be
 * uploaded as realtimeTrace with its lat, lng and speed. A realtimeTrace push with frequency 10
 * enters trace mode and stores 10 in dw_dwpl, and one with frequency 0 brings the old interval
 * back. The second test checks that a repeated trace push keeps the first backup in dw_dwpl_bak.
 */
package com.velnonia.mobilephoneclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.alibaba.fastjson.JSONObject;
import com.velnonia.mobilephoneclient.util.PreferenceUtils;

import org.junit.Test;

import java.util.List;

public class LocationTest extends AppTestBase {

	/**
	 * The two pushes differ only in frequency, 10 to enter trace mode and 0 to leave it.
	 */
	private static final String TRACE_ON = "{\"msgId\":\"realtimeTrace\",\"success\":true,\"frequency\":10}";
	private static final String TRACE_OFF = "{\"msgId\":\"realtimeTrace\",\"success\":true,\"frequency\":0}";

	@Test
	public void fixIsReportedEveryIntervalAndTracePushChangesTheInterval() {
		dispatch.setControlItem("dw_dwpl", 1);
		login();
		received("sync-control");

		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(31.5);
		fix.setLongitude(121.25);
		fix.setSpeed(2.5f);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		waitFor("location upload", () -> {
			List<JSONObject> got = dispatch.getReceived("realtimeTrace");
			// The last upload is checked rather than the first, so the wait ends once the
			// simulated fix has been sent.
			return !got.isEmpty() && "31.5".equals(got.get(got.size() - 1).getJSONObject("content").getString("lat"));
		});
		JSONObject content = received("realtimeTrace").getJSONObject("content");
		assertEquals(PHONE, received("realtimeTrace").getString("phone"));
		assertEquals("121.25", content.getString("lng"));
		// Values are compared as strings, the form getString gives them in.
		assertEquals("2.5", content.getString("speed"));

		// 轨迹模式：每10秒上报，2.5秒内不再上报
		assertTrue(dispatch.push(PHONE, TRACE_ON));
		waitFor("trace mode", () -> PreferenceUtils.getPrefInt(app, "dw_dwpl", 0) == 10);
		pump(300);
		int before = dispatch.getReceived("realtimeTrace").size();
		pump(2500);
		// After the mode settles, 2.5 s with no new upload shows uploads no longer come every
		// second.
		assertEquals(before, dispatch.getReceived("realtimeTrace").size());

		// 恢复：重新每秒上报
		assertTrue(dispatch.push(PHONE, TRACE_OFF));
		// Two more uploads after the off push show the short interval is back.
		waitFor("uploads again", () -> dispatch.getReceived("realtimeTrace").size() >= before + 2);
	}

	@Test
	public void traceModeBacksUpTheIntervalOnceAndRestoresIt() {
		dispatch.setControlItem("dw_dwpl", 60);
		login();
		received("sync-control");
		waitFor("interval", () -> PreferenceUtils.getPrefInt(app, "dw_dwpl", 0) == 60);

		assertTrue(dispatch.push(PHONE, TRACE_ON));
		waitFor("trace mode", () -> PreferenceUtils.getPrefInt(app, "dw_dwpl", 0) == 10);
		// 再次进入轨迹模式不覆盖备份
		assertTrue(dispatch.push(PHONE, TRACE_ON));
		assertTrue(dispatch.push(PHONE, TRACE_OFF));
		waitFor("restored", () -> PreferenceUtils.getPrefInt(app, "dw_dwpl", 0) == 60);
		// The backup still holds 60, so the repeated on push did not overwrite it with 10.
		assertEquals(60, PreferenceUtils.getPrefInt(app, "dw_dwpl_bak", 0));
	}
}
