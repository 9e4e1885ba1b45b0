/*
 * Drives the legacy android.hardware.Camera around the activity life cycle: the camera is opened
 * in onResume and released in onPause, while the preview surface comes and goes through
 * SurfaceHolder callbacks. The preview starts only when both exist, and whichever arrives second
 * calls startPreview. The shutter hands a callback to takePicture, and the saved file's path
 * closes the activity.
 */
package com.velnonia.mobilephoneclient.ui;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.velnonia.mobilephoneclient.R;
import com.velnonia.mobilephoneclient.util.Tank;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * In-app camera: a preview and a shutter button. The photo is saved as a .jpg under
 * <external storage>/jhimage/ and returned as RESULT_OK with the String extra "attachment" =
 * its absolute path. The exit button returns RESULT_CANCELED.
 */
public class MCameraActivity extends Activity implements SurfaceHolder.Callback, View.OnClickListener {
	private SurfaceView surfaceView;
	private SurfaceHolder holder;
	private Button bn_shutter;
	private Button bn_exit;
	private Camera camera;
	/**
	 * Set while the surface exists, so onResume knows whether it can start the preview itself.
	 */
	private boolean surfaceReady = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera);
		surfaceView = (SurfaceView) findViewById(R.id.arc_hf_video_view);
		holder = surfaceView.getHolder();
		holder.addCallback(this);
		bn_shutter = (Button) findViewById(R.id.btn_shutter_and_recording);
		bn_exit = (Button) findViewById(R.id.btn_exit);
		bn_shutter.setOnClickListener(this);
		bn_exit.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Camera.open throws when the camera is in use or unavailable, and returns null on a
			// device without a back camera; both cases end as a null camera.
			camera = Camera.open();
		} catch (RuntimeException e) {
			Tank.Debug("camera open failed: " + e.getMessage());
			camera = null;
		}
		if (camera == null) {
			Toast.makeText(this, "相机打开失败", Toast.LENGTH_SHORT).show();
		} else if (surfaceReady) {
			startPreview();
		}
	}

	@Override
	protected void onPause() {
		// 离开界面时释放相机
		if (camera != null) {
			// Releasing here frees the camera for other apps while paused; onResume opens it
			// again.
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	/**
	 * Shows the preview on the surface. It needs both the camera and the surface.
	 */
	private void startPreview() {
		if (camera == null) {
			return;
		}
		try {
			camera.setPreviewDisplay(holder);
			// Rotates the preview a quarter turn for portrait display; it does not change the
			// saved JPEG.
			camera.setDisplayOrientation(90);
			camera.startPreview();
		} catch (IOException e) {
			Tank.Debug("camera preview failed: " + e.getMessage());
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceReady = true;
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceReady = false;
		if (camera != null) {
			// The camera stays open here; only onPause releases it.
			camera.stopPreview();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_shutter_and_recording:
			if (camera == null) {
				Toast.makeText(this, "相机打开失败", Toast.LENGTH_SHORT).show();
				break;
			}
			// 拍照完成前不能再按
			bn_shutter.setEnabled(false);
			camera.takePicture(null, null, pictureCallback);
			break;
		case R.id.btn_exit:
			setResult(RESULT_CANCELED);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Saves the JPEG data and returns its path to the caller.
	 */
	private Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera c) {
			File dir = new File(Environment.getExternalStorageDirectory() + "/jhimage/");
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// Naming the file by the millisecond time keeps successive photos from overwriting
			// each other.
			File file = new File(dir, System.currentTimeMillis() + ".jpg");
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(file);
				out.write(data);
			} catch (IOException e) {
				Tank.Debug("save picture failed: " + e.getMessage());
				Toast.makeText(MCameraActivity.this, "保存照片失败", Toast.LENGTH_SHORT).show();
				// Re-enabled only on failure, because success finishes the activity.
				bn_shutter.setEnabled(true);
				return;
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
					}
				}
			}
			// Reached only after the write succeeded and the stream was closed.
			Intent intent = new Intent();
			intent.putExtra("attachment", file.getAbsolutePath());
			setResult(RESULT_OK, intent);
			finish();
		}
	};
}
