/*
 * Opens the version screen by its explicit intent alone and checks that the header title is
 * visible with its text, that the version line is shown and that the back control finishes the
 * screen.
 */
package com.velnonia.mobilephoneclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.velnonia.mobilephoneclient.ui.ShowVersionActivity;

import org.junit.Test;

public class VersionScreenTest extends AppTestBase {

	@Test
	public void showsTheVersionAndGoesBack() {
		// 没有界面打开它，按系统启动它的方式打开
		ShowVersionActivity screen = open(ShowVersionActivity.class, new Intent(app, ShowVersionActivity.class));
		View root = screen.getWindow().getDecorView();
		assertEquals(View.VISIBLE, root.findViewById(R.id.head_title).getVisibility());
		assertEquals("相关信息", text(root, R.id.head_title));
		assertEquals("版本:V1.0", text(root, R.id.tv_version));
		screen.findViewById(R.id.head_back).performClick();
		// The back control only calls finish, so the screen is finishing but not yet destroyed.
		assertTrue(screen.isFinishing());
	}
}
