package com.velnonia.mobilephoneclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.velnonia.mobilephoneclient.ui.MainActivity;
import com.velnonia.mobilephoneclient.util.PreferenceUtils;

import org.junit.Test;

public class LoginTest extends AppTestBase {

	@Test
	public void loginOpensMainScreenAndStartsSync() {
		MainActivity main = login();
		assertNotNull(main.findViewById(R.id.first));
		received("sync-miss");
		received("sync-systemParam");
		assertTrue(PreferenceUtils.getPrefBoolean(app, "isLogin", false));
		assertEquals(PHONE, PreferenceUtils.getPrefString(app, "phonenum", ""));
	}
}
