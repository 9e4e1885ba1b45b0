/*
 * Adds screen helpers on top of AppTestBase. A back camera is registered before each test.
 * returnResult, takePhoto, close and backTo move activities through their lifecycles by hand and
 * each ends with host(). waitToast and waitRows wait on what the screen shows.
 */
package com.velnonia.mobilephoneclient;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's part for the screen tests: a device with a back camera and a mounted card, the
 * result of a finished activity handed back to its caller, a screen brought back to the front.
 */
public abstract class ScreenTestBase extends AppTestBase {

	@Before
	public void device() {
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		// Camera id 0 faces back, so code that looks for a back camera finds one.
		ShadowCamera.addCameraInfo(0, back);
	}

	/** Hands the result of a finished activity back to the one that started it for a result. */
	protected void returnResult(Activity caller, Activity finished) {
		// Only a finishing activity has a result to hand back; anything else fails the test at
		// once.
		if (!finished.isFinishing()) {
			throw new AssertionError(finished.getClass().getSimpleName() + " did not finish");
		}
		// The finished activity's own intent is passed so the caller's shadow can match it to the
		// request it started for a result.
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
		host();
	}

	/** Takes a photo in the app's camera screen, opened from the caller's camera button. */
	protected void takePhoto(Activity caller) {
		caller.findViewById(R.id.bn_camera).performClick();
		Activity camera = openNext(caller);
		// The shutter is expected to finish the camera screen, which returnResult requires.
		camera.findViewById(R.id.btn_shutter_and_recording).performClick();
		returnResult(caller, camera);
	}

	/** Closes a screen as the back key would. */
	protected void close(Activity a) {
		a.finish();
		// Iterates over a copy because matching controllers are removed from activities inside the
		// loop.
		for (ActivityController<? extends Activity> c : new java.util.ArrayList<>(activities)) {
			if (c.get() == a) {
				// Pause, stop and destroy run the screen's teardown callbacks in the order the
				// platform uses.
				c.pause().stop().destroy();
				activities.remove(c);
			}
		}
		host();
	}

	/** Brings a screen back to the front after the one above it closed. */
	protected void backTo(Activity a) {
		for (ActivityController<? extends Activity> c : activities) {
			if (c.get() == a) {
				// Pausing and then resuming replays what coming back to the front does, so the
				// screen's onResume work runs again.
				c.pause().resume();
			}
		}
		host();
	}

	protected void waitToast(String text) {
		waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** Waits until a history list shows this many rows. */
	protected void waitRows(Activity a, int count) {
		ListView list = a.findViewById(R.id.list);
		// All three must hold: an adapter is set, it has exactly count items, and the list is
		// visible.
		waitFor(count + " rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == count
				&& list.isShown());
	}
}
