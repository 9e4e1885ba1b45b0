/*
 * Base for the app's Robolectric tests: each test runs the app against a local dispatch server and
 * file server on ephemeral loopback ports, and drives activities and services by hand. startHost
 * resets the app's static state and starts both servers. open and openNext start activities, and
 * host is the central pump: it idles the main looper, creates and starts the services the app
 * asked for, and destroys finished activities and stopped services. waitFor and pump call host in
 * a loop so that work posted from background threads gets run, and stopHost tears everything down
 * in reverse.
 */
package com.velnonia.mobilephoneclient;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.velnonia.mobilephoneclient.ui.MainActivity;
import com.velnonia.mobilephoneclient.ui.SplashActivity;
import com.velnonia.mobilephoneclient.util.CxUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.DispatchServer;
import standin.FileServer;

/**
 * The host's part for the tests: stand-in servers on free loopback ports, the services the app starts,
 * the activities it opens, and the main looper kept going while other threads work.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/**
	 * The account every test logs in with; it is added to the dispatch server in startHost, and
	 * CommandsTest checks that every message carries it.
	 */
	protected static final String PHONE = "13800138000";

	static {
		// MyApplication.onTerminate ends the process; a test sees the exit as a SecurityException
		System.setSecurityManager(new SecurityManager() {
			// Allows every permission check, so installing this manager changes only how exit is
			// handled.
			@Override
			public void checkPermission(java.security.Permission perm) {
			}

			// Walks the current stack and refuses exit only when onTerminate is among the callers;
			// an exit from anywhere else is let through.
			@Override
			public void checkExit(int status) {
				for (StackTraceElement e : new Throwable().getStackTrace()) {
					if (e.getClassName().equals(MyApplication.class.getName()) && e.getMethodName().equals("onTerminate")) {
						throw new SecurityException("exit");
					}
				}
			}
		});
	}

	/**
	 * Both servers are built anew for every test in startHost.
	 */
	protected DispatchServer dispatch;
	protected FileServer files;
	protected Application app;
	/**
	 * Live services keyed by class name, so a second start of the same class reuses the instance
	 * instead of creating another; insertion order is kept.
	 */
	protected final Map<String, Service> services = new LinkedHashMap<>();
	/**
	 * Controllers in start order, which lets stopHost destroy activities newest first.
	 */
	protected final List<ActivityController<? extends Activity>> activities = new ArrayList<>();

	@Before
	public void startHost() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Runs before anything else starts, so logins and flags left by an earlier test cannot
		// leak into this one.
		freshProcess();
		// the phone has its SD card in (downloads and recordings go there, not to the host's /data)
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Port 0 lets the server pick a free port; serverAddress and the file server URL read the
		// real port after start.
		dispatch = new DispatchServer(0);
		dispatch.addPhone(PHONE);
		dispatch.start();
		files = new FileServer(0, null);
		files.start();
		// Tells the dispatch server where uploads go, using the port the file server actually
		// bound.
		dispatch.setFileServer("http://127.0.0.1:" + files.getPort());
	}

	@After
	public void stopHost() throws Exception {
		// Destroys activities newest first and ignores any that throw, so one broken teardown does
		// not stop the others or the server shutdown below.
		for (int i = activities.size() - 1; i >= 0; i--) {
			try {
				activities.get(i).pause().stop().destroy();
			} catch (RuntimeException ignored) {
			}
		}
		// Services already stopped through host() were removed from the map, so they are not
		// destroyed a second time here.
		for (Service s : services.values()) {
			s.onDestroy();
		}
		dispatch.stop(1000);
		files.stop();
		// Robolectric's teardown would call MyApplication.onTerminate, which ends the process
		RuntimeEnvironment.application = null;
	}

	/** Each test is a new start of the app's process: its static state starts over (Robolectric keeps class statics). */
	protected void freshProcess() {
		// Class statics outlive a test in the same JVM, so each flag the app reads at startup is
		// put back to its cold-start value.
		ReflectionHelpers.setStaticField(SplashActivity.class, "autoLoginFlag", 0);
		ReflectionHelpers.setStaticField(CxUtil.class, "lastClickTime", 0L);
		ReflectionHelpers.setStaticField(CxUtil.class, "lastAlarmTime", 0L);
		MyApplication.isLogin = false;
		MyApplication.isLogined = false;
		MyApplication.queryFlag = true;
		MyApplication.isFirstQuery = true;
		MyApplication myapp = (MyApplication) app;
		myapp.needReConnect = false;
		myapp.isCheckUpdate = false;
		myapp.isTraceMode = false;
		// The list may be null if the application never built it; it is only cleared here, never
		// replaced.
		if (myapp.activities != null) {
			myapp.activities.clear();
		}
	}

	/**
	 * Built from the port the dispatch server bound, so it is valid only after startHost.
	 */
	protected String serverAddress() {
		return "ws://127.0.0.1:" + dispatch.getPort();
	}

	/** Starts an activity as the system would and returns it. */
	protected <T extends Activity> T open(Class<T> cls, Intent intent) {
		// The controller is recorded before setup, so stopHost still tears it down if setup
		// throws.
		ActivityController<T> c = Robolectric.buildActivity(cls, intent);
		activities.add(c);
		// setup takes the activity through create, start and resume until it is visible; host()
		// then starts any services it asked for.
		c.setup();
		host();
		return c.get();
	}

	/** Opens the activity the given one started last. */
	protected Activity openNext(Activity from) {
		// Checks the activity first and then the application, because a start made from the
		// application context is recorded on the application.
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null) {
			next = shadowOf(app).getNextStartedActivity();
		}
		if (next == null) {
			throw new AssertionError("no activity started");
		}
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
			return open(cls, next);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Creates the services the app started and destroys the ones it stopped. */
	protected void host() {
		// Runs pending main-thread work first, so any startService calls it makes are recorded
		// before the queue is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent i;
		// Drains every start request; an onStartCommand that starts further services is picked up
		// in the same pass.
		while ((i = shadowOf(app).getNextStartedService()) != null) {
			ComponentName cn = i.getComponent();
			Service s = services.get(cn.getClassName());
			// The first start creates the service; a later start of the same class only delivers
			// onStartCommand again, as the system does.
			if (s == null) {
				try {
					@SuppressWarnings("unchecked")
					Class<? extends Service> cls = (Class<? extends Service>) Class.forName(cn.getClassName());
					s = Robolectric.buildService(cls, i).create().get();
				} catch (ClassNotFoundException e) {
					throw new AssertionError(e);
				}
				services.put(cn.getClassName(), s);
			}
			// The running list is refreshed before onStartCommand, so code that asks whether this
			// service runs sees it listed.
			runningServices();
			// Flags are always 0 and the start id always 1, however many times the service was
			// started.
			s.onStartCommand(i, 0, 1);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// an activity that finished is destroyed, as the system does, so its receivers stop listening
		for (int k = activities.size() - 1; k >= 0; k--) {
			ActivityController<? extends Activity> c = activities.get(k);
			// Checking isDestroyed keeps an activity already destroyed elsewhere from being torn
			// down twice.
			if (c.get().isFinishing() && !c.get().isDestroyed()) {
				activities.remove(k);
				c.pause().stop().destroy();
				shadowOf(Looper.getMainLooper()).idle();
			}
		}
		// A stop request for a service never created here is ignored.
		while ((i = shadowOf(app).getNextStoppedService()) != null) {
			Service s = services.remove(i.getComponent().getClassName());
			if (s != null) {
				// The list is refreshed after removal, so during onDestroy the service no longer
				// shows as running.
				runningServices();
				s.onDestroy();
			}
		}
		// A last idle runs the work posted by the destroys above.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** What ActivityManager.getRunningServices reports. */
	protected void runningServices() {
		// Rebuilt from the map on every call, so the reported list always matches the services
		// held now, each marked as started.
		List<ActivityManager.RunningServiceInfo> list = new ArrayList<>();
		for (String name : services.keySet()) {
			ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
			info.service = new ComponentName(app, name);
			info.started = true;
			list.add(info);
		}
		shadowOf(app.getSystemService(ActivityManager.class)).setServices(list);
	}

	/** Keeps the main looper going until the condition holds. */
	protected void waitFor(String what, BooleanSupplier cond) {
		// Fixed limit of 15 seconds; on timeout the test fails and names what it waited for.
		long end = System.currentTimeMillis() + 15000;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			// Robolectric's main looper runs posted work only when idled, so host() must run on
			// every round or the condition could never turn true.
			host();
			try {
				// The 20 ms sleep gives background threads, such as the socket readers, time to
				// post their work.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// One more host() after the condition holds, so work it triggered is run before the caller
		// checks anything.
		host();
	}

	/** Lets the app run for a while. */
	protected void pump(long ms) {
		// Unlike waitFor, this never fails and always runs for the full time, calling host() about
		// every 20 ms.
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			host();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Keeps the app running until the dispatch stand-in has received a message with this msgId. */
	protected com.alibaba.fastjson.JSONObject received(String msgId) {
		// Waits until at least one message with this id has arrived, then returns the newest;
		// earlier copies stay in the server's list.
		waitFor(msgId, () -> !dispatch.getReceived(msgId).isEmpty());
		List<com.alibaba.fastjson.JSONObject> got = dispatch.getReceived(msgId);
		return got.get(got.size() - 1);
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** Logs in from the launcher: the login form, the server chosen in "select server", the login button. */
	protected MainActivity login() {
		// Launched with ACTION_MAIN, as the launcher would launch it; the login form can appear
		// later than the splash, hence the wait.
		SplashActivity splash = open(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
		waitFor("login form", () -> splash.findViewById(R.id.login) != null);
		((TextView) splash.findViewById(R.id.et_account_number)).setText(PHONE);
		splash.findViewById(R.id.bn_select_server).performClick();
		// This is the dialog the select-server button just opened; its content field takes the
		// dispatch address, so the app connects to this test's server.
		Dialog d = latestDialog();
		((TextView) d.findViewById(R.id.content)).setText(serverAddress());
		d.findViewById(R.id.btn_confirm).performClick();
		splash.findViewById(R.id.login).performClick();
		// Login counts as done once the splash has started another activity; the cast to
		// MainActivity fails if that activity is anything else.
		waitFor("main screen", () -> shadowOf(splash).peekNextStartedActivity() != null);
		return (MainActivity) openNext(splash);
	}
}
