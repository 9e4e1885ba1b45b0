/*
 * Follows the client through a failed WebSocket connection, a successful retry and a send after
 * the server has gone. Logging in against a port nobody listens on must broadcast
 * RESPONSE_WEBSOCKET_CONNECT_FAILURE with an empty msg and show the cannot-connect dialog.
 * Switching to the dispatch server's address then reaches the main screen. After the server stops,
 * the fourth tab's version check must broadcast another failure and toast. failures() reads every
 * broadcast the app has sent, so counts taken before an action pick out the new ones.
 */
package com.velnonia.mobilephoneclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.velnonia.mobilephoneclient.ui.MainActivity;
import com.velnonia.mobilephoneclient.ui.SplashActivity;
import com.velnonia.mobilephoneclient.util.NetBroadCastUtil;
import com.velnonia.mobilephoneclient.util.NetConstantUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class WebSocketSenderTest extends AppTestBase {

	@Test
	public void connectFailureThenLoginAgainThenSendWithoutSocket() throws Exception {
		int closedPort;
		// Binding port 0 gets a free port, and closing it at once leaves that port with no
		// listener for the first login.
		try (ServerSocket s = new ServerSocket(0)) {
			closedPort = s.getLocalPort();
		}
		SplashActivity splash = open(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
		waitFor("login form", () -> splash.findViewById(R.id.login) != null);
		((TextView) splash.findViewById(R.id.et_account_number)).setText(PHONE);
		// Points the client at the closed port through the same dialog a person uses.
		selectServer(splash, "ws://127.0.0.1:" + closedPort);
		splash.findViewById(R.id.login).performClick();

		// 连接失败：RESPONSE_WEBSOCKET_CONNECT_FAILURE，msg为""
		waitFor("connect failure", () -> !failures().isEmpty());
		assertEquals("", failures().get(0).getStringExtra("msg"));
		assertEquals(app.getString(R.string.login_fail_network_cannot_connect),
				text(latestDialog().getWindow().getDecorView(), R.id.content));
		// Confirming dismisses the error dialog so the server dialog can be opened again.
		latestDialog().findViewById(R.id.btn_confirm).performClick();

		// 清除连接后重新登录能连上
		selectServer(splash, serverAddress());
		splash.findViewById(R.id.login).performClick();
		// The main screen is only started, not built, so this waits for the start request before
		// openNext takes it.
		waitFor("main screen", () -> shadowOf(splash).peekNextStartedActivity() != null);
		MainActivity main = (MainActivity) openNext(splash);
		assertTrue(dispatch.isConnected(PHONE));

		// 服务器断开后发送：连接服务器失败
		dispatch.stop(1000);
		waitFor("closed", () -> !dispatch.isConnected(PHONE));
		// Failures already recorded are skipped; only those after the server stopped are checked.
		int before = failures().size();
		// "我的"页检查新版本
		main.findViewById(R.id.fourth).performClick();
		host();
		// frag4_ll_3 on the fourth tab triggers a send to the server, here with no connection.
		main.findViewById(R.id.frag4_ll_3).performClick();
		waitFor("send failure", () -> failures().size() > before);
		assertEquals("", failures().get(before).getStringExtra("msg"));
		assertEquals("连接服务器失败", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Opens the server dialog, writes the address into its content field and confirms it.
	 */
	private void selectServer(SplashActivity splash, String address) {
		splash.findViewById(R.id.bn_select_server).performClick();
		Dialog d = latestDialog();
		((TextView) d.findViewById(R.id.content)).setText(address);
		d.findViewById(R.id.btn_confirm).performClick();
	}

	private List<Intent> failures() {
		// Works on a copy of the recorded broadcasts and keeps those from the service whose result
		// is the connect-failure constant, in the order sent.
		return new ArrayList<>(shadowOf(app).getBroadcastIntents()).stream()
				.filter(i -> NetBroadCastUtil.ACTION_FROM_SERVICE.equals(i.getAction())
						&& i.getSerializableExtra("result") == NetConstantUtil.RESPONSE_WEBSOCKET_CONNECT_FAILURE)
				.collect(Collectors.toList());
	}
}
