/*
 * Lets the user report an incident with a title, a description and an optional attachment, which
 * can be an image or video from the system picker, a file returned by MCameraActivity, or a voice
 * recording from AudioRecorderUtil. The field path holds the current attachment: onActivityResult
 * and dealPath set it, setVoicePath sets it, and cleanWidget or a rejected format clears it to
 * null. sendMission writes the report fields to preferences and then broadcasts a request code and
 * path to the service. The reply comes back on the registered NetBroadCastReceiver, which on
 * success saves a history record, clears the form, closes the progress dialog and updates the
 * upload counters. saveHistory must run before cleanWidget, because cleanWidget empties the fields
 * and path that saveHistory reads.
 */
package com.velnonia.mobilephoneclient.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velnonia.mobilephoneclient.MyApplication;
import com.velnonia.mobilephoneclient.R;
import com.velnonia.mobilephoneclient.db.dao.IncidentHistoryDao;
import com.velnonia.mobilephoneclient.domain.IncidentHistory;
import com.velnonia.mobilephoneclient.util.AudioRecorderUtil;
import com.velnonia.mobilephoneclient.util.CxUtil;
import com.velnonia.mobilephoneclient.util.NetBroadCastUtil;
import com.velnonia.mobilephoneclient.util.NetConstantUtil;
import com.velnonia.mobilephoneclient.util.PhoneControlUtils;
import com.velnonia.mobilephoneclient.util.PreferenceUtils;
import com.velnonia.mobilephoneclient.util.Tank;
import com.kubility.demo.MP3Recorder;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/*
 * 事件上报，可附带图片、视频或录音
 * */
