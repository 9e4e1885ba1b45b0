/*
 * Extends AppTestBase with helpers for screen and job tests. They restart the app's process, read
 * visible texts, go back between activities, swipe, and detect a badge by its pixels. They also
 * build the JSON pushes the dispatch server sends (miscreate, mispublish, miscomplete) inside the
 * msgId/success/result envelope. NATIVE graphics mode makes views draw real pixels, which
 * showsBadge depends on. received(msgId, n) waits for the n-th message of a kind to reach the
 * server.
 */
package com.velnonia.mobilephoneclient;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.velnonia.mobilephoneclient.ui.SplashActivity;

import org.junit.Before;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * AppTestBase plus what a new process would give: each test starts with the app's static state
 * as a fresh process has it (Robolectric keeps class statics from test to test), and
 * restartProcess() ends the app as the system would and clears that state for the next start.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class JobTestBase extends AppTestBase {

	/** The system ends the app's process (its stored data stays); the next activity opened starts it anew. */
	protected void restartProcess() {
		// Activities are torn down newest first; an exception from one is swallowed so the rest
		// still get destroyed.
		for (int i = activities.size() - 1; i >= 0; i--) {
			try {
				activities.get(i).pause().stop().destroy();
			} catch (RuntimeException ignored) {
			}
		}
		activities.clear();
		// Each service's onDestroy runs before the map is cleared.
		for (Service s : services.values()) {
			s.onDestroy();
		}
		services.clear();
		runningServices();
		// The empty loops drain the queues of started and stopped intents, so later
		// getNextStarted… calls see only what the new process does.
		while (shadowOf(app).getNextStartedActivity() != null) {
		}
		while (shadowOf(app).getNextStartedService() != null) {
		}
		while (shadowOf(app).getNextStoppedService() != null) {
		}
		freshProcess();
	}

	/** The texts of the shown TextViews in the view tree, in layout order. */
	protected static List<String> texts(View root) {
		List<String> out = new ArrayList<>();
		// A hidden group's children are skipped even if they are themselves VISIBLE; INVISIBLE and
		// GONE both count as hidden.
		if (root.getVisibility() != View.VISIBLE) {
			return out;
		}
		// Subclasses such as Button count as TextViews too; their text is trimmed.
		if (root instanceof TextView) {
			out.add(((TextView) root).getText().toString().trim());
		}
		if (root instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) root;
			for (int i = 0; i < g.getChildCount(); i++) {
				out.addAll(texts(g.getChildAt(i)));
			}
		}
		return out;
	}

	/** The user leaves the top activity with back and returns to the one below, which resumes. */
	protected void back(Activity top, Activity below) {
		top.onBackPressed();
		// Removing through the iterator lets the list change during the loop without a
		// ConcurrentModificationException.
		for (Iterator<ActivityController<? extends Activity>> i = activities.iterator(); i.hasNext();) {
			ActivityController<? extends Activity> c = i.next();
			if (c.get() == top) {
				c.pause().stop().destroy();
				i.remove();
			}
		}
		for (ActivityController<? extends Activity> c : activities) {
			if (c.get() == below) {
				// below is paused and stopped first, because the controller can restart only a
				// stopped activity.
				c.pause().stop().restart().start().resume();
			}
		}
		host();
	}

	/** Whether the activity's last started activity is of that class. */
	protected static boolean started(Activity from, Class<? extends Activity> cls) {
		// peek leaves the intent in the queue for later checks; an intent without a component
		// counts as not started.
		Intent next = shadowOf(from).peekNextStartedActivity();
		return next != null && next.getComponent() != null && cls.getName().equals(next.getComponent().getClassName());
	}

	/** A finger dragged across the activity's window from (x1,y1) to (x2,y2), in screen pixels. */
	protected void swipe(Activity a, float x1, float y1, float x2, float y2) {
		// All events share down time t. Ten MOVE steps, 20 ms apart, each advance a tenth of the
		// way; from x 0 to 100 they reach 10, 20, … 100. UP follows at t + 220, 20 ms after the
		// last move.
		long t = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
		for (int i = 1; i <= 10; i++) {
			float x = x1 + (x2 - x1) * i / 10, y = y1 + (y2 - y1) * i / 10;
			a.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x2, y2, 0));
		host();
	}

	/** Whether the view, as drawn, shows a red badge (count or dot) in its top right corner. */
	protected static boolean showsBadge(View v) {
		// The whole view is drawn to a bitmap, but only its top-right quarter is scanned: x from
		// width/2, y below height/2. A pixel counts only if it equals Color.RED exactly. A view of
		// width or height 0 makes createBitmap throw.
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		for (int x = v.getWidth() / 2; x < v.getWidth(); x++) {
			for (int y = 0; y < v.getHeight() / 2; y++) {
				if (b.getPixel(x, y) == Color.RED) {
					return true;
				}
			}
		}
		return false;
	}

	protected static String now(long offsetMs) {
		// A negative offset gives a past time; the pattern matches the stored times.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + offsetMs));
	}

	/** A miscreate push as the dispatch server sends it; workers are names, the leader marked with a leading '*'. */
	protected static String miscreate(String id, String title, String content, String createTime, int type,
			String fileKey, String... workers) {
		// new JSONObject(true) keeps keys in insertion order, so the pushed JSON lists them in the
		// order they are put.
		JSONObject mission = new JSONObject(true);
		mission.put("missionId", id);
		mission.put("fileKey", fileKey);
		mission.put("title", title);
		mission.put("content", content);
		mission.put("createTime", createTime);
		mission.put("type", type);
		JSONArray list = new JSONArray();
		for (String w : workers) {
			JSONObject worker = new JSONObject(true);
			worker.put("name", w.startsWith("*") ? w.substring(1) : w);
			// "*张三" gives name 张三 with isLeader 2; "李四" gives isLeader 1.
			worker.put("isLeader", w.startsWith("*") ? 2 : 1);
			list.add(worker);
		}
		mission.put("workers", list);
		JSONObject result = new JSONObject(true);
		result.put("mission", mission);
		return push("miscreate", result);
	}

	protected static String mispublish(String missionId, String talkId, String message, String fileKey) {
		JSONObject progress = new JSONObject(true);
		progress.put("missionId", missionId);
		progress.put("talkId", talkId);
		progress.put("fileKey", fileKey);
		// createTime is always the moment the push is built.
		progress.put("createTime", now(0));
		progress.put("message", message);
		JSONObject result = new JSONObject(true);
		result.put("progress", progress);
		return push("mispublish", result);
	}

	protected static String miscomplete(String missionId) {
		JSONObject result = new JSONObject(true);
		result.put("missionId", missionId);
		return push("miscomplete", result);
	}

	private static String push(String msgId, JSONObject result) {
		JSONObject msg = new JSONObject(true);
		msg.put("msgId", msgId);
		msg.put("success", true);
		msg.put("result", result);
		return msg.toJSONString();
	}

	/** The dispatch stand-in pushes the message to the logged-in phone. */
	protected void pushToPhone(String json) {
		// A false return means the phone had no connection to push to.
		if (!dispatch.push(PHONE, json)) {
			throw new AssertionError("phone not connected");
		}
	}

	/** Keeps the app running until the n-th (from 1) message with this msgId has reached the server. */
	protected JSONObject received(String msgId, int n) {
		waitFor(msgId + " #" + n, () -> dispatch.getReceived(msgId).size() >= n);
		// n counts from 1, hence index n - 1: n = 2 returns the second message of that kind.
		return dispatch.getReceived(msgId).get(n - 1);
	}
}
