/*
 * Records through VoiceDialog with a microphone source that delivers bytes at real-time pace. It
 * then checks that releasing the button turns the raw capture into an MP3 under jhimage/record and
 * removes the raw file, and that tv2 closes the dialog and hands the MP3 path to the upload
 * screen. Holding the start button is a touch down, and releasing it is a touch up sent straight
 * to that button.
 */
package com.velnonia.mobilephoneclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.velnonia.mobilephoneclient.ui.UploadFileActivity;
import com.velnonia.mobilephoneclient.ui.VoiceDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class VoiceDialogTest extends AppTestBase {

	@Test
	public void holdToRecordLeavesAnMp3AndHandsItToTheScreen() throws IOException {
		// 麦克风像真的一样按时间给出声音（8000Hz 16位单声道），读取时等待
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				// 8000 Hz 16-bit mono is 16000 bytes a second, or 16 bytes a millisecond, so a
				// read of 1600 bytes sleeps 100 ms before reporting them all as read.
				SystemClock.sleep(size / 16);
				return size;
			}
		});
		UploadFileActivity upload = open(UploadFileActivity.class, new Intent(app, UploadFileActivity.class));
		VoiceDialog dialog = new VoiceDialog(upload, 2);
		dialog.show();

		File raw = new File(Environment.getExternalStorageDirectory(), "jhimage/record/audio_recorder.raw");
		press(dialog.findViewById(R.id.start), MotionEvent.ACTION_DOWN);
		// 8000 bytes at 16000 bytes a second is half a second of recording, so the button is not
		// released before any sound exists.
		waitFor("half a second of sound", () -> raw.length() >= 8000);
		press(dialog.findViewById(R.id.start), MotionEvent.ACTION_UP);

		// tv_addr shows the finished MP3's path, which is read back as the file to check.
		File mp3 = new File(((TextView) dialog.findViewById(R.id.tv_addr)).getText().toString());
		assertEquals(new File(Environment.getExternalStorageDirectory(), "jhimage/record"), mp3.getParentFile());
		assertTrue(mp3.getName().endsWith(".mp3"));
		assertTrue(mp3.length() > 0);
		byte[] head = new byte[2];
		try (FileInputStream in = new FileInputStream(mp3)) {
			assertEquals(2, in.read(head));
		}
		// MPEG音频帧同步字
		assertTrue((head[0] & 0xff) == 0xff && (head[1] & 0xe0) == 0xe0);
		// The raw capture is deleted once it has been encoded.
		assertFalse(raw.exists());

		// tv2 closes the dialog and passes the MP3 path to the screen that opened it.
		dialog.findViewById(R.id.tv2).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(mp3.getPath(), text(upload.getWindow().getDecorView(), R.id.iv_app_icon));
	}

	private static void press(View button, int action) {
		// The event goes straight to the button's dispatchTouchEvent, so the zero times and
		// coordinates do not matter.
		MotionEvent e = MotionEvent.obtain(0, 0, action, 0, 0, 0);
		button.dispatchTouchEvent(e);
		e.recycle();
	}
}
