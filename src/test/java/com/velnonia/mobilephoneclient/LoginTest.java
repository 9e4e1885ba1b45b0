/*
 * Covers the login paths. The splash form must open the main screen, register, sync, start the
 * heartbeat and location service, and store the login flags. A wrong number or an unreachable
 * server must show an error TextDialog and start nothing. After restartProcess the splash logs in
 * by itself from stored data. LoginActivity logs in at the server saved under guideUrl. tryLogin
 * fills the form and the server dialog, then returns the text of the error dialog that follows.
 */
package com.velnonia.mobilephoneclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.velnonia.mobilephoneclient.service.LocationService;
import com.velnonia.mobilephoneclient.service.ServiceManager;
import com.velnonia.mobilephoneclient.ui.LoginActivity;
import com.velnonia.mobilephoneclient.ui.MainActivity;
import com.velnonia.mobilephoneclient.ui.SplashActivity;
import com.velnonia.mobilephoneclient.uimodel.TextDialog;
import com.velnonia.mobilephoneclient.util.PreferenceUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

public class LoginTest extends JobTestBase {

	@Test
	public void loginOpensMainScreenAndStartsSync() {
		MainActivity main = login();
		assertNotNull(main.findViewById(R.id.first));
		assertEquals(PHONE, received("register").getString("phone"));
		received("sync-miss");
		received("sync-systemParam");
		received("heartbreak");
		assertTrue(services.containsKey(LocationService.class.getName()));
		assertTrue(PreferenceUtils.getPrefBoolean(app, "isLogin", false));
		assertEquals(PHONE, PreferenceUtils.getPrefString(app, "phonenum", ""));
	}

	@Test
	public void loginErrorsShowTheirDialogs() throws Exception {
		SplashActivity splash = open(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
		waitFor("login form", () -> splash.findViewById(R.id.login) != null);
		int closedPort;
		// Port 0 asks the system for a free port; closing the socket leaves it unbound, so a
		// connection to it is refused.
		try (ServerSocket s = new ServerSocket(0)) {
			closedPort = s.getLocalPort();
		}
		// Cases in order: an empty number, ten digits, an 11-digit number the server does not
		// know, then the valid PHONE at the closed port.
		assertEquals(app.getString(R.string.login_fail_null_number), tryLogin(splash, "", serverAddress()));
		assertEquals(app.getString(R.string.login_fail_error_number), tryLogin(splash, "1380013800", serverAddress()));
		assertEquals(app.getString(R.string.login_fail_unregistered), tryLogin(splash, "13900139000", serverAddress()));
		assertEquals(app.getString(R.string.login_fail_network_cannot_connect),
				tryLogin(splash, PHONE, "ws://127.0.0.1:" + closedPort));
		// None of the failures opened a screen or reached the sync step.
		assertNull(shadowOf(splash).getNextStartedActivity());
		assertTrue(dispatch.getReceived("sync-miss").isEmpty());
	}

	/** Types the number and server, taps login and returns the text of the error dialog that comes up. */
	private String tryLogin(SplashActivity splash, String phone, String server) {
		// The dialog shown before is kept so the wait below accepts only a new one.
		Dialog before = latestDialog();
		((TextView) splash.findViewById(R.id.et_account_number)).setText(phone);
		splash.findViewById(R.id.bn_select_server).performClick();
		Dialog edit = latestDialog();
		((TextView) edit.findViewById(R.id.content)).setText(server);
		edit.findViewById(R.id.btn_confirm).performClick();
		splash.findViewById(R.id.login).performClick();
		waitFor("error dialog", () -> latestDialog() != before && latestDialog() != edit
				&& latestDialog() instanceof TextDialog && latestDialog().isShowing());
		Dialog d = latestDialog();
		String text = ((TextView) d.findViewById(R.id.content)).getText().toString();
		// Confirming closes the dialog before the next attempt.
		d.findViewById(R.id.btn_confirm).performClick();
		return text;
	}

	@Test
	public void nextStartLogsInByItself() {
		login();
		received("register");
		// restartProcess keeps stored data, so the next start finds the saved login.
		restartProcess();
		SplashActivity splash = open(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
		waitFor("main screen", () -> started(splash, MainActivity.class));
		// No login form was built, so the splash went on to the main screen by itself.
		assertNull(splash.findViewById(R.id.login));
		// The first register came from login() before the restart.
		assertEquals(PHONE, received("register", 2).getString("phone"));
	}

	@Test
	public void loginScreenLogsInAtTheStoredServer() {
		PreferenceUtils.setPrefString(app, "guideUrl", serverAddress());
		// LoginActivity is opened directly, so the main service is started first, with guideUrl
		// already stored.
		ServiceManager.startMainService(app);
		host();
		LoginActivity login = open(LoginActivity.class, new Intent());
		((TextView) login.findViewById(R.id.username_edit)).setText("13900139000");
		login.findViewById(R.id.signin_button).performClick();
		waitFor("failure toast", () -> "登录失败".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(login).getNextStartedActivity());

		((TextView) login.findViewById(R.id.username_edit)).setText(PHONE);
		login.findViewById(R.id.signin_button).performClick();
		waitFor("main screen", () -> started(login, MainActivity.class));
		// The failed attempt with the unknown number was the first register the server got, so
		// PHONE's is the second.
		assertEquals(PHONE, received("register", 2).getString("phone"));
		assertEquals(PHONE, received("sentimenttypeandserious").getString("phone"));
	}
}
