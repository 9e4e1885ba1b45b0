/*
 * Lets the user attach one file to upload: a gallery pick, a capture from MCameraActivity, or a
 * voice recording made through AudioRecorderUtil. The file is previewed before upload. The `path`
 * field holds the current attachment. dealPath and setVoicePath fill it and copy it into the
 * "attachpath" preference, and cleanWidget clears it. Submit puts the upload type and message in
 * preferences, then sends the path to the service by broadcast and shows a progress dialog.
 * NetReceiver, registered in onCreate and unregistered in onDestroy, handles the service's result:
 * it closes the dialog and, on success, saves history, clears the form and bumps the upload
 * counters.
 */
package com.velnonia.mobilephoneclient.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.velnonia.mobilephoneclient.Manifest;
import com.velnonia.mobilephoneclient.MyApplication;
import com.velnonia.mobilephoneclient.R;
import com.velnonia.mobilephoneclient.db.dao.FileHistoryDao;
import com.velnonia.mobilephoneclient.domain.FileHistory;
import com.velnonia.mobilephoneclient.util.AudioRecorderUtil;
import com.velnonia.mobilephoneclient.util.AudioRecorderUtil.OnSaveListener;
import com.velnonia.mobilephoneclient.util.CxUtil;
import com.velnonia.mobilephoneclient.util.NetBroadCastUtil;
import com.velnonia.mobilephoneclient.util.NetConstantUtil;
import com.velnonia.mobilephoneclient.util.PhoneControlUtils;
import com.velnonia.mobilephoneclient.util.PreferenceUtils;
import com.velnonia.mobilephoneclient.util.Tank;
import com.kubility.demo.MP3Recorder;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint({ "HandlerLeak", "NewApi" })
public class UploadFileActivity extends Activity implements OnClickListener,
		OnTouchListener, OnSaveListener {
	private RelativeLayout ll_display;
	private ImageView iv_video;
	private TextView tv_path;
	private byte[] mContent;
	// Current attachment path. Null means nothing is selected, and submit then only shows a toast.
	private String path;
	private String msg;
	private NetReceiver nReceiver;
	// Request codes that let onActivityResult tell a gallery pick from a camera result.
	private static final int REQUEST_EX = 2;
	private static final int REQUEST_CAMERA = 3;
	private Button bn_submit;

	private Button bn_file;
	private Button bn_camera;
	private Button bn_voice;

	private EditText msgInfo;
	private ImageView layout_recorder;
	private ImageView iv_display;
	private MP3Recorder recorder;

	private Handler voicehandler = new Handler();
	private Runnable voiceTask = new Runnable() {

		public void run() {
			Toast.makeText(UploadFileActivity.this, "录音时间过长", Toast.LENGTH_SHORT)
					.show();
		}
	};
	// Receives the voice button's raw touch events and reports each saved recording through
	// onSave.
	private AudioRecorderUtil mAudioRecorderUtil;
	private ProgressDialog mDialog;

	// Recordings take the same route into `path` and the preview as other attachments, via
	// setVoicePath.
	@Override
	public void onSave(String voicePath) {
		setVoicePath(voicePath);
	}

	// Returning false lets the button's own touch handling run after the recorder util has seen
	// the event.
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.bn_voice:
			mAudioRecorderUtil.handleTouchEvent(event);
			break;

		default:
			break;
		}
		return false;
	}


	// The activity adds itself to the application's activity list here and removes itself in
	// onDestroy.
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_uploadfile);

		MyApplication myapp = (MyApplication) getApplication();
		myapp.activities.add(this);

		TextView centerTextView = (TextView) findViewById(R.id.top_title);
		centerTextView.setText("照片上传");
		LinearLayout leftButton = (LinearLayout) findViewById(R.id.top_back);
		leftButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		msgInfo = (EditText) findViewById(R.id.et_info);
		// Only a hardware Enter key event returns true and is consumed. Soft-keyboard actions
		// return false and get the default handling.
		msgInfo.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// soft keyboard actions arrive without a key event
				return event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
			}
		});
		layout_recorder = (ImageView) findViewById(R.id.layout_recorder);
		layout_recorder.setVisibility(View.GONE);
		bn_submit = (Button) findViewById(R.id.MessageButton);
		ll_display = (RelativeLayout) findViewById(R.id.ll_display);
		iv_display = (ImageView) findViewById(R.id.iv_display);
		iv_video = (ImageView) findViewById(R.id.iv_video);
		iv_video.setVisibility(View.GONE);
		bn_camera = (Button) findViewById(R.id.bn_camera);
		bn_voice = (Button) findViewById(R.id.bn_voice);
		bn_file = (Button) findViewById(R.id.bn_file);
		
		ll_display.setOnClickListener(this);
		bn_submit.setOnClickListener(this);
		bn_camera.setOnClickListener(this);
		bn_file.setOnClickListener(this);
		// The voice button gets a touch listener rather than a click listener, so the recorder
		// util sees the whole gesture.
		bn_voice.setOnTouchListener(this);

		tv_path = (TextView) this.findViewById(R.id.iv_app_icon);

		mDialog = new ProgressDialog(this);
		mDialog.setMessage("正在上传，请稍后...");
		// Not cancelable, so the back key reaches the key listener below, which dismisses the
		// dialog on the first, non-repeated press.
		mDialog.setCancelable(false);
		mDialog.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// 点击返回键，关闭进度框
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getRepeatCount() == 0) {
					if (mDialog != null && mDialog.isShowing()) {
						mDialog.dismiss();
					}
				}
				// Returning false leaves the key to default dialog handling.
				return false;
			}
		});

		nReceiver = new NetReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.velnonia.intent.FROM_SERVICE");
		// From API 33 a runtime receiver must declare whether it is exported, and it is marked not
		// exported. Older versions instead accept only senders that hold the RECEIVE_MSG
		// permission.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(nReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(nReceiver, filter, Manifest.permission.RECEIVE_MSG, null);
		}

		mAudioRecorderUtil = new AudioRecorderUtil(this);
		mAudioRecorderUtil.setSaveListener(this);
	}
	
	// 保存历史记录
	public void saveHistory(){
		String id = CxUtil.getUUID();
		String msg = msgInfo.getText().toString();
		if(msg==null) msg = "";
		String termID = PreferenceUtils.getPrefString(this, "phonenum", "");
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		FileHistory his = new FileHistory(id, msg, sdf.format(date), path, termID);
		FileHistoryDao dao = new FileHistoryDao(this);
		dao.add(his);
	}
	
	// 清空窗口
	public void cleanWidget(){
		msgInfo.setText(null);
		tv_path.setText("");
		iv_display.setImageResource(R.drawable.gx_4);
		iv_video.setVisibility(View.GONE);
		path = null;
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(nReceiver);
		super.onDestroy();
		if (recorder != null) {
			recorder.stop();
		}

		if (mAudioRecorderUtil != null) {
			mAudioRecorderUtil.release();
			mAudioRecorderUtil = null;
		}
		MyApplication myapp = (MyApplication) getApplication();
		myapp.activities.remove(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.MessageButton:
			// Kept in the field so the trimmed text is what gets emoji-filtered and stored below.
			msg = msgInfo.getText().toString().trim();
			if (path == null) {
				Toast.makeText(this, "没有选择图片或视频", Toast.LENGTH_SHORT).show();
			} else {
				// Only the path travels in the broadcast. The upload type and filtered message go
				// into preferences first.
				PreferenceUtils.setPrefString(this,
						"uploadtype",
						"file");
				PreferenceUtils.setPrefString(this,
						"uploadfile_msg", CxUtil.filterEmoji(msg));
				NetBroadCastUtil.sendBroadcastToService(this,
						NetConstantUtil.REQUEST_UPLOAD_FILE, path);
				// Prevents a second show() if submit is pressed again while the dialog is up.
				if(!mDialog.isShowing()){
					mDialog.show();
				}
			}
			break;

		// Resets the preview but not `path`, so if the camera returns without RESULT_OK, the
		// earlier attachment is still what submit sends.
		case R.id.bn_camera: {
			tv_path.setText("");
			iv_display.setImageResource(R.drawable.gx_4);
			iv_video.setVisibility(View.GONE);
			Intent cIntent = new Intent(this, MCameraActivity.class);
			startActivityForResult(cIntent, REQUEST_CAMERA);
		}
			break;

		case R.id.bn_file:
			tv_path.setText("");
			iv_display.setImageResource(R.drawable.gx_4);
			iv_video.setVisibility(View.GONE);
			// 调用系统选择器选取图片或视频
			selectImage();
			break;

		// Tapping the preview opens the attachment only if the file still exists on disk.
		case R.id.ll_display:
			if(path!=null&&!TextUtils.isEmpty(path)){
				File file = new File(path);
				if(file!=null&&file.exists()){
					PhoneControlUtils.openFile(this, file);
				}
			}
			break;
		}
	}
	
	private void selectImage() {
		// Requests a single item from the picker. The result comes back under REQUEST_EX.
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*;video/*");

		intent.putExtra("return-data", true);
		startActivityForResult(intent, REQUEST_EX);

	}
	
	@SuppressWarnings("deprecation")
	public String getRealPathFromURI(Uri contentUri) {
		String res = null;
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor;
		int currentapiVersion = android.os.Build.VERSION.SDK_INT;
		// From API 19 it queries the ContentResolver directly and closes the cursor below. Older
		// versions use the activity-managed query.
		if (currentapiVersion >= android.os.Build.VERSION_CODES.KITKAT) {
			cursor = this.getContentResolver().query(contentUri, proj, null, null, null);
		} else {
			cursor = managedQuery(contentUri, proj, null, null, null);
		}
		
		// No cursor, an empty cursor or no DATA column leaves res null, and dealPath() then does
		// nothing with the null path.
		if (cursor != null && cursor.moveToFirst()) {
			int column_index = cursor
					.getColumnIndex(MediaStore.Images.Media.DATA);
			if (column_index >= 0) {
				res = cursor.getString(column_index);
			}
		}
		// A managedQuery cursor belongs to the activity and must not be closed here.
		if (cursor != null && currentapiVersion >= android.os.Build.VERSION_CODES.KITKAT) {
			cursor.close();
		}
		return res;
	}
	
	// Sorts the selected file by type. Images are decoded at half size per side: for example, a
	// 4000x3000 photo decodes to 2000x1500, a quarter of the pixels. Videos get a micro thumbnail
	// sized to the current view. Any other type shows a toast, clears `path` and returns before
	// "attachpath" is written.
	private void dealPath(){
		if (path != null) {
			String fileType = PhoneControlUtils.getFileType(path);
			if(CxUtil.isSupportImageFormat(fileType)){
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 2;
				Bitmap bm = BitmapFactory.decodeFile(path,options);
				iv_display.setImageBitmap(bm);
				iv_video.setVisibility(View.GONE);
				tv_path.setText(CxUtil.ToDBC(path));
			}else if(CxUtil.isSupportMediaFormat(fileType)){
				tv_path.setText(CxUtil.ToDBC(path));
				iv_video.setVisibility(View.VISIBLE);
				iv_display.setImageBitmap(PhoneControlUtils.getVideoThumbnail(path,
								iv_display.getWidth(), iv_display.getHeight(),
								MediaStore.Video.Thumbnails.MICRO_KIND));
			}else{
				Toast.makeText(this, "选择的文件格式不正确!请从新选择。", Toast.LENGTH_LONG).show();
				path = null;
				return;
			}
			// Both supported branches arrive here, so "attachpath" only ever holds a path that was
			// accepted.
			Tank.Debug("path=" + path);
			PreferenceUtils.setPrefString(this,
					"attachpath", path);
		}
	}

	// Results other than RESULT_OK are ignored, so the previous `path` is kept.
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_EX) {
				Uri uri = data.getData();
				path = getRealPathFromURI(uri);
				dealPath();
			} else if (requestCode == REQUEST_CAMERA) {
				// The camera activity returns its file path in the "attachment" extra.
				path = data.getExtras().getString("attachment");
				dealPath();
			}
		}
	}

	// Unlike dealPath, this does no format check. Any recorded path is accepted, with the gx_2
	// image as its preview.
	public void setVoicePath(String p) {
		path = p;
		tv_path.setText(CxUtil.ToDBC(path));
		iv_display.setImageResource(R.drawable.gx_2);
		iv_video.setVisibility(View.GONE);
		PreferenceUtils.setPrefString(this,
				"attachpath", path);
	}
	
	// Keeps three upload counters in preferences. The total always grows by one. The daily count
	// grows when the last upload was on the same day and otherwise restarts at 1: a stored 5 from
	// yesterday becomes 1, while a stored 5 from earlier today becomes 6. The current time is then
	// saved as the new last-upload time.
	private void setTotalInfo(Context context){
		long lasttime = 0;
		long nowtime = System.currentTimeMillis();
		int count = 0;
		int todaycount = 0;
		
		lasttime = PreferenceUtils.getPrefLong(context,
				"uploadfilelasttime", 0L);
		count = PreferenceUtils.getPrefInt(
				context,
				"uploadfilecount", 0);
		todaycount = PreferenceUtils
				.getPrefInt(context,
						"uploadfiletodaycount",
						0);
		if (CxUtil.isSameDay(nowtime, lasttime)) {
			PreferenceUtils
					.setPrefInt(
							context,
							"uploadfiletodaycount",
							todaycount + 1);
		} else {
			PreferenceUtils
					.setPrefInt(
							context,
							"uploadfiletodaycount",
							1);
		}
		PreferenceUtils.setSettingLong(context,
				"uploadfilelasttime", nowtime);
		PreferenceUtils
				.setPrefInt(
						context,
						"uploadfilecount",
						count + 1);
	}
	
	// An inner class, so it acts directly on this activity's dialog, fields and widgets.
	private class NetReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle extras = intent.getExtras();
			if (extras == null) {
				return;
			}
			Serializable tempResult = extras.getSerializable(
					"result");
			// Also rejects a missing "result" extra, since instanceof is false for null.
			if (!(tempResult instanceof NetConstantUtil)) {
				return;
			}
			switch ((NetConstantUtil) tempResult) {
			case RESPONSE_WEBSOCKET_CONNECT_FAILURE:
				if (mDialog.isShowing()) {
					mDialog.dismiss();
				}
				break;
			case RESPONSE_UPLOAD_FILE_SUCCESS:
				// History has to be saved before cleanWidget, which nulls `path` and empties the
				// message.
				saveHistory();
				cleanWidget();
				if (mDialog.isShowing()) {
					mDialog.dismiss();
				}
				setTotalInfo(context);
				PhoneControlUtils.playSound(context, R.raw.send_success);
				Toast.makeText(context, "上传文件成功", Toast.LENGTH_LONG).show();
				break;
			// On failure the form is kept, so the same attachment can be sent again.
			case RESPONSE_UPLOAD_FILE_FAILURE:
				if (mDialog.isShowing()) {
					mDialog.dismiss();
				}
				PhoneControlUtils.playSound(context, R.raw.send_fail);
				Toast.makeText(context, "上传文件失败", Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	}
}
