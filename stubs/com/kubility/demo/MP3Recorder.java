// Stand-in for com.kubility.demo.MP3Recorder: records the microphone (android.media.AudioRecord,
// mono, 16-bit PCM) on its own thread and encodes it to an MP3 file with jump3r, the pure-Java
// LAME port (de.sciss:jump3r).
package com.kubility.demo;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 录音并编码成MP3：start()开始录音，stop()结束并写完文件
 */
public class MP3Recorder {
	private static final String TAG = "MP3Recorder";
	// MP3码率(kbps)
	private static final int BIT_RATE = 32;

	private final String path;
	private final int sampleRate;
	private volatile boolean isRecording = false;
	// 手指是否还按着，松开后不再读取声音
	private volatile boolean actionDown = false;
	private Thread recordThread;

	public MP3Recorder(String path, int sampleRate) {
		this.path = path;
		this.sampleRate = sampleRate;
	}

	public void setActionDown(boolean actionDown) {
		this.actionDown = actionDown;
	}

	public boolean isRecording() {
		return isRecording;
	}

	/**
	 * 在新线程中开始录音
	 */
	public synchronized void start() {
		if (isRecording) {
			return;
		}
		isRecording = true;
		recordThread = new Thread(new Runnable() {
			@Override
			public void run() {
				record();
			}
		}, TAG);
		recordThread.start();
	}

	/**
	 * 结束录音，等录音线程写完文件后返回
	 */
	public synchronized void stop() {
		isRecording = false;
		if (recordThread != null) {
			try {
				recordThread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			recordThread = null;
		}
	}

	private void record() {
		LameEncoder encoder = new LameEncoder(
				new javax.sound.sampled.AudioFormat(sampleRate, 16, 1, true, false),
				BIT_RATE, LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_MIDDLE, false);
		int minBufferSize = AudioRecord.getMinBufferSize(sampleRate,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		// 每次读取约0.1秒，且不超过编码器一次能收的数据量
		int readSize = Math.min(Math.max(minBufferSize, sampleRate / 10 * 2), encoder.getPCMBufferSize());
		readSize -= readSize % 2;
		byte[] pcm = new byte[readSize];
		byte[] mp3 = new byte[encoder.getMP3BufferSize()];
		AudioRecord audioRecord = null;
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(path);
			audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate,
					AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
					Math.max(minBufferSize, readSize));
			if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
				Log.e(TAG, "AudioRecord not initialized");
				return;
			}
			audioRecord.startRecording();
			long startTime = System.nanoTime();
			long recordedBytes = 0;
			while (isRecording && actionDown) {
				int read = audioRecord.read(pcm, 0, pcm.length);
				if (read < 0) {
					Log.e(TAG, "AudioRecord.read error " + read);
					break;
				}
				if (read > 0) {
					int encoded = encoder.encodeBuffer(pcm, 0, read - read % 2, mp3);
					out.write(mp3, 0, encoded);
					recordedBytes += read;
				}
				// 麦克风不阻塞读取时（如在测试环境中），按实际时间读取，录音长度与按住的时间一致
				long ahead = recordedBytes * 1000 / (sampleRate * 2) - (System.nanoTime() - startTime) / 1000000;
				if (ahead > 0) {
					Thread.sleep(ahead);
				}
			}
		} catch (IOException e) {
			Log.e(TAG, "record failed", e);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} finally {
			if (audioRecord != null) {
				if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
					audioRecord.stop();
				}
				audioRecord.release();
			}
			if (out != null) {
				try {
					int encoded = encoder.encodeFinish(mp3);
					out.write(mp3, 0, encoded);
					out.close();
				} catch (IOException e) {
					Log.e(TAG, "finish file failed", e);
				}
			}
			encoder.close();
			isRecording = false;
		}
	}
}
