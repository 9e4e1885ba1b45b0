/*
 * Walks the intercom group flow with group g1 on channel c1, whose members are stored directly
 * through the DAOs. The details screen's call, push-to-talk and channel exit come first, then a
 * reopened screen whose speak request fails. The settings grid then invites, kicks and leaves, and
 * each step is checked in the adapter or the database. tv_info gains one line per result, so each
 * waitForInfo expects the whole text so far. Helpers open the details screen, send touch events to
 * bn_speak and read member names from the grid adapter.
 */
package com.velnonia.mobilephoneclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Adapter;
import android.widget.TextView;

import com.velnonia.mobilephoneclient.db.dao.NrtcGroupDao;
import com.velnonia.mobilephoneclient.db.dao.NrtcWorkerDao;
import com.velnonia.mobilephoneclient.domain.NrtcGroup;
import com.velnonia.mobilephoneclient.domain.NrtcWorker;
import com.velnonia.mobilephoneclient.ui.NrtcGroupDetails;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

public class IntercomTest extends AppTestBase {

	private static final String ZHANG = "13900000001";
	private static final String LI = "13900000002";

	@Test
	public void callSpeakExitInviteRemoveAndLeaveTheGroup() {
		dispatch.addContact("张三", ZHANG);
		dispatch.addContact("李四", LI);
		login();
		received("addressbook");
		new NrtcGroupDao(app).add(new NrtcGroup("g1", "c1", 1, "我", "2024-05-01 09:00:00", "一组", 0, "", PHONE));
		// The logged-in phone is itself a member, so it heads the member line and the grid.
		new NrtcWorkerDao(app).add(new NrtcWorker("我", PHONE, "g1", PHONE));
		new NrtcWorkerDao(app).add(new NrtcWorker("张三", ZHANG, "g1", PHONE));

		NrtcGroupDetails details = openDetails();
		// Members appear in the order they were stored, joined by a comma.
		assertEquals("组内人员:我,张三", text(details.getWindow().getDecorView(), R.id.tv_member));
		details.findViewById(R.id.bn_call).performClick();
		waitForInfo(details, "建立组成功\n");
		// Pressing bn_speak requests the floor and releasing it gives the floor back; each result
		// appends a line.
		touch(details, MotionEvent.ACTION_DOWN);
		waitForInfo(details, "建立组成功\n申请话语权成功\n");
		touch(details, MotionEvent.ACTION_UP);
		waitForInfo(details, "建立组成功\n申请话语权成功\n释放话语权成功\n");
		details.findViewById(R.id.bn_exit_channel).performClick();
		assertTrue(details.isFinishing());

		// 已退出对讲：再按说话失败
		details = openDetails();
		touch(details, MotionEvent.ACTION_DOWN);
		// The new screen starts with empty info, so only the failure line is there.
		waitForInfo(details, "申请话语权失败\n");

		((Button) details.findViewById(R.id.bn_ok)).performClick();
		Activity setting = openNext(details);
		AdapterView<?> grid = setting.findViewById(R.id.list);
		// The grid lists the members and then an 添加 cell, so position 2 below is that cell.
		assertEquals(List.of("我", "张三", "添加"), names(grid.getAdapter()));

		// 邀请：选择界面只列出不在组内的联系人
		grid.performItemClick(null, 2, 2);
		Activity select = openNext(setting);
		AdapterView<?> list = select.findViewById(R.id.list);
		// Of the two contacts only 李四 is outside the group, so the list has one row.
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		select.findViewById(R.id.bn_ok).performClick();
		assertTrue(select.isFinishing());
		// The select screen's result is handed to setting by hand, with its code and intent, so
		// setting can add the chosen member.
		shadowOf(setting).receiveResult(select.getIntent(), shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		waitFor("invited", () -> names(grid.getAdapter()).equals(List.of("我", "张三", "李四", "添加")));

		// 群主踢出张三
		grid.performItemClick(null, 1, 1);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要踢出张三吗？", shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("removed", () -> names(grid.getAdapter()).equals(List.of("我", "李四", "添加")));

		// 退出组：组和成员都删除
		setting.findViewById(R.id.bn_exit_group).performClick();
		waitFor("group left", setting::isFinishing);
		assertNull(new NrtcGroupDao(app).get("g1"));
		// Leaving removes the group and all of its member rows.
		assertTrue(new NrtcWorkerDao(app).getAll("g1").isEmpty());
	}

	private NrtcGroupDetails openDetails() {
		Intent intent = new Intent(app, NrtcGroupDetails.class);
		intent.putExtra("groupId", "g1");
		intent.putExtra("channelId", "c1");
		return open(NrtcGroupDetails.class, intent);
	}

	private void touch(Activity details, int action) {
		// The event has time 0 and position (0,0) in the button's own frame; it is recycled once
		// dispatched.
		MotionEvent e = MotionEvent.obtain(0, 0, action, 0, 0, 0);
		details.findViewById(R.id.bn_speak).dispatchTouchEvent(e);
		e.recycle();
	}

	private void waitForInfo(Activity details, String info) {
		// Newlines are turned into '|' so the wait's label stays on one line in a failure message.
		waitFor("info " + info.replace('\n', '|'), () -> info.equals(text(details.getWindow().getDecorView(), R.id.tv_info)));
	}

	private static List<String> names(Adapter adapter) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// getView is called with no convertView and no parent, so each call builds a fresh
			// row; its tv_worker gives the name.
			names.add(((TextView) adapter.getView(i, null, null).findViewById(R.id.tv_worker)).getText().toString());
		}
		return names;
	}
}
