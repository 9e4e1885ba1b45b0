/*
 * Dialog for recording a voice note by holding a button, then playing it, deleting it or handing
 * its mp3 path back to the screen that opened it. Pressing start builds an AudioRecorder2Mp3Util
 * and records; releasing stops, converts and shows the path. util is non-null only while a
 * recording runs, and voice_path holds the latest mp3 path.
 */
package com.velnonia.mobilephoneclient.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.velnonia.mobilephoneclient.R;
import com.velnonia.mobilephoneclient.util.AudioRecorder2Mp3Util;
import com.velnonia.mobilephoneclient.util.PhoneControlUtils;
import com.velnonia.mobilephoneclient.util.Tank;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class VoiceDialog extends Dialog implements android.view.View.OnClickListener {

	private Button bn_start, bn_play, bn_remove, tv1, tv2;
	private TextView tv_addr;
	private Context mContext;
	private int type;// 标记是那个界面上传语音
	private AudioRecorder2Mp3Util util = null;
	private String voice_path;
	/**
	 * Set once the first recording starts; every later recording calls cleanFile(RAW | MP3) before it
	 * begins.
	 */
	private boolean canClean = false;

	/**
	 * type must match the class of context: 1 for LaunchTaskDetailActivity, 2 for
	 * UploadFileActivity and 3 for UploadMissionActivity, or the cast on confirm fails.
	 */
	public VoiceDialog(Context context, int type) {
		super(context, R.style.LoginDialog);
		mContext = context;
		this.type = type;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_recoder);
		setCanceledOnTouchOutside(false);
		bn_start = (Button) findViewById(R.id.start);
		bn_play = (Button) findViewById(R.id.play);
		bn_remove = (Button) findViewById(R.id.remove);
		tv1 = (Button) findViewById(R.id.tv1);
		tv2 = (Button) findViewById(R.id.tv2);
		tv_addr = (TextView) findViewById(R.id.tv_addr);
		bn_play.setOnClickListener(this);
		bn_remove.setOnClickListener(this);
		tv1.setOnClickListener(this);
		tv2.setOnClickListener(this);

		bn_start.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					Tank.Debug("按下");
					startVoice();
					break;
				case MotionEvent.ACTION_UP:
				// A cancelled gesture is handled like a release, so the recording stops when the
				// touch is taken away.
				case MotionEvent.ACTION_CANCEL:
					Tank.Debug("弹起");
					stopVoice();
					break;
				default:
					break;
				}
				// Returning false leaves the event unconsumed, for the button's default handling.
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv1:
			// Closing the recorder first ends any running recording; voice_path is not handed back
			// on this path.
			if (util != null) {
				util.close();
				util = null;
			}
			dismiss();
			break;
		case R.id.play:
			playVoice();
			break;
		case R.id.remove:
			removeVoice();
			break;
		case R.id.tv2:
			// voice_path may still be null here if nothing was recorded or the file was removed.
			if (type == 3) {
				((UploadMissionActivity) mContext).setVoicePath(voice_path);
			} else if (type == 1) {
				((LaunchTaskDetailActivity) mContext).setVoicePath(voice_path);
			} else if (type == 2) {
				((UploadFileActivity) mContext).setVoicePath(voice_path);
			}

			dismiss();
			break;
		default:
			break;
		}

	}

	/**
	 * 删除语音文件
	 */
	private void removeVoice() {
		if (voice_path != null || !TextUtils.isEmpty(voice_path)) {
			File file = new File(voice_path);
			// The path and label are cleared only when the file existed; a missing file leaves
			// them unchanged.
			if (file != null && file.exists()) {
				file.delete();
				voice_path = null;
				tv_addr.setText("");
			}
		}

	}

	/**
	 * 播放语音
	 */
	private void playVoice() {
		if (voice_path != null || !TextUtils.isEmpty(voice_path)) {
			File file = new File(voice_path);
			if (file != null && file.exists()) {
				PhoneControlUtils.openFile(mContext, file);
			}
		}

	}

	private void stopVoice() {
		try {
			// Order matters: stop and convert first, then cleanFile(RAW), then close; util goes back
			// to null so the next press builds a new recorder.
			util.stopRecordingAndConvertFile();
			util.cleanFile(AudioRecorder2Mp3Util.RAW);
			util.close();
			util = null;
			tv_addr.setText(voice_path);

		} catch (Exception e) {
			Tank.Debug("录音异常!");
			if (util != null) {
				util.close();
				util = null;
			}
		}
	}

	private void startVoice() {
		try {

			if (!PhoneControlUtils.sdCardExist()) {
				// A recorder is built only when none exists, so repeated down events during one
				// recording are ignored.
				if (util == null) {
					// Without an SD card recordings go under the app's own files folder; otherwise
					// under the external storage directory.
					String savepath = mContext.getFilesDir() + File.separator + "jhimage/record/";
					File file = new File(savepath);
					if (!file.exists()) {
						file.mkdirs();
					}
					// File names use the current time down to the second, so two starts within the
					// same second get the same path.
					String mp3Path = savepath + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".mp3";
					util = new AudioRecorder2Mp3Util(null, savepath + "audio_recorder.raw", mp3Path);
					if (canClean) {
						util.cleanFile(AudioRecorder2Mp3Util.RAW | AudioRecorder2Mp3Util.MP3);
					}
					util.startRecording();
					canClean = true;
					voice_path = mp3Path;
				}
			} else {
				if (util == null) {
					String savepath = Environment.getExternalStorageDirectory() + File.separator + "jhimage/record/";
					File file = new File(savepath);
					if (!file.exists()) {
						file.mkdirs();
					}
					String mp3Path = savepath + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".mp3";
					util = new AudioRecorder2Mp3Util(null, savepath + "audio_recorder.raw", mp3Path);
					if (canClean) {
						util.cleanFile(AudioRecorder2Mp3Util.RAW | AudioRecorder2Mp3Util.MP3);
					}
					util.startRecording();
					canClean = true;
					voice_path = mp3Path;
				}
			}

		} catch (Exception e) {
			Tank.Debug("录音异常!");
			if (util != null) {
				util.close();
				util = null;
			}
			// Any failure closes and drops the partial recorder so the next press starts fresh,
			// then tells the user recording failed.
			Toast.makeText(mContext, "录音失败", Toast.LENGTH_SHORT).show();
		}

	}

}
