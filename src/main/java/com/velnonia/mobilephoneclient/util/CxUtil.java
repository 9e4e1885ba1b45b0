/*
 * Static helpers, plus two static timestamps used to drop repeated alarms and clicks.
 * checkIsControl tests the current weekday and minute against the ctrl_week, ctrl_startTime and
 * ctrl_endTime preferences. The string helpers filter emoji, turn full-width characters into
 * ASCII, and match digits, phone numbers and file extensions. checkURL probes a server address
 * over HTTP.
 */
package com.velnonia.mobilephoneclient.util;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * 通用工具
 */
public class CxUtil {

    // 两次报警提示音的最短间隔
    private static final long ALARM_INTERVAL = 3000;
    // 两次点击的最短间隔
    private static final long CLICK_INTERVAL = 1000;

    /**
     * These are shared by all callers through the synchronized checks; starting at 0 lets the
     * first call pass.
     */
    private static long lastAlarmTime = 0;
    private static long lastClickTime = 0;

    /**
     * 服务是否在运行，按完整类名比较
     */
    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service, so the match is not cut off by a count
        // limit.
        List<RunningServiceInfo> list = am.getRunningServices(Integer.MAX_VALUE);
        if (list == null) {
            return false;
        }
        for (RunningServiceInfo info : list) {
            if (info.service != null && className.equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 当前是否在管控时段内：今天(1=周一..7=周日)在ctrl_week中，且当前时间在ctrl_startTime与ctrl_endTime之间
     */
    public static boolean checkIsControl(Context context) {
        String week = PreferenceUtils.getPrefString(context, "ctrl_week", "");
        String start = PreferenceUtils.getPrefString(context, "ctrl_startTime", "");
        String end = PreferenceUtils.getPrefString(context, "ctrl_endTime", "");
        // With no weekdays configured, control is off.
        if (week == null || week.trim().isEmpty()) {
            return false;
        }
        Calendar c = Calendar.getInstance();
        // Calendar中周日为1，换算成周一为1、周日为7
        int today = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
        boolean inWeek = false;
        for (String d : week.split(",")) {
            // Entries are trimmed, so "1, 3,5" matches Monday, Wednesday and Friday.
            if (String.valueOf(today).equals(d.trim())) {
                inWeek = true;
                break;
            }
        }
        if (!inWeek) {
            return false;
        }
        int startMin = toMinutes(start);
        int endMin = toMinutes(end);
        if (startMin < 0 || endMin < 0) {
            return false;
        }
        int now = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
        // Both ends are inclusive at minute precision: "08:00" to "18:30" is minutes 480 to 1110,
        // so 18:30 still counts.
        return now >= startMin && now <= endMin;
    }

    // "HH:mm"转为当天的分钟数，格式不对返回-1
    private static int toMinutes(String time) {
        if (time == null) {
            return -1;
        }
        String[] parts = time.trim().split(":");
        if (parts.length < 2) {
            return -1;
        }
        try {
            // "08:30" gives 8 * 60 + 30 = 510. Extra fields such as seconds are ignored, and a
            // non-number gives -1.
            return Integer.parseInt(parts[0].trim()) * 60 + Integer.parseInt(parts[1].trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * 报警提示是否过于频繁
     */
    public static synchronized boolean isFastDoubleAlarm() {
        long time = System.currentTimeMillis();
        // A rejected call keeps the old timestamp, so after an accepted call at T, a call at T +
        // 2000 is rejected and one at T + 3500 passes.
        if (time - lastAlarmTime < ALARM_INTERVAL) {
            return true;
        }
        lastAlarmTime = time;
        return false;
    }

    /**
     * 是否快速重复点击
     */
    public static synchronized boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        // This uses the same pattern with a 1000 ms window: a click 600 ms after the last accepted
        // one is reported as fast.
        if (time - lastClickTime < CLICK_INTERVAL) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * 两个时间是否在同一天
     */
    public static boolean isSameDay(long time1, long time2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(time1);
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(time2);
        // Both calendars use the default time zone; equal year and day-of-year mean the same
        // calendar date.
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }

    public static String getUUID() {
        return UUID.randomUUID().toString();
    }

    /**
     * 过滤表情字符
     */
    public static String filterEmoji(String source) {
        if (source == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i < source.length()) {
            int cp = source.codePointAt(i);
            // Stepping by charCount keeps surrogate pairs together, so a two-char emoji is tested
            // and dropped as one code point.
            i += Character.charCount(cp);
            if (isEmoji(cp)) {
                continue;
            }
            sb.appendCodePoint(cp);
        }
        return sb.toString();
    }

    private static boolean isEmoji(int cp) {
        // Every code point above U+FFFF is dropped, along with U+2600 to U+27BF, the variation
        // selectors U+FE00 to U+FE0F and the zero-width joiner U+200D.
        return cp > 0xFFFF
                || (cp >= 0x2600 && cp <= 0x27BF)
                || (cp >= 0xFE00 && cp <= 0xFE0F)
                || cp == 0x200D;
    }

    /**
     * 全角转半角
     */
    public static String ToDBC(String input) {
        if (input == null) {
            return null;
        }
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            // 12288 is the ideographic space U+3000. 65281 to 65374 are the full-width forms of
            // ASCII 33 to 126, so subtracting 65248 turns full-width "Ａ" (65313) into "A" (65).
            if (c[i] == 12288) {
                c[i] = (char) 32;
            } else if (c[i] > 65280 && c[i] < 65375) {
                c[i] = (char) (c[i] - 65248);
            }
        }
        return new String(c);
    }

    /**
     * 是否全是数字
     */
    public static boolean isNumeric(String str) {
        // matches needs the whole string to be digits, so an empty string or "-1" fails.
        return str != null && str.matches("[0-9]+");
    }

    /**
     * 手机号码规则校验：11位，以13-19开头
     */
    public static boolean userPhoneVerification(String phone) {
        // The number must be exactly 11 digits: "13000000000" passes, and "12000000000" fails on
        // its second digit.
        return phone != null && phone.matches("1[3-9][0-9]{9}");
    }

    /**
     * 地址能否连通(在子线程调用)，服务器有HTTP应答即可；ws/wss按http/https检查
     */
    public static boolean checkURL(String url) {
        if (url == null || url.trim().isEmpty()) {
            return false;
        }
        String u = url.trim();
        if (u.startsWith("ws://")) {
            u = "http://" + u.substring(5);
        } else if (u.startsWith("wss://")) {
            u = "https://" + u.substring(6);
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(u).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setRequestMethod("GET");
            int code = conn.getResponseCode();
            Tank.Debug("checkURL " + u + " code=" + code);
            // Any status, 404 or 500 included, counts as reachable; getResponseCode gives -1 for a
            // reply that is not valid HTTP.
            return code > 0;
        } catch (Exception e) {
            Tank.Debug("checkURL " + u + " " + e.toString());
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * 是否支持的图片格式，扩展名可带点，不区分大小写
     */
    public static boolean isSupportImageFormat(String ext) {
        return inList(ext, new String[] { "jpg", "jpeg", "png", "gif", "bmp" });
    }

    /**
     * 是否支持的音视频格式，扩展名可带点，不区分大小写
     */
    public static boolean isSupportMediaFormat(String ext) {
        return inList(ext, new String[] { "mp4", "3gp", "mp3", "amr" });
    }

    private static boolean inList(String ext, String[] list) {
        if (ext == null) {
            return false;
        }
        String e = ext.trim().toLowerCase(Locale.US);
        // Lowercasing with Locale.US and removing one leading dot lets ".JPG" and "jpg" both
        // match.
        if (e.startsWith(".")) {
            e = e.substring(1);
        }
        for (String s : list) {
            if (s.equals(e)) {
                return true;
            }
        }
        return false;
    }
}
