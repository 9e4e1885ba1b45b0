/*
 * Push-to-talk MP3 recorder driven by one view's touch events, with a full-screen overlay that
 * shows the recording state. ACTION_DOWN records the start position and time, then starts a new
 * recorder writing to a timestamped file. ACTION_MOVE switches between save and cancel depending
 * on how far the finger has moved up. ACTION_UP stops the recorder and hands the file path to the
 * OnSaveListener, unless the press was cancelled or lasted under one second. A 90-second Handler
 * task stops and saves on its own. The saved flag makes sure each recording is reported at most
 * once, whichever of the two paths ends it.
 */
package com.velnonia.mobilephoneclient.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.velnonia.mobilephoneclient.R;
import com.kubility.demo.MP3Recorder;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AudioRecorderUtil {

    private final static String RECORDER_DATE_FORMAT = "yyyyMMddHHmmss";

    private final static String RECORDER_DIRECTORY = "/jhimage/record/";

    private final static String RECORDER_FORMAT = ".mp3";

    /**
     * Ninety seconds, in milliseconds, after which recorderTask ends the recording.
     */
    private final static int RECORDER_TIME_OUT = 90 * 1000;

    private Activity mContext;

    private OnSaveListener onSaveListener;

    private String recorderPath;

    private MP3Recorder recorder;

    private RelativeLayout relativeLayout;

    private AnimationDrawable animationDrawable;

    private TextView audioRecorderTextView;

    private ImageView audioRecorderAnimImageView;

    private ImageView audioRecorderCancelImageView;

    /**
     * True while the finger is outside the cancel zone. Both the overlay look and whether stopping
     * saves depend on it.
     */
    private boolean isSave = true;

    /**
     * Set once the current recording has reached the listener, and reset by startRecording.
     */
    private boolean saved = false;

    private float initialYCoordinates = 0;

    private long startTime;

    /**
     * Created on the constructing thread, so the timeout task runs on that thread's looper,
     * normally the UI thread.
     */
    private Handler recorderHandler = new Handler();

    /**
     * Timeout path: it stops on its own and saves unless the finger is in the cancel zone. The
     * saved flag keeps the later ACTION_UP from reporting the same file a second time.
     */
    private Runnable recorderTask = new Runnable() {
        @Override
        public void run() {
            Toast.makeText(mContext, R.string.audio_recorder_timeout_prompt, Toast.LENGTH_SHORT).show();
            stopRecording();
            if (isSave) {
                saveRecord();
            }
        }
    };

    public AudioRecorderUtil(Activity context) {
        this.mContext = context;

        initRecorderUI();
    }

    /**
     * The overlay is added on top of the activity's own content, sized to fill it, and stays
     * hidden until recording starts.
     */
    private void initRecorderUI() {
        relativeLayout = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.recorder_layout, null);
        relativeLayout.setVisibility(View.GONE);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mContext.addContentView(relativeLayout, lp);

        audioRecorderTextView = (TextView) relativeLayout.findViewById(R.id.tv_audio_recorder);
        audioRecorderAnimImageView = (ImageView) relativeLayout.findViewById(R.id.iv_audio_recorder_anim);
        audioRecorderCancelImageView = (ImageView) relativeLayout.findViewById(R.id.iv_audio_recorder_cancel);
        animationDrawable = (AnimationDrawable) audioRecorderAnimImageView.getDrawable();
    }

    /**
     * Shows either the animated recording state or the static cancel state. It starts or stops the
     * animation only when that actually changes its state.
     */
    private void updateRecorderUI() {
        if (isSave) {
            audioRecorderTextView.setText(R.string.audio_recorder_normal_prompt);
            audioRecorderTextView.setBackgroundResource(R.drawable.audio_recorder_textview_bg_normal);
            audioRecorderCancelImageView.setVisibility(View.GONE);
            audioRecorderAnimImageView.setVisibility(View.VISIBLE);
            if (animationDrawable != null && !animationDrawable.isRunning()) {
                animationDrawable.start();
            }
        } else {
            audioRecorderTextView.setText(R.string.audio_recorder_cancel_prompt);
            audioRecorderTextView.setBackgroundResource(R.drawable.audio_recorder_textview_bg_cancel);
            if (animationDrawable != null && animationDrawable.isRunning()) {
                animationDrawable.stop();
            }
            audioRecorderAnimImageView.setVisibility(View.GONE);
            audioRecorderCancelImageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Writes to external storage when PhoneControlUtils reports a card, otherwise to the app's
     * private files directory. In both cases the directory is created first if needed.
     */
    private void initRecorderPath() {
        if (PhoneControlUtils.sdCardExist()) {
            File file = new File(Environment.getExternalStorageDirectory() + RECORDER_DIRECTORY);
            if (!file.exists()) {
                file.mkdirs();
            }
            // The file name is the current time to the second, fourteen digits, followed by .mp3.
            recorderPath = Environment.getExternalStorageDirectory()
                    + RECORDER_DIRECTORY
                    + new SimpleDateFormat(RECORDER_DATE_FORMAT).format(new Date())
                    + RECORDER_FORMAT;
        } else {
            File file = new File(mContext.getFilesDir() + RECORDER_DIRECTORY);
            if (!file.exists()) {
                file.mkdirs();
            }
            recorderPath = mContext.getFilesDir() + RECORDER_DIRECTORY + new SimpleDateFormat(RECORDER_DATE_FORMAT).format(new Date())
                    + RECORDER_FORMAT;
        }
    }

    public void startRecording() {
        // Both flags are reset before the UI refresh, so each press begins in the save state with
        // nothing reported yet.
        isSave = true;
        saved = false;
        updateRecorderUI();
        // The timeout is posted only when the overlay is hidden, so a repeated DOWN while already
        // recording does not queue a second task.
        if (relativeLayout.getVisibility() != View.VISIBLE) {
            recorderHandler.postDelayed(recorderTask, RECORDER_TIME_OUT);
        }
        relativeLayout.setVisibility(View.VISIBLE);
        initRecorderPath();
        recorder = new MP3Recorder(recorderPath, 8000);
        recorder.setActionDown(true);
        recorder.start();
    }

    /**
     * Takes the instance lock and is shared by the UP, CANCEL and timeout paths. Removing the
     * timeout first keeps it from firing after a manual stop.
     */
    public synchronized void stopRecording() {
        Tank.Debug("stopRecording enter");
        recorderHandler.removeCallbacks(recorderTask);
        relativeLayout.setVisibility(View.GONE);
        if (null != recorder) {
            Tank.Debug("stopRecording recorder != null");
            recorder.setActionDown(false);
            if (recorder.isRecording()) {
                recorder.stop();
            }
            // Clearing the field makes a second stop call (for example UP after a timeout) skip
            // the recorder entirely.
            recorder = null;
        }
        Tank.Debug("stopRecording exit");
    }

    /**
     * setSaveListener must have been called before this is reached.
     */
    private void saveRecord() {
        if (!saved) {
            onSaveListener.onSave(recorderPath);
            saved = true;
        }
    }

    // True when the finger has moved up by more than a third of the screen height
    public boolean calculateMove(float initialYCoordinates, float currentYCoordinates) {
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        // Example: heightPixels 1920 gives 1920 / 3 = 640 in integer division. A drag from y 1500
        // to y 800 moves 700, so the result is true and the press counts as cancelled.
        int screenHeight = dm.heightPixels;
        return (initialYCoordinates - currentYCoordinates) > (screenHeight / 3);
    }

    public void handleTouchEvent(MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
        case MotionEvent.ACTION_DOWN:
            initialYCoordinates = motionEvent.getY();
            startTime = System.currentTimeMillis();
            Tank.Debug("ACTION_DOWN motionEvent.getY() = " + motionEvent.getY());
            startRecording();
            break;
        case MotionEvent.ACTION_UP:
            Tank.Debug("ACTION_UP isSave = " + isSave);
            stopRecording();
            if (isSave) {
                // Presses shorter than 1000 ms only show a prompt, and the file path is not
                // reported.
                if (System.currentTimeMillis() - startTime < 1000) {
                    Toast.makeText(mContext, R.string.audio_recorder_time_too_short, Toast.LENGTH_SHORT).show();
                } else {
                    saveRecord();
                }
            }
            break;
        case MotionEvent.ACTION_MOVE:
            // The flag is recomputed on every move, so dragging back below the threshold turns
            // saving back on.
            if (calculateMove(initialYCoordinates, motionEvent.getY())) {
                isSave = false;
            } else {
                isSave = true;
            }
            updateRecorderUI();
            Tank.Debug("ACTION_MOVE motionEvent.getY() = " + motionEvent.getY());
            Tank.Debug("ACTION_UP isSave = " + isSave);
            break;
        case MotionEvent.ACTION_CANCEL:
            // The system took the touch away: recording stops and nothing is saved.
            stopRecording();
            break;
        default:
            break;
        }
    }

    /**
     * Cleanup for when the host goes away. Like stopRecording it cancels the timeout and stops the
     * recorder, and it also halts the animation, but it never saves.
     */
    public void release() {
        recorderHandler.removeCallbacks(recorderTask);
        if (animationDrawable != null && animationDrawable.isRunning()) {
            animationDrawable.stop();
        }
        relativeLayout.setVisibility(View.GONE);
        if (null != recorder) {
            recorder.setActionDown(false);
            if (recorder.isRecording()) {
                recorder.stop();
            }
            recorder = null;
        }
    }

    public void setSaveListener(OnSaveListener listener) {
        this.onSaveListener = listener;
    }

    public interface OnSaveListener {
        void onSave(String recorderPath);
    }
}
