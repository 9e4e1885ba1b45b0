/*
 * Logs in and checks that notification 1121 is posted, then logs out from the Settings screen and
 * confirms in the dialog. The confirm click ends in System.exit and throws SecurityException, so
 * the test checks the state left by the steps before that call. The notification must be gone and
 * the login flag cleared in memory and in preferences. Both activities must be finishing, and
 * after host() both services must be gone.
 */
package com.velnonia.mobilephoneclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;

import com.velnonia.mobilephoneclient.service.LocationService;
import com.velnonia.mobilephoneclient.service.MainService;
import com.velnonia.mobilephoneclient.ui.MainActivity;
import com.velnonia.mobilephoneclient.util.PreferenceUtils;

import org.junit.Test;

public class LogoutTest extends AppTestBase {

	@Test
	public void logOutStopsTheServicesAndClosesTheApp() {
		MainActivity main = login();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(shadowOf(nm).getNotification(1121));

		main.findViewById(R.id.fourth).performClick();
		host();
		main.findViewById(R.id.frag4_ll_4).performClick();
		Activity setting = openNext(main);
		setting.findViewById(R.id.logout).performClick();
		// The confirm dialog must show the sureexit text before anything is torn down.
		assertEquals(app.getString(R.string.sureexit), text(latestDialog().getWindow().getDecorView(), R.id.content));
		// System.exit 成为 SecurityException；先看它之前做了什么
		assertThrows(SecurityException.class, () -> latestDialog().findViewById(R.id.btn_confirm).performClick());
		assertNull(shadowOf(nm).getNotification(1121));
		assertFalse(MyApplication.isLogin);
		assertFalse(PreferenceUtils.getPrefBoolean(app, "isLogin", true));
		assertTrue(main.isFinishing());
		assertTrue(setting.isFinishing());
		host();
		// Services are checked only after host() has run.
		assertFalse(services.containsKey(MainService.class.getName()));
		assertFalse(services.containsKey(LocationService.class.getName()));
	}
}
