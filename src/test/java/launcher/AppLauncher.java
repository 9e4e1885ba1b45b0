/*
 * The app's start: does what a phone does for the app and nothing more. It starts the stand-in
 * servers on loopback, starts the app's launcher activity from the manifest, keeps the activity
 * stack (starts, finishes, results), creates the services the app starts, keeps the main looper
 * going in real time and prints the app's log. It also does the phone's other parts that the app
 * uses: `am start`, the gallery (with MediaProvider), the location fix, the screen-on broadcast,
 * and the status bar and home screen (notification and badge lines). Lines on standard input are a
 * person's hands and eyes: type, click, hold, swipe, back, wait, shot, push, server, start, pick,
 * location, screen on, quit (see README).
 * Not a test: run by ./start through JUnitCore.
 */
package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.service.notification.StatusBarNotification;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListPopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.DispatchServer;
import standin.FileServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {
	/**
	 * streamLog keeps log lines with this tag at any level, and lines with other tags only when
	 * they are errors or asserts.
	 */
	private static final String TAG = "mobilephoneclient";
	// 标准输入结束的标记（按引用比较）
	private static final String END = new String("end of input");

	// 活动栈中的一项
	private static class Entry {
		/**
		 * Drives this activity's lifecycle: setup when opened, pause, stop, restart, resume and
		 * destroy as other screens cover or uncover it.
		 */
		ActivityController<? extends Activity> controller;
		Activity activity;
		/**
		 * The intent the activity was opened with; it is handed back with the result to the
		 * caller.
		 */
		Intent request;
		/**
		 * -1 when no result is wanted; finishActivities delivers a result only when this is 0 or
		 * more.
		 */
		int requestCode;
		/**
		 * The entry that was on top when this one opened; it gets the result only if it is
		 * directly below when this one finishes.
		 */
		Entry caller;
		/**
		 * Set while the activity is stopped because a non-floating activity or the gallery covers
		 * it. It tells closeGallery, finishActivities and quit whether a restart or stop is
		 * needed.
		 */
		boolean stopped;
	}

	/** A mistake in a person's command line (not an app fault). */
	private static class Usage extends RuntimeException {
		/**
		 * Thrown by command and its helpers; session prints the message and goes on reading lines.
		 */
		Usage(String msg) {
			super(msg);
		}
	}

	/**
	 * Bottom to top; the last entry is the foreground activity.
	 */
	private final List<Entry> stack = new ArrayList<Entry>();
	/**
	 * Keyed by service class name, so a second start of the same service reuses its controller.
	 * Insertion order fixes the order of getRunningServices.
	 */
	private final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<String, ServiceController<? extends Service>>();
	/**
	 * Filled by the stdin thread and drained by the main loop, so app code runs only on the main
	 * thread.
	 */
	private final BlockingQueue<String> input = new LinkedBlockingQueue<String>();
	private Application app;
	private ShadowApplication shadowApp;
	private ShadowLooper mainLooper;
	private DispatchServer dispatch;
	private FileServer files;
	/**
	 * Counts every startCommand across all services; the first gets 1.
	 */
	private int startId;
	/**
	 * report prints a toast only when a different Toast object is the latest.
	 */
	private Toast lastToast;
	/**
	 * report prints the screen only when the topmost window owner changes.
	 */
	private Object lastWindow;
	// 相册打开时：等待选择的界面和它的请求
	private Entry gallery;
	/**
	 * The intent the gallery was opened with, handed back with its result by closeGallery.
	 */
	private Intent galleryRequest;
	// 状态栏上的通知：id -> 通知
	private Map<Integer, Notification> notifications = new HashMap<Integer, Notification>();

	@Test
	public void session() throws Exception {
		app = RuntimeEnvironment.getApplication();
		shadowApp = shadowOf(app);
		mainLooper = shadowOf(Looper.getMainLooper());
		streamLog();
		// Registering MediaProvider under the MediaStore authority lets pick insert rows and lets
		// the app query the URIs it hands back.
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		// Registered before launch so badge updates from the app's first screen are printed.
		homeScreen();
		// Servers start before launch so the app's first connection finds them listening.
		startServers();
		readInput();
		try {
			launch();
			while (true) {
				// The 20 ms poll keeps the main looper running through step while no line arrives.
				String line = input.poll(20, TimeUnit.MILLISECONDS);
				if (line == null) {
					step();
					continue;
				}
				// Reference comparison, so only the stdin thread's own marker ends the session; a
				// typed line with the same text does not.
				if (line == END) {
					break;
				}
				line = line.trim();
				// Blank lines and lines starting with # are skipped without echo.
				if (line.isEmpty() || line.startsWith("#")) {
					continue;
				}
				if (line.equals("quit")) {
					out("> quit");
					break;
				}
				out("> " + line);
				try {
					// Usage errors are printed and the session goes on; any other exception ends
					// the loop as an app crash.
					command(line);
				} catch (Usage e) {
					out("error: " + e.getMessage());
				}
				// Runs 300 ms of real time after each command so its effects (starts, toasts,
				// dialogs) are reported before the next line is read.
				pump(300);
			}
			// Reached only when input ends or quit is typed; after a crash the activities are left
			// as they are, but finally still stops the servers.
			quit();
		} catch (Throwable t) {
			// 应用崩溃：进程结束
			out("app crashed:");
			t.printStackTrace(System.out);
		} finally {
			stopServers();
		}
	}

	// ---- servers ----

	private void startServers() throws Exception {
		// Each port comes from a system property, then an environment variable, then the server's
		// default.
		int filePort = Integer.parseInt(setting("file.port", "FILE_PORT", "" + FileServer.DEFAULT_PORT));
		int wsPort = Integer.parseInt(setting("dispatch.port", "DISPATCH_PORT", "" + DispatchServer.DEFAULT_PORT));
		files = new FileServer(filePort, null);
		files.start();
		dispatch = new DispatchServer(wsPort);
		dispatch.setFileServer("http://127.0.0.1:" + files.getPort());
		// Phones are split on commas or whitespace; the empty piece a leading separator produces
		// is skipped.
		for (String phone : setting("phones", "PHONES", "13800138000,13900139000").split("[,\\s]+")) {
			if (!phone.isEmpty()) {
				dispatch.addPhone(phone);
			}
		}
		dispatch.start();
		out("dispatch server ws://127.0.0.1:" + dispatch.getPort() + " phones " + dispatch.getPhones()
				+ ", file server http://127.0.0.1:" + files.getPort() + " (" + files.getDir() + ")");
	}

	/**
	 * A failure stopping the dispatch server is printed, and the file server is still stopped.
	 */
	private void stopServers() {
		try {
			if (dispatch != null) {
				dispatch.stop(1000);
			}
		} catch (Exception e) {
			out("dispatch server: " + e);
		}
		if (files != null) {
			files.stop();
		}
	}

	/**
	 * Blank values count as unset, and set values are trimmed.
	 */
	private static String setting(String property, String env, String def) {
		String v = System.getProperty(property);
		if (v == null) {
			v = System.getenv(env);
		}
		return v == null || v.trim().isEmpty() ? def : v.trim();
	}

	// ---- the person's input ----

	private void readInput() {
		// A daemon thread, so a readLine still blocked on stdin does not keep the JVM alive at the
		// end. END is queued after end of file or a read error so the main loop stops.
		Thread reader = new Thread(() -> {
			try {
				BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
				String line;
				while ((line = in.readLine()) != null) {
					input.add(line);
				}
			} catch (Exception e) {
				out("input: " + e);
			}
			input.add(END);
		}, "stdin");
		reader.setDaemon(true);
		reader.start();
	}

	private void command(String line) throws Exception {
		// Split into at most three words, so for type the text after the view name keeps its inner
		// spaces, as in "type et_title two words".
		String[] w = line.split("\\s+", 3);
		String cmd = w[0];
		String arg = w.length > 1 ? w[1] : null;
		String rest = w.length > 2 ? w[2] : "";
		if (cmd.equals("type")) {
			View v = find(need(arg));
			if (!(v instanceof TextView)) {
				throw new Usage(arg + " is not a text field");
			}
			// The field takes focus first, as it would when tapped, so focus listeners run before
			// the text changes.
			v.requestFocus();
			((TextView) v).setText(rest);
		} else if (cmd.equals("click")) {
			// An empty rest means a plain click; a number clicks that item of the list inside the
			// view.
			click(find(need(arg)), arg, rest.trim());
		} else if (cmd.equals("hold")) {
			// Holds the view's centre for the given milliseconds, so "hold start 1500" keeps it
			// down for 1.5 s.
			hold(find(need(arg)), number(rest));
		} else if (cmd.equals("swipe")) {
			// The whole line is split again because swipe needs exactly four numbers after the
			// word.
			String[] p = line.split("\\s+");
			if (p.length != 5) {
				throw new Usage("swipe x1 y1 x2 y2");
			}
			swipe(number(p[1]), number(p[2]), number(p[3]), number(p[4]));
		} else if (cmd.equals("back")) {
			back();
		} else if (cmd.equals("wait")) {
			// Seconds as a decimal: "wait 1.5" runs the looper for 1500 ms of real time.
			pump((long) (decimal(need(arg)) * 1000));
		} else if (cmd.equals("shot")) {
			// Dropping the four letters of "shot" keeps any spaces inside the path; pick does the
			// same.
			shot(new File(line.substring(4).trim()));
		} else if (cmd.equals("start")) {
			start(line.split("\\s+"));
		} else if (cmd.equals("pick")) {
			pick(new File(line.substring(4).trim()));
		} else if (cmd.equals("location")) {
			String[] p = line.split("\\s+");
			if (p.length != 3) {
				throw new Usage("location <lat> <lng>");
			}
			// The fix goes to both the GPS and network providers.
			location(decimal(p[1]), decimal(p[2]));
		} else if (cmd.equals("screen") && "on".equals(arg)) {
			// Only "screen on" is known; any other argument after screen falls through to unknown
			// command.
			app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		} else if (cmd.equals("push") || cmd.equals("server")) {
			// push forwards the whole line; server forwards what follows the word "server", with
			// its leading space.
			String reply = dispatch.command(cmd.equals("push") ? line : line.substring(6));
			if (reply != null && !reply.isEmpty()) {
				out(reply);
			}
		} else {
			throw new Usage("unknown command " + cmd);
		}
	}

	private static String need(String arg) {
		if (arg == null || arg.isEmpty()) {
			throw new Usage("missing argument");
		}
		return arg;
	}

	private static double decimal(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			throw new Usage("not a number: " + s);
		}
	}

	/**
	 * Rounds to the nearest whole number, so "2.6" gives 3 and "-0.4" gives 0.
	 */
	private static int number(String s) {
		try {
			return (int) Math.round(Double.parseDouble(s.trim()));
		} catch (NumberFormatException e) {
			throw new Usage("not a number: " + s);
		}
	}

	private void click(View v, String name, String item) {
		// A disabled view is refused as a person's mistake, not clicked.
		if (!v.isEnabled()) {
			throw new Usage(name + " is not enabled");
		}
		if (item.isEmpty()) {
			v.performClick();
			return;
		}
		// 列表的第 n 项
		int n = number(item);
		// The list can be the view itself or the first list found depth-first inside it.
		AdapterView<?> list = adapterView(v);
		if (list == null) {
			throw new Usage(name + " holds no list");
		}
		// n must be within the adapter's count; for 4 items, n runs 0 to 3.
		if (n < 0 || n >= list.getCount()) {
			throw new Usage(name + " has " + list.getCount() + " items");
		}
		if (list instanceof Spinner) {
			// A Spinner is clicked open and the looper idled so its popup shows; the item is then
			// picked in that popup, as a person would.
			list.performClick();
			mainLooper.idle();
			ListPopupWindow popup = shadowApp.getLatestListPopupWindow();
			if (popup == null || !popup.isShowing()) {
				throw new Usage(name + " did not open");
			}
			popup.performItemClick(n);
			return;
		}
		// Child views are indexed from the first visible item: with position 3 first visible, item
		// 5 is child 2.
		View child = list.getChildAt(n - list.getFirstVisiblePosition());
		list.performItemClick(child, n, list.getItemIdAtPosition(n));
	}

	private static AdapterView<?> adapterView(View v) {
		if (v instanceof AdapterView) {
			return (AdapterView<?>) v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				AdapterView<?> a = adapterView(g.getChildAt(i));
				if (a != null) {
					return a;
				}
			}
		}
		return null;
	}

	/**
	 * The touch lands on the view's centre in window coordinates and goes to the root view, so
	 * whatever lies on top at that point receives it.
	 */
	private void hold(View v, int ms) {
		View root = v.getRootView();
		int[] at = new int[2];
		v.getLocationInWindow(at);
		float x = at[0] + v.getWidth() / 2f;
		float y = at[1] + v.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		touch(root, down, MotionEvent.ACTION_DOWN, x, y);
		// Real time passes between down and up, so long-press and hold-to-record timers fire.
		pump(ms);
		touch(root, down, MotionEvent.ACTION_UP, x, y);
	}

	/**
	 * Screen coordinates are shifted by the top window's frame into window coordinates. Ten moves
	 * 20 ms apart make the swipe last about 200 ms. For 0 to 100 in x, move 5 lands at 50.
	 */
	private void swipe(int x1, int y1, int x2, int y2) {
		Window w = window(top());
		Rect f = frame(w);
		View root = w.getDecorView();
		int steps = 10;
		long down = SystemClock.uptimeMillis();
		touch(root, down, MotionEvent.ACTION_DOWN, x1 - f.left, y1 - f.top);
		for (int i = 1; i <= steps; i++) {
			pump(20);
			touch(root, down, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / (float) steps - f.left,
					y1 + (y2 - y1) * i / (float) steps - f.top);
		}
		touch(root, down, MotionEvent.ACTION_UP, x2 - f.left, y2 - f.top);
	}

	private void touch(View root, long down, int action, float x, float y) {
		// All events of one gesture share its down time; the event time is the current uptime.
		MotionEvent ev = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
		ev.setSource(InputDevice.SOURCE_TOUCHSCREEN);
		root.dispatchTouchEvent(ev);
		ev.recycle();
		// Idling after each event lets handlers posted by the touch run before the next one.
		mainLooper.idle();
	}

	private void back() {
		// While the gallery is open, back closes it with a cancelled result instead of reaching
		// the app.
		if (gallery != null) {
			closeGallery(Activity.RESULT_CANCELED, null);
			return;
		}
		View root = window(top()).getDecorView();
		long down = SystemClock.uptimeMillis();
		// BACK down and up go to the top window's decor view, with the looper idled between them
		// as between two key presses.
		root.dispatchKeyEvent(new KeyEvent(down, down, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
		mainLooper.idle();
		root.dispatchKeyEvent(new KeyEvent(down, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
	}

	// ---- the phone's other parts ----

	/** As `am start -n`: an activity the manifest declares, by an explicit intent with String extras. */
	private void start(String[] w) {
		if (w.length < 2) {
			throw new Usage("start <activity> [key=value ...]");
		}
		// w[1] must be the full class name; it is checked against the manifest before anything
		// starts.
		ComponentName cn = new ComponentName(app.getPackageName(), w[1]);
		try {
			app.getPackageManager().getActivityInfo(cn, 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new Usage("the manifest declares no activity " + w[1]);
		}
		Intent intent = new Intent().setComponent(cn).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		for (int i = 2; i < w.length; i++) {
			int eq = w[i].indexOf('=');
			// eq <= 0 refuses both a missing '=' and an empty key; the value may itself hold '='.
			if (eq <= 0) {
				throw new Usage("not key=value: " + w[i]);
			}
			intent.putExtra(w[i].substring(0, eq), w[i].substring(eq + 1));
		}
		// -1 means no caller gets a result, as with an activity started from outside.
		open(intent, -1);
	}

	/** The gallery hands back the file as a media content URI. */
	private void pick(File file) {
		// Only valid while an app screen waits on an ACTION_PICK that no app activity handles.
		if (gallery == null) {
			throw new Usage("no gallery is open");
		}
		if (!file.isFile()) {
			throw new Usage("no file " + file);
		}
		ContentValues row = new ContentValues();
		row.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
		// Inserting the path gives a content URI for it, which is what the app receives as the
		// picked item.
		Uri uri = app.getContentResolver().insert(MediaStore.Files.getContentUri("external"), row);
		closeGallery(Activity.RESULT_OK, new Intent().setData(uri));
	}

	private void closeGallery(int resultCode, Intent data) {
		// gallery is cleared first, so back and report no longer treat it as open while the result
		// is delivered.
		Entry e = gallery;
		gallery = null;
		// Restart, then result, then resume: the waiting screen gets onActivityResult before it
		// resumes, as when a real picker returns.
		e.controller.restart();
		e.stopped = false;
		shadowOf(e.activity).receiveResult(galleryRequest, resultCode, data);
		e.controller.resume();
	}

	/** A fix for the GPS and network providers. */
	private void location(double lat, double lng) {
		LocationManager lm = app.getSystemService(LocationManager.class);
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			Location fix = new Location(provider);
			fix.setLatitude(lat);
			fix.setLongitude(lng);
			fix.setAccuracy(10);
			// The fix time is wall-clock milliseconds, while the elapsed time comes from the
			// device's own clock.
			fix.setTime(wall());
			fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
			shadowOf(lm).simulateLocation(fix);
		}
	}

	/** The home screen: shows the launcher badge the app sets. */
	private void homeScreen() {
		BroadcastReceiver badge = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// A badge broadcast without a badge_count extra prints 0.
				out("badge: " + intent.getIntExtra("badge_count", 0));
			}
		};
		app.registerReceiver(badge, new IntentFilter("android.intent.action.BADGE_COUNT_UPDATE"), Context.RECEIVER_EXPORTED);
	}

	/** The status bar: a line for each notification posted, changed or cancelled. */
	private void statusBar() {
		// Posted notifications are compared with the last pass by object identity. A new or
		// replaced Notification under an id prints a line, and an id no longer active prints a
		// cancellation.
		Map<Integer, Notification> now = new HashMap<Integer, Notification>();
		for (StatusBarNotification sbn : app.getSystemService(NotificationManager.class).getActiveNotifications()) {
			Notification n = sbn.getNotification();
			now.put(sbn.getId(), n);
			if (notifications.get(sbn.getId()) != n) {
				out("notification: " + shown(n));
			}
		}
		for (Map.Entry<Integer, Notification> old : notifications.entrySet()) {
			if (!now.containsKey(old.getKey())) {
				out("notification cancelled: " + shown(old.getValue()));
			}
		}
		notifications = now;
	}

	private static String shown(Notification n) {
		// An extra that is not set is printed as null.
		return n.extras.getCharSequence(Notification.EXTRA_TITLE) + " | " + n.extras.getCharSequence(Notification.EXTRA_TEXT);
	}

	// ---- what is on the screen ----

	/** The shown windows' owners (activities and dialogs), bottom to top. */
	private List<Object> windows() {
		// When the top activity has a floating window, the one below is listed too, since it still
		// shows behind it.
		List<Object> list = new ArrayList<Object>();
		if (stack.isEmpty()) {
			return list;
		}
		Activity top = stack.get(stack.size() - 1).activity;
		if (stack.size() > 1 && top.getWindow().isFloating()) {
			list.add(stack.get(stack.size() - 2).activity);
		}
		list.add(top);
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// Dialogs are listed if their context unwraps to the top activity or to no activity at
			// all, such as the application; dialogs of activities underneath are left out.
			if (d.isShowing() && !list.contains(d)) {
				Context c = d.getContext();
				// Unwraps nested ContextWrappers until an Activity or a plain context is reached.
				while (c instanceof ContextWrapper && !(c instanceof Activity)) {
					c = ((ContextWrapper) c).getBaseContext();
				}
				if (c == top || !(c instanceof Activity)) {
					list.add(d);
				}
			}
		}
		return list;
	}

	private Object top() {
		List<Object> list = windows();
		if (list.isEmpty()) {
			throw new Usage("no window is shown");
		}
		// The last owner in the list is the one drawn on top.
		return list.get(list.size() - 1);
	}

	private static Window window(Object owner) {
		return owner instanceof Dialog ? ((Dialog) owner).getWindow() : ((Activity) owner).getWindow();
	}

	/** A view by its id name, in the top dialog first, then down to the top activity. */
	private View find(String name) {
		// Searches from the top window down, so a dialog's view wins over one with the same id in
		// the activity. A match that is not shown is refused rather than searched past.
		int id = idOf(name);
		List<Object> list = windows();
		for (int i = list.size() - 1; i >= 0; i--) {
			View v = window(list.get(i)).getDecorView().findViewById(id);
			if (v != null) {
				if (!v.isShown()) {
					throw new Usage(name + " is not shown");
				}
				return v;
			}
		}
		throw new Usage("no view " + name + " on the screen");
	}

	private int idOf(String name) {
		int id = 0;
		int colon = name.indexOf(':');
		if (colon > 0) {
			// "pkg:id/name" and "pkg:name" both look up name in pkg; "android:id/button1" gives
			// the framework's button1.
			id = app.getResources().getIdentifier(name.substring(colon + 1).replace("id/", ""), "id", name.substring(0, colon));
		} else {
			// A bare name is looked up in the app's package first, then in the framework's.
			id = app.getResources().getIdentifier(name, "id", app.getPackageName());
			if (id == 0) {
				id = app.getResources().getIdentifier(name, "id", "android");
			}
		}
		if (id == 0) {
			throw new Usage("unknown view id " + name);
		}
		return id;
	}

	private Rect frame(Window w) {
		DisplayMetrics dm = app.getResources().getDisplayMetrics();
		View d = w.getDecorView();
		WindowManager.LayoutParams lp = w.getAttributes();
		Rect r = new Rect();
		// Places the window on the display by its gravity and x/y offsets; a full-screen window
		// gets a frame starting at 0,0.
		Gravity.apply(lp.gravity, d.getWidth(), d.getHeight(), new Rect(0, 0, dm.widthPixels, dm.heightPixels), lp.x, lp.y, r);
		return r;
	}

	private void shot(File file) throws Exception {
		if (file.getPath().isEmpty()) {
			throw new Usage("shot <file.png>");
		}
		DisplayMetrics dm = app.getResources().getDisplayMetrics();
		Bitmap bitmap = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.BLACK);
		for (Object owner : windows()) {
			Window w = window(owner);
			WindowManager.LayoutParams lp = w.getAttributes();
			// A dim-behind window first darkens everything drawn so far; a dimAmount of 0.6 paints
			// black at alpha 153.
			if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
				canvas.drawColor(Color.argb((int) (lp.dimAmount * 255), 0, 0, 0));
			}
			Rect f = frame(w);
			canvas.save();
			// Each decor view is drawn at its frame's origin, bottom window first, so upper
			// windows cover lower ones.
			canvas.translate(f.left, f.top);
			w.getDecorView().draw(canvas);
			canvas.restore();
		}
		try (OutputStream os = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
		}
		out("saved " + file.getAbsolutePath() + " (" + dm.widthPixels + "x" + dm.heightPixels + ")");
	}

	private static StringBuilder texts(View v, StringBuilder sb) {
		// A view that is not visible is skipped along with all its children.
		if (v.getVisibility() != View.VISIBLE) {
			return sb;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			// Texts are joined depth-first with " | " between them, leaving out empty ones.
			sb.append(sb.length() > 0 ? " | " : "").append(((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), sb);
			}
		}
		return sb;
	}

	// ---- the host ----

	private static long wall() {
		// java.time 不经 Robolectric 的时钟
		return Instant.now().toEpochMilli();
	}

	/** Runs the main looper for ms of real time. */
	private void pump(long ms) {
		// The do-while makes even pump(0) run one step; each pass then sleeps 10 ms.
		long end = wall() + ms;
		do {
			step();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// Keeps the interrupt flag set and stops pumping early.
				Thread.currentThread().interrupt();
				return;
			}
		} while (wall() < end);
	}

	/** Brings the looper's clock up to real time, runs what is due, then does the host's part. */
	private void step() {
		// lag is how far the looper clock trails the wall clock. idleFor advances it by that much
		// and runs every task that falls due, so a postDelayed of 500 ms fires after 500 ms of
		// real time.
		long lag = wall() - SystemClock.uptimeMillis();
		if (lag > 0) {
			mainLooper.idleFor(Duration.ofMillis(lag));
		} else {
			mainLooper.idle();
		}
		boolean changed;
		// Starting or finishing an activity or a service can start others, so these run again
		// after each idle until a pass changes nothing.
		do {
			changed = startActivities();
			changed |= finishActivities();
			changed |= runServices();
			if (changed) {
				mainLooper.idle();
			}
		} while (changed);
		// Reporting comes after the screen has settled, so one command prints only its final
		// state.
		report();
	}

	private void launch() throws Exception {
		// 设备时钟：墙上时间
		SystemClock.setCurrentTimeMillis(wall());
		// The launcher activity comes from the manifest, and the first match is used.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
		if (found.isEmpty()) {
			throw new IllegalStateException("the manifest names no launcher activity");
		}
		main.setComponent(new ComponentName(app.getPackageName(), found.get(0).activityInfo.name));
		main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		open(main, -1);
		// Lets the first screen settle and be reported before any input is taken.
		pump(300);
	}

	private Entry topEntry() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1);
	}

	private boolean startActivities() {
		List<IntentForResult> started = new ArrayList<IntentForResult>();
		IntentForResult r;
		// 记录是后进先出的
		while ((r = shadowApp.getNextStartedActivityForResult()) != null) {
			// The plain start record is drained alongside the for-result one, so the two queues
			// stay paired.
			shadowApp.getNextStartedActivity();
			// Adding at index 0 reverses the records into the order the app started them.
			started.add(0, r);
		}
		for (IntentForResult s : started) {
			open(s.intent, s.requestCode);
		}
		return !started.isEmpty();
	}

	private void open(Intent intent, int requestCode) {
		// The current top becomes the caller, and possibly the result receiver, of what is opened.
		Entry caller = topEntry();
		ComponentName cn = intent.getComponent();
		if (cn == null) {
			// An implicit intent is resolved, but only to an activity of this app.
			ResolveInfo ri = app.getPackageManager().resolveActivity(intent, 0);
			if (ri != null && app.getPackageName().equals(ri.activityInfo.packageName)) {
				cn = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
			}
		}
		// A pick that nothing in the app handles, where a result is wanted, opens the gallery. The
		// caller is paused and stopped, and no stack entry is added.
		if (cn == null && Intent.ACTION_PICK.equals(intent.getAction()) && requestCode >= 0 && caller != null) {
			// 相册盖住界面，等 pick 或 back
			out("(gallery) " + intent + ": pick <file> or back");
			gallery = caller;
			galleryRequest = intent;
			caller.controller.pause().stop();
			caller.stopped = true;
			return;
		}
		// Anything else outside the app is not opened; a caller waiting for a result gets
		// RESULT_CANCELED at once.
		if (cn == null || !app.getPackageName().equals(cn.getPackageName())) {
			// 应用外的界面（桌面、拨号、安装）：不打开，要结果的得到取消
			out("(outside the app) " + intent);
			if (requestCode >= 0 && caller != null) {
				shadowOf(caller.activity).receiveResult(intent, Activity.RESULT_CANCELED, null);
			}
			return;
		}
		Class<? extends Activity> cls;
		try {
			cls = Class.forName(cn.getClassName()).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException("no activity class " + cn.getClassName(), e);
		}
		if (caller != null) {
			// The caller is paused before the new activity is created, as on a device.
			caller.controller.pause();
		}
		Entry e = new Entry();
		e.request = intent;
		e.requestCode = requestCode;
		e.caller = caller;
		// Runs before setup, so the new activity already sees itself as the top of the task in its
		// own onCreate.
		tasks(cn);
		e.controller = Robolectric.buildActivity(cls, intent).setup();
		e.activity = e.controller.get();
		stack.add(e);
		// Behind a floating activity the caller stays started; windows() still lists it as
		// showing.
		if (caller != null && !e.activity.getWindow().isFloating()) {
			caller.controller.stop();
			caller.stopped = true;
		}
	}

	private boolean finishActivities() {
		boolean changed = false;
		// Scans top to bottom, so removing an entry does not shift the indexes still to be
		// visited.
		for (int i = stack.size() - 1; i >= 0; i--) {
			Entry e = stack.get(i);
			if (!e.activity.isFinishing()) {
				continue;
			}
			changed = true;
			boolean wasTop = i == stack.size() - 1;
			stack.remove(i);
			// Only a finishing top entry hands back its result and uncovers the one below; a
			// finishing entry lower down is just destroyed.
			if (wasTop) {
				e.controller.pause();
				Entry below = topEntry();
				if (below != null) {
					// The result goes back only if a result was asked for and the screen now on
					// top is the one that asked.
					if (e.requestCode >= 0 && below == e.caller) {
						shadowOf(below.activity).receiveResult(e.request, shadowOf(e.activity).getResultCode(),
								shadowOf(e.activity).getResultIntent());
					}
					if (below.stopped) {
						below.controller.restart();
						below.stopped = false;
					}
					below.controller.resume();
				}
				e.controller.stop();
			}
			e.controller.destroy();
			// The task list is rebuilt after every removal so getRunningTasks never names a
			// destroyed activity.
			tasks(null);
		}
		return changed;
	}

	/** What ActivityManager.getRunningTasks reports: the one task of the app. */
	private void tasks(ComponentName starting) {
		List<ActivityManager.RunningTaskInfo> list = new ArrayList<ActivityManager.RunningTaskInfo>();
		List<ComponentName> names = new ArrayList<ComponentName>();
		for (Entry e : stack) {
			names.add(e.activity.getComponentName());
		}
		// The activity being created is counted as the top, after the ones already on the stack.
		if (starting != null) {
			names.add(starting);
		}
		if (!names.isEmpty()) {
			ActivityManager.RunningTaskInfo t = new ActivityManager.RunningTaskInfo();
			t.baseActivity = names.get(0);
			t.topActivity = names.get(names.size() - 1);
			t.numActivities = names.size();
			list.add(t);
		}
		shadowOf(app.getSystemService(ActivityManager.class)).setTasks(list);
	}

	private boolean runServices() {
		boolean changed = false;
		Intent i;
		// Each queued start creates the service if needed, then delivers the intent.
		while ((i = shadowApp.getNextStartedService()) != null) {
			changed = true;
			startService(i);
		}
		// stopService requests that resolve outside the app are drained but ignored.
		while ((i = shadowApp.getNextStoppedService()) != null) {
			changed = true;
			ComponentName cn = serviceName(i);
			if (cn != null) {
				stopService(cn.getClassName());
			}
		}
		// Iterates over a copy because stopService removes from the map; a service that called
		// stopSelf is destroyed here.
		for (String name : new ArrayList<String>(services.keySet())) {
			if (shadowOf(services.get(name).get()).isStoppedBySelf()) {
				changed = true;
				stopService(name);
			}
		}
		return changed;
	}

	private ComponentName serviceName(Intent intent) {
		ComponentName cn = intent.getComponent();
		if (cn == null) {
			ResolveInfo ri = app.getPackageManager().resolveService(intent, 0);
			if (ri != null) {
				cn = new ComponentName(ri.serviceInfo.packageName, ri.serviceInfo.name);
			}
		}
		// Only services of this app are run; anything else gives null.
		return cn != null && app.getPackageName().equals(cn.getPackageName()) ? cn : null;
	}

	private void startService(Intent intent) {
		ComponentName cn = serviceName(intent);
		if (cn == null) {
			out("(service outside the app) " + intent);
			return;
		}
		ServiceController<? extends Service> c = services.get(cn.getClassName());
		if (c == null) {
			Class<? extends Service> cls;
			try {
				cls = Class.forName(cn.getClassName()).asSubclass(Service.class);
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException("no service class " + cn.getClassName(), e);
			}
			c = Robolectric.buildService(cls, intent);
			services.put(cn.getClassName(), c);
			// The running-services list is updated before onCreate, so the new service already
			// sees itself as running.
			runningServices();
			c.create();
		}
		// Every start, including repeats of a running service, gets the next startId from the
		// shared counter.
		c.withIntent(intent).startCommand(0, ++startId);
	}

	private void stopService(String name) {
		// Removed and the list updated before onDestroy, so the dying service no longer sees
		// itself as running.
		ServiceController<? extends Service> c = services.remove(name);
		if (c != null) {
			runningServices();
			c.destroy();
		}
	}

	/** What ActivityManager.getRunningServices reports. */
	private void runningServices() {
		List<ActivityManager.RunningServiceInfo> list = new ArrayList<ActivityManager.RunningServiceInfo>();
		for (String name : services.keySet()) {
			ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
			info.service = new ComponentName(app.getPackageName(), name);
			info.process = app.getPackageName();
			info.pid = Process.myPid();
			info.uid = Process.myUid();
			info.started = true;
			list.add(info);
		}
		shadowOf(app.getSystemService(ActivityManager.class)).setServices(list);
	}

	private void quit() {
		while (!stack.isEmpty()) {
			// Tears down from the top. Entries already stopped skip pause and stop, and the looper
			// is idled after each destroy.
			Entry e = stack.remove(stack.size() - 1);
			if (!e.stopped) {
				e.controller.pause().stop();
			}
			e.controller.destroy();
			mainLooper.idle();
		}
		// Services go after the activities, iterating over a copy since stopService removes
		// entries.
		for (String name : new ArrayList<String>(services.keySet())) {
			stopService(name);
		}
		mainLooper.idle();
		// A last report prints any toast or notification change from the teardown.
		report();
		out("session ended");
	}

	// ---- what a person sees ----

	private void report() {
		statusBar();
		Toast toast = ShadowToast.getLatestToast();
		// Toasts are compared by object identity, so the same text shown twice is printed twice.
		if (toast != null && toast != lastToast) {
			lastToast = toast;
			out("toast: " + ShadowToast.getTextOfLatestToast());
		}
		List<Object> list = windows();
		Object top = list.isEmpty() ? null : list.get(list.size() - 1);
		if (top != lastWindow) {
			lastWindow = top;
			if (top == null) {
				out("screen: (no activity)");
			} else if (top instanceof Dialog) {
				out("dialog: " + texts(((Dialog) top).getWindow().getDecorView(), new StringBuilder()));
			} else {
				out("screen: " + top.getClass().getSimpleName());
			}
		}
	}

	/** The app's log (tag mobilephoneclient) and every error, as they are written. */
	private static void streamLog() {
		// Robolectric writes log lines as "L/tag: message". Lines with this app's tag are kept at
		// every level; any tag is kept at level E or A. So "E/Other: x" prints and "D/Other: x"
		// does not.
		ShadowLog.stream = new PrintStream(System.out, true) {
			private boolean keep;

			@Override
			public void println(String s) {
				int colon = s.indexOf(": ");
				// keep persists after the line, so the stack trace lines that follow, which arrive
				// through println(Object), share its fate.
				keep = s.length() > 2 && s.charAt(1) == '/' && colon > 2
						&& (TAG.equals(s.substring(2, colon)) || s.charAt(0) == 'E' || s.charAt(0) == 'A');
				if (keep) {
					super.println(s);
				}
			}

			@Override
			public void println(Object o) {
				// 异常的堆栈行
				if (keep) {
					super.println(o);
				}
			}
		};
	}

	/**
	 * Synchronized so lines from the stdin thread and the main thread never interleave; the flush
	 * makes each line visible to a reading pipe at once.
	 */
	private static synchronized void out(String s) {
		System.out.println(s);
		System.out.flush();
	}
}
