/*
 * Records microphone audio as raw PCM on a background thread and, once stopped, encodes that file
 * to MP3 with LAME. startRecording opens the AudioRecord and starts a thread that writes rawPath
 * while the volatile isRecording flag stays set. stopRecordingAndConvertFile clears the flag,
 * waits for the thread, releases the recorder and then converts rawPath to mp3Path. cleanFile
 * deletes either file afterwards, and close releases the recorder without converting.
 */
package com.velnonia.mobilephoneclient.util;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 录音：先录成raw(PCM 16位 单声道 8000Hz)，停止后转成mp3
 */
public class AudioRecorder2Mp3Util {

    private static final int SAMPLE_RATE = 8000;
    // mp3码率(kbps)
    private static final int BIT_RATE = 32;

    /**
     * These are bit flags for cleanFile; RAW | MP3, which is 3, deletes both files.
     */
    public static final int RAW = 0x0001;
    public static final int MP3 = 0x0002;

    private Context mContext;
    private String rawPath;
    private String mp3Path;

    private AudioRecord audioRecord;
    private Thread recordThread;
    /**
     * It is volatile because the caller's thread clears it while the record thread reads it on
     * each loop.
     */
    private volatile boolean isRecording = false;
    private int bufferSize;

    public AudioRecorder2Mp3Util(Context context, String rawPath, String mp3Path) {
        this.mContext = context;
        this.rawPath = rawPath;
        this.mp3Path = mp3Path;
    }

    /**
     * 开始录音，在子线程中把PCM数据写入rawPath
     */
    public boolean startRecording() {
        // A second start while recording returns false and leaves the running recording as it is.
        if (isRecording) {
            return false;
        }
        bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        // A non-positive size is an error result. 16000 bytes is used instead, which is one second
        // of 8000 Hz 16-bit mono audio.
        if (bufferSize <= 0) {
            bufferSize = SAMPLE_RATE * 2;
        }
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        audioRecord.startRecording();
        isRecording = true;
        recordThread = new Thread(new Runnable() {
            @Override
            public void run() {
                writeRawFile();
            }
        });
        recordThread.start();
        return true;
    }

    private void writeRawFile() {
        byte[] buffer = new byte[bufferSize];
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(rawPath);
            // The loop ends only after stopRecording clears the flag. A read that returns 0 or an
            // error code writes nothing.
            while (isRecording) {
                int n = audioRecord.read(buffer, 0, buffer.length);
                if (n > 0) {
                    fos.write(buffer, 0, n);
                }
            }
        } catch (IOException e) {
            Tank.Debug("写录音文件失败:" + e.toString());
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * 停止录音并把raw转成mp3
     */
    public boolean stopRecordingAndConvertFile() {
        if (!stopRecording()) {
            return false;
        }
        return convertToMp3();
    }

    // 停止录音线程并释放AudioRecord
    private boolean stopRecording() {
        // Before startRecording or after a stop there is no recorder, so false is returned.
        if (audioRecord == null) {
            return false;
        }
        isRecording = false;
        if (recordThread != null) {
            // Joining first makes sure the thread has stopped reading and closed the raw file
            // before the recorder is released and conversion opens the file.
            try {
                recordThread.join();
            } catch (InterruptedException e) {
            }
            recordThread = null;
        }
        audioRecord.stop();
        audioRecord.release();
        audioRecord = null;
        return true;
    }

    private boolean convertToMp3() {
        // Signed little-endian 16-bit mono at 8000 Hz, the same layout AudioRecord wrote into the
        // raw file.
        javax.sound.sampled.AudioFormat format = new javax.sound.sampled.AudioFormat(SAMPLE_RATE, 16, 1, true, false);
        LameEncoder encoder = new LameEncoder(format, BIT_RATE, LameEncoder.CHANNEL_MODE_MONO,
                LameEncoder.QUALITY_MIDDLE, false);
        byte[] pcm = new byte[encoder.getPCMBufferSize()];
        byte[] mp3 = new byte[encoder.getMP3BufferSize()];
        InputStream in = null;
        FileOutputStream out = null;
        try {
            in = new FileInputStream(rawPath);
            out = new FileOutputStream(mp3Path);
            int n;
            // readFully fills the whole buffer except at end of file, so every chunk except the
            // last is full size.
            while ((n = readFully(in, pcm)) > 0) {
                // 只编码完整的16位采样
                n &= ~1;
                // A last chunk of 4097 bytes is cut to 4096, dropping the half sample.
                int len = encoder.encodeBuffer(pcm, 0, n, mp3);
                out.write(mp3, 0, len);
            }
            // encodeFinish flushes the samples the encoder still holds, so the end of the audio is
            // written.
            int len = encoder.encodeFinish(mp3);
            out.write(mp3, 0, len);
            return true;
        } catch (IOException e) {
            Tank.Debug("mp3转换失败:" + e.toString());
            return false;
        } finally {
            // The encoder is closed on both the success and failure paths, and a failed stream
            // close is ignored.
            encoder.close();
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
            }
        }
    }

    // 读满buffer或读到文件尾，返回读到的字节数
    private static int readFully(InputStream in, byte[] buffer) throws IOException {
        int total = 0;
        while (total < buffer.length) {
            int n = in.read(buffer, total, buffer.length - total);
            if (n < 0) {
                break;
            }
            total += n;
        }
        return total;
    }

    /**
     * 删除文件：flag & RAW 删除raw，flag & MP3 删除mp3
     */
    public void cleanFile(int flag) {
        // Each bit is tested on its own, so flag 1 removes only the raw file. Delete results are
        // not checked.
        if ((flag & RAW) != 0) {
            new File(rawPath).delete();
        }
        if ((flag & MP3) != 0) {
            new File(mp3Path).delete();
        }
    }

    /**
     * 释放录音资源，不转换
     */
    public void close() {
        // The result is dropped, so closing an idle recorder does nothing.
        stopRecording();
    }
}