@SuppressLint("SimpleDateFormat")
public class UploadMissionActivity extends Activity implements View.OnClickListener, View.OnTouchListener,
        AudioRecorderUtil.OnSaveListener {
    private static final String TAG = "MainActivity";
    private Button bn_submit, bn_select, bn_camera, bn_voice;
    private ImageView iv_display, iv_video, layout_recorder;
    private RelativeLayout ll_display;
    private EditText msg_title, msg_content;
    private TextView tv_path;
    private ProgressDialog mDialog;
    private RadioButton rb1;
    private AudioRecorderUtil mAudioRecorderUtil;
    private Handler voicehandler = new Handler();
    private MP3Recorder recorder;
    private NetBroadCastReceiver nReceiver;

    /**
     * Absolute path of the current attachment, or null for none. sendMission uses it to choose
     * between a file upload request and a message-only request.
     */
    private String path;
    private byte[] mContent;
    /**
     * Request codes that onActivityResult uses to tell results apart: REQUEST_EXDIA for the media
     * picker and REQUEST_CAMERA for MCameraActivity.
     */
    private static final int REQUEST_EXDIA = 1;
    private static final int REQUEST_CAMERA = 2;

    /**
     * Called by AudioRecorderUtil once a recording is saved. The recording replaces any image or
     * video attachment.
     */
    @Override
    public void onSave(String voicePath) {
        setVoicePath(voicePath);
    }

    /**
     * Only bn_voice is given this listener, and its press and release events go to the recorder
     * util. Returning false lets the button also process the event normally.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (view.getId()) {
            case R.id.bn_voice:
                mAudioRecorderUtil.handleTouchEvent(motionEvent);
                break;

            default:
                break;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uploadmission);
        MyApplication myapp = (MyApplication) getApplication();
        // Adds this activity to the application's activity list; onDestroy removes it.
        myapp.activities.add(this);
        // 初始化控件
        TextView tv_title = (TextView) findViewById(R.id.top_title);
        tv_title.setText("事件上报");
        LinearLayout top_back = (LinearLayout) findViewById(R.id.top_back);
        top_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 数据对话框
        mDialog = new ProgressDialog(this);
        mDialog.setMessage("正在上传，请稍后...");
        mDialog.setCancelable(false);
        // The dialog is not cancelable, so back would otherwise do nothing. This dismisses it on
        // the first, non-repeated back press. It does not withdraw a request already broadcast, so
        // a later result still reaches the receiver.
        mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0
                        && mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                return false;
            }
        });
        bn_submit = (Button) this.findViewById(R.id.MessageButton);
        bn_select = (Button) this.findViewById(R.id.bn_file);
        bn_camera = (Button) this.findViewById(R.id.bn_camera);
        bn_voice = (Button) this.findViewById(R.id.bn_voice);
        layout_recorder = (ImageView) this.findViewById(R.id.layout_recorder);
        layout_recorder.setVisibility(View.GONE);

        bn_submit.setOnClickListener(this);
        bn_select.setOnClickListener(this);
        bn_camera.setOnClickListener(this);

        msg_title = (EditText) this.findViewById(R.id.et_title);
        msg_title.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Consumes the hardware Enter key, so it does nothing in the title field. Other
                // editor actions return false and get default handling.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {

                    return true;
                }
                return false;
            }
        });

        tv_path = (TextView) this.findViewById(R.id.iv_app_icon);
        rb1 = (RadioButton) this.findViewById(R.id.radioButton1);
        ll_display = (RelativeLayout) this.findViewById(R.id.ll_display);
        ll_display.setOnClickListener(this);
        iv_display = (ImageView) this.findViewById(R.id.iv_display);
        iv_video = (ImageView) this.findViewById(R.id.iv_video);
        iv_video.setVisibility(View.GONE);

        bn_voice.setOnTouchListener(this);
        msg_content = (EditText) this.findViewById(R.id.multv_pic);
        msg_content.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Same Enter handling as the title field, applied to the content field.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {

                    return true;
                }
                return false;
            }
        });
        // The form starts with no attachment.
        path = null;// 路径
        // 注册广播接收器
        nReceiver = new NetBroadCastReceiver();
        // The receiver only hears broadcasts with this action, which carry the service's "result"
        // for uploads.
        IntentFilter nFilter = new IntentFilter();
        nFilter.addAction("com.velnonia.intent.FROM_SERVICE");
        NetBroadCastUtil.registerReceiver(this, nReceiver, nFilter);

        ArrayAdapter<CharSequence> adapterw = ArrayAdapter.createFromResource(this,
                R.array.problem, android.R.layout.simple_spinner_item);
        adapterw.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // The activity is the save listener, so each finished recording reaches onSave and becomes
        // the attachment.
        mAudioRecorderUtil = new AudioRecorderUtil(this);
        mAudioRecorderUtil.setSaveListener(this);
    }

    @Override
    protected void onDestroy() {
        // Unregistered first, so no result can reach views or the dialog while the activity is
        // being torn down.
        unregisterReceiver(nReceiver);
        if (recorder != null) {
            recorder.stop();
        }
        if (mAudioRecorderUtil != null) {
            mAudioRecorderUtil.release();
            mAudioRecorderUtil = null;
        }
        MyApplication myapp = (MyApplication) getApplication();
        myapp.activities.remove(this);
        super.onDestroy();
    }

    private Runnable voiceTask = new Runnable() {
        @Override
        public void run() {
            Toast.makeText(UploadMissionActivity.this, "录音时间过长", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Builds a history record from the form as it stands now. It uses the raw, untrimmed title and
     * content, an empty string for the file path when there is no attachment, and a timestamp in
     * yyyy-MM-dd HH:mm:ss form. The type is 2 when rb1 is checked and 1 otherwise, the same
     * mapping sendMission writes to uploadincident_type.
     */
    public void saveHistory() {
        //记录历史
        String uid = CxUtil.getUUID();
        String uContent = msg_content.getText().toString();
        String uTitle = msg_title.getText().toString();
        String uFilepath = "";
        if (path != null) {
            uFilepath = path;
        }
        String uPhone = PreferenceUtils.getPrefString(UploadMissionActivity.this,
                "phonenum", "");
        Date time = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        IncidentHistory his = null;
        if (rb1.isChecked()) {
            his = new IncidentHistory(uid, uTitle, uContent, 2, sdf.format(time), uFilepath, uPhone);
        } else {
            his = new IncidentHistory(uid, uTitle, uContent, 1, sdf.format(time), uFilepath, uPhone);
        }
        IncidentHistoryDao dao = new IncidentHistoryDao(this);
        dao.add(his);
    }

    /**
     * Checks path by file type and updates the preview. With null it does nothing. A file that is
     * neither a supported image nor a supported media type shows a toast and resets path to null.
     * It returns early, so a rejected path is never written to the "path" preference.
     */
    private void dealPath() {
        if (path != null) {
            String fileType = PhoneControlUtils.getFileType(path);

            if (CxUtil.isSupportImageFormat(fileType)) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // inSampleSize 2 decodes at half width and half height. For example, a 4000x3000
                // photo becomes a 2000x1500 bitmap, about a quarter of the memory.
                options.inSampleSize = 2;

                Bitmap bm = BitmapFactory.decodeFile(path, options);
                iv_display.setImageBitmap(bm);
                iv_video.setVisibility(View.GONE);
                tv_path.setText(CxUtil.ToDBC(path));
            } else if (CxUtil.isSupportMediaFormat(fileType)) {
                tv_path.setText(CxUtil.ToDBC(path));
                // For video, the play overlay is shown over a micro-kind thumbnail requested at
                // the preview's current size.
                iv_video.setVisibility(View.VISIBLE);
                iv_display.setImageBitmap(PhoneControlUtils.getVideoThumbnail(path,
                        iv_display.getWidth(), iv_display.getHeight(), MediaStore.Video.Thumbnails.MICRO_KIND));
            } else {
                Toast.makeText(UploadMissionActivity.this, "选择的文件格式不正确!请从新选择。", Toast.LENGTH_LONG).show();
                path = null;
                return;
            }
            Tank.Debug("path=" + path);
            // Only an accepted image or media path reaches this point and is stored.
            PreferenceUtils.setPrefString(UploadMissionActivity.this,
                    "path", path);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Canceled or failed results are ignored, which leaves path unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_EXDIA) {
                Uri uri = intent.getData();
                // The picker returns a content URI, which is resolved to a file path through the
                // MediaStore DATA column. If that gives null, dealPath shows nothing.
                path = getRealPathFromURI(uri);

                dealPath();
            } else if (requestCode == REQUEST_CAMERA) {
                // MCameraActivity returns the file path directly in the "attachment" extra.
                path = intent.getExtras().getString("attachment");
                dealPath();
            }
        }
    }

    /**
     * Resets the form after a successful upload: empty text, the gx_4 placeholder image, no video
     * overlay and no attachment. The "path" preference is left as it was.
     */
    public void cleanWidget() {
        msg_title.setText("");
        msg_content.setText("");
        tv_path.setText("");
        iv_display.setImageResource(R.drawable.gx_4);
        iv_video.setVisibility(View.GONE);
        path = null;
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {

            case R.id.MessageButton:
                sendMission();
                break;
            case R.id.bn_file:
                // The preview is reset before the picker opens, but path changes only when an OK
                // result arrives.
                iv_display.setImageResource(R.drawable.gx_4);
                iv_video.setVisibility(View.GONE);
                selectImage();
                break;

            case R.id.bn_camera:
                iv_display.setImageResource(R.drawable.gx_4);
                iv_video.setVisibility(View.GONE);
                Intent cIntent = new Intent(UploadMissionActivity.this, MCameraActivity.class);
                startActivityForResult(cIntent, REQUEST_CAMERA);
                break;
            // Tapping the preview opens the attachment, but only when a path is set and the file
            // still exists.
            case R.id.ll_display:
                if (path != null && !TextUtils.isEmpty(path)) {
                    File file = new File(path);
                    if (file != null && file.exists()) {
                        PhoneControlUtils.openFile(UploadMissionActivity.this, file);
                    }
                }
                break;
            default:

                break;
        }

    }

    // 发送事件

    private void sendMission() {
        // Both fields are trimmed, so whitespace-only input counts as empty. The title is checked
        // first, so at most one toast appears.
        String title = msg_title.getText().toString().trim();
        String content = msg_content.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            Toast.makeText(UploadMissionActivity.this, getResources().getString(R.string.notitle), Toast.LENGTH_SHORT)
                    .show();
        } else if (TextUtils.isEmpty(content)) {
            Toast.makeText(UploadMissionActivity.this, getResources().getString(R.string.nocontent), Toast.LENGTH_SHORT)
                    .show();
        } else {
            //记录下当前的信息
            //事件类型
            if (rb1.isChecked()) {
                // The report type is 2 when rb1 is checked and 1 otherwise. Together with the
                // "incident" upload type, title and content, it is stored under fixed keys before
                // the broadcast, which itself carries only a request code and a path.
                PreferenceUtils.setPrefInt(UploadMissionActivity.this, "uploadincident_type", 2);
            } else {
                PreferenceUtils.setPrefInt(UploadMissionActivity.this, "uploadincident_type", 1);
            }
            //上传类型
            PreferenceUtils.setPrefString(UploadMissionActivity.this,
                    "uploadtype", "incident");

            // Emoji are filtered from the trimmed title and content before they are stored.
            PreferenceUtils.setPrefString(UploadMissionActivity.this, "uploadincident_title", CxUtil.filterEmoji(title));
            PreferenceUtils.setPrefString(UploadMissionActivity.this, "uploadincident_content", CxUtil.filterEmoji(content));
            // With an attachment, the path is sent with REQUEST_UPLOAD_FILE. Without one,
            // REQUEST_UPLOAD_INCIDENT_MSG is sent with an empty string.
            if (path != null) {
                NetBroadCastUtil.sendBroadcastToService(UploadMissionActivity.this,
                        NetConstantUtil.REQUEST_UPLOAD_FILE, path);
            } else {
                NetBroadCastUtil.sendBroadcastToService(
                        UploadMissionActivity.this,
                        NetConstantUtil.REQUEST_UPLOAD_INCIDENT_MSG, "");
            }
            // Shown only if not already visible. The receiver dismisses it on a connect failure,
            // an upload success or an upload failure.
            if (!mDialog.isShowing()) {
                mDialog.show();
            }
        }
    }

    private void browseFiles() {
        Intent intent = new Intent();
        intent.putExtra("explorer_title", getString(R.string.dialog_read_from_dir));
        intent.setDataAndType(Uri.fromFile(new File("/")),
                "*/*");
        intent.setClass(this, ExDialog.class);
        startActivityForResult(intent, REQUEST_EXDIA);
    }

    private void selectImage() {
        // Asks for images or videos. The result is handled under REQUEST_EXDIA, the same way as a
        // browsed file.
        Intent innerIntent = new Intent(Intent.ACTION_PICK); // 取得多媒体信息（图片、视频）
        innerIntent.setType("image/*;video/*");
        innerIntent.putExtra("return-data", true);

        startActivityForResult(innerIntent, REQUEST_EXDIA); // 采用ForResult打开

    }

    /**
     * Reads the DATA column from the first row of the query for contentUri and returns it, or
     * null.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String res = null;
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor;
        // From API 19 a plain ContentResolver query is used and closed here; older versions use
        // managedQuery, whose cursor the activity manages.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            cursor = getContentResolver().query(contentUri,
                    proj, null, null, null);
        } else {
            cursor = managedQuery(contentUri,
                    proj, null, null, null);
        }

        // No cursor, an empty cursor or no DATA column leaves res null.
        if (cursor != null && cursor.moveToFirst()) {
            int column_index = cursor
                    .getColumnIndex(MediaStore.Images.Media.DATA);
            if (column_index >= 0) {
                res = cursor.getString(column_index);
            }
        }
        if (cursor != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            cursor.close();
        }
        return res;
    }

    /**
     * The recording becomes the attachment and shows the gx_2 icon. It skips dealPath, so it gets
     * no format check and is not written to the "path" preference.
     */
    public void setVoicePath(String voicePath) {
        path = voicePath;
        tv_path.setText(path);
        iv_display.setImageResource(R.drawable.gx_2);
        iv_video.setVisibility(View.GONE);
    }

    /* 广播接收器 */
    private class NetBroadCastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The service sends its outcome as a NetConstantUtil value in the serializable
            // "result" extra. Values not listed below are ignored.
            NetConstantUtil result = (NetConstantUtil) intent.getExtras()
                    .getSerializable("result");
            switch (result) {
                // A connection failure only closes the dialog, with no toast or sound, and leaves
                // the form as it is.
                case RESPONSE_WEBSOCKET_CONNECT_FAILURE:
                    if (mDialog.isShowing()) {
                        mDialog.dismiss();
                    }
                    break;
                case RESPONSE_UPLOAD_FILE_SUCCESS:
                    // History is saved before cleanWidget runs, because cleanWidget empties the
                    // title, content and path that saveHistory reads.
                    saveHistory();
                    cleanWidget();
                    if (mDialog.isShowing()) {
                        mDialog.dismiss();
                    }
                    setTotalInfo(context);//设置总量
                    PhoneControlUtils.playSound(context, R.raw.send_success);
                    Toast.makeText(context, "上报事件成功", Toast.LENGTH_LONG).show();
                    break;

                // On failure the form is kept, so the user can submit again without retyping.
                case RESPONSE_UPLOAD_FILE_FAILURE:
                    if (mDialog.isShowing()) {
                        mDialog.dismiss();
                    }
                    PhoneControlUtils.playSound(context, R.raw.send_fail);
                    Toast.makeText(context, "上报事件失败", Toast.LENGTH_LONG).show();
                    break;

                default:
                    break;
            }
        }

        private void ShowSuccessToast(Context context) {
            Toast.makeText(context, "上传任务成功", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Updates the upload statistics in preferences. The daily count goes up by one when the last
     * upload was on the same day as now, and restarts at 1 otherwise. For example, a count of 3
     * earlier today becomes 4, but the first upload on a new day sets it to 1. The total count
     * always goes up by one.
     */
    private void setTotalInfo(Context context) {
        long current_time = System.currentTimeMillis();
        long last_time = PreferenceUtils.getPrefLong(context,
                "uploadmissionlasttime", 0L);
        int total_count = PreferenceUtils.getPrefInt(context,
                "uploadmissioncount", 0);
        int today_count = PreferenceUtils.getPrefInt(context, "uploadmissiontodaycount", 0);

        if (CxUtil.isSameDay(current_time, last_time)) {
            PreferenceUtils.setPrefInt(context,
                    "uploadmissiontodaycount", today_count + 1);
        } else {
            PreferenceUtils.setPrefInt(context,
                    "uploadmissiontodaycount", 1);
        }
        // The time is stored after the same-day check, so the next call compares against this
        // upload.
        PreferenceUtils.setSettingLong(context, "uploadmissionlasttime",
                current_time);
        PreferenceUtils
                .setPrefInt(context, "uploadmissioncount", total_count + 1);

    }

}
