/*
 * Checks CxUtil's plain rules: whether now lies in the control window kept in preferences, the
 * shape of a phone number, supported image and media extensions, and same-calendar-day comparison.
 * The control test writes the week and time bounds through PreferenceUtils and reads
 * checkIsControl back, so it depends on the current clock.
 */
package com.velnonia.mobilephoneclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velnonia.mobilephoneclient.util.CxUtil;
import com.velnonia.mobilephoneclient.util.PreferenceUtils;

import org.junit.Test;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Calendar;
import java.util.List;

/** The rules of CxUtil the jobs rest on. */
public class CxUtilRulesTest extends AppTestBase {

	private boolean control(String week, String start, String end) {
		// All three keys are written before each check, so no value from an earlier call survives.
		PreferenceUtils.setPrefString(app, "ctrl_week", week);
		PreferenceUtils.setPrefString(app, "ctrl_startTime", start);
		PreferenceUtils.setPrefString(app, "ctrl_endTime", end);
		return CxUtil.checkIsControl(app);
	}

	private static int minuteOfDay() {
		LocalDateTime t = LocalDateTime.now();
		return t.getHour() * 60 + t.getMinute();
	}

	private static String hhmm(int minutes) {
		// No zero padding: 545 minutes gives "9:5", so the checks also cover unpadded times.
		return minutes / 60 + ":" + minutes % 60;
	}

	@Test
	public void controlWindowNeedsTodayListedAndTimeWithinBounds() {
		int today = LocalDate.now().getDayOfWeek().getValue(); // 1 = Monday
		// Builds the other six days joined by commas; on a Wednesday (3) it is 1,2,4,5,6,7.
		StringBuilder others = new StringBuilder();
		for (int d = 1; d <= 7; d++) {
			if (d != today) {
				others.append(others.length() > 0 ? "," : "").append(d);
			}
		}
		List<Boolean> got;
		int minute;
		// The eight checks repeat until the minute stayed the same while they ran, so bounds built
		// from minute still match the clock CxUtil reads.
		do {
			minute = minuteOfDay();
			got = List.of(
					control(String.valueOf(today), "00:00", "23:59"),
					control(others + ", " + today, "00:00", "23:59"),
					control(others.toString(), "00:00", "23:59"),
					control("", "00:00", "23:59"),
					control(String.valueOf(today), hhmm(minute), hhmm(minute)),
					control(String.valueOf(today), hhmm(minute + 1), "23:59"),
					control(String.valueOf(today), "00:00", hhmm(minute - 1)),
					control(String.valueOf(today), "8点", "23:59"));
		} while (minute != minuteOfDay());
		// In call order: today alone or among other days counts, while only other days or an empty
		// week does not. A start equal to the end at the current minute counts, so the bounds are
		// inclusive. A start one minute later, an end one minute earlier, or an unparsable start
		// does not count.
		assertEquals(List.of(true, true, false, false, true, false, false, false), got);
	}

	@Test
	public void phoneNumberIsElevenDigitsFrom13To19() {
		// Eleven digits with a second digit from 3 to 9; the 12 prefix fails on that digit, 10 and
		// 12 digits fail on length, and a letter fails.
		assertTrue(CxUtil.userPhoneVerification("13800138000"));
		assertTrue(CxUtil.userPhoneVerification("19912345678"));
		assertFalse(CxUtil.userPhoneVerification("12800138000"));
		assertFalse(CxUtil.userPhoneVerification("1380013800"));
		assertFalse(CxUtil.userPhoneVerification("138001380001"));
		assertFalse(CxUtil.userPhoneVerification("1380013800a"));
		assertFalse(CxUtil.userPhoneVerification(""));
	}

	@Test
	public void imageAndMediaFormatsWithOrWithoutDot() {
		// Extensions match with or without the leading dot and in either case.
		assertTrue(CxUtil.isSupportImageFormat(".jpg"));
		assertTrue(CxUtil.isSupportImageFormat("PNG"));
		assertTrue(CxUtil.isSupportImageFormat(".JPEG"));
		assertFalse(CxUtil.isSupportImageFormat(".mp4"));
		assertFalse(CxUtil.isSupportImageFormat(""));
		assertTrue(CxUtil.isSupportMediaFormat(".mp4"));
		assertTrue(CxUtil.isSupportMediaFormat("3gp"));
		assertTrue(CxUtil.isSupportMediaFormat(".MP3"));
		assertTrue(CxUtil.isSupportMediaFormat("amr"));
		assertFalse(CxUtil.isSupportMediaFormat(".jpg"));
		assertFalse(CxUtil.isSupportMediaFormat(".txt"));
	}

	@Test
	public void sameDayMeansSameCalendarDate() {
		Calendar c = Calendar.getInstance();
		// set does not clear milliseconds, which is why the offsets use a whole second: one second
		// before midnight still lands on the day before.
		c.set(2024, Calendar.MARCH, 5, 0, 0, 0);
		long midnight = c.getTimeInMillis();
		assertTrue(CxUtil.isSameDay(midnight, midnight + 24 * 3600 * 1000L - 1000));
		assertFalse(CxUtil.isSameDay(midnight - 1000, midnight));
		// The leap day in the later year puts both on the same day of the year, so only the year
		// tells them apart.
		c.set(2023, Calendar.MARCH, 6, 12, 0, 0); // the same day of the year a year before
		assertFalse(CxUtil.isSameDay(c.getTimeInMillis(), midnight + 12 * 3600 * 1000L));
		// Epoch 0 is on a different day from this midnight.
		assertFalse(CxUtil.isSameDay(midnight, 0L));
	}
}
