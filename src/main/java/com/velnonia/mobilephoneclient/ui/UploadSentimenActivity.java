/*
 * Collects a public-opinion report (title, content, type, level and an optional image, video or
 * voice attachment) and hands it to a background service by broadcast, then reacts to the
 * service's result broadcast. onCreate wires the views, loads the type and level lists from
 * SenTimeTypeDao and stores the default selections in preferences, and the spinner listeners keep
 * those values current. sendMission writes the filtered title, content and an upload type into
 * shared preferences before sending the request, so the service side reads the report from
 * preferences rather than from the intent. The path field is the single attachment slot, filled by
 * the picker, the camera activity or the recorder callback, and cleared after a successful upload.
 * NetBroadCastReceiver closes the progress dialog and, on success, records history, clears the
 * form and updates the upload counters.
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
import android.provider.MediaStore.Images;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.velnonia.mobilephoneclient.MyApplication;
import com.velnonia.mobilephoneclient.R;
import com.velnonia.mobilephoneclient.adapter.SenTimeTypeAdapter;
import com.velnonia.mobilephoneclient.db.dao.SenTimeTypeDao;
import com.velnonia.mobilephoneclient.db.dao.SentimentHistoryDao;
import com.velnonia.mobilephoneclient.domain.SenTimenType;
import com.velnonia.mobilephoneclient.domain.SentimentHistory;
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
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 *
 * 舆情上报
 */
@SuppressLint("SimpleDateFormat")
public class UploadSentimenActivity extends Activity implements OnClickListener,OnTouchListener,OnSaveListener
{

	private static final String TAG = "UploadSentimenActivity";
	/**
	 * Request codes for onActivityResult: 1 for results that carry a content Uri (the picker and
	 * ExDialog both use it), 2 for results from MCameraActivity that carry a path extra.
	 */
	private static final int REQUEST_EXDIA =1;
	private static final int REQUEST_CAMERA=2;
	private ProgressDialog mDialog;
	private Button bn_submit,bn_voice;
	private TextView bn_select,bn_camera;
	private EditText msg_title,msg_content;
	private RelativeLayout ll_display;
	private ImageView iv_display,iv_video,layout_recorder;
	private TextView tv_path;
	private MP3Recorder recorder;		//录音工具类
	/**
	 * Path of the current attachment, or null when there is none; sendMission uses null to choose
	 * a message-only request over a file upload.
	 */
	private String path;
	private byte[] mContent;
	private NetBroadCastReceiver nReceiver;	//服务结果广播接收器
	private Spinner tv_type,tv_level;
	private List<SenTimenType> typeList,levelList;
	private SenTimeTypeAdapter typeAdapter,levelAdapter;
	private Handler voicehandler = new Handler();	//消息循环处理器
	private AudioRecorderUtil mAudioRecorderUtil=null;
	
	private Runnable voiceTask=new Runnable() {	//提示用户录音时间过长
		
		@Override
		public void run() {
			Toast.makeText(UploadSentimenActivity.this, "录音时间过长", Toast.LENGTH_SHORT).show();
		}
	};
	
	//录音的接口函数，当录音完成之后，在这个函数里获取到路径
	@Override
	public void onSave(String voicePath) {
		// Called by AudioRecorderUtil once a recording is saved (registered in onCreate); the
		// recording replaces any previously chosen attachment.
		setVoicePath(voicePath);
	}
	
	
	//实现开始录音与结束的操作
	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		// Touches on the voice button go to AudioRecorderUtil, which decides from the motion
		// events when recording starts and stops; returning false leaves the event unconsumed so
		// the button keeps its normal touch handling.
		switch(view.getId())
		{
		case R.id.bn_voice:
			mAudioRecorderUtil.handleTouchEvent(motionEvent);
			break;
		}
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_uploadsentimen);
		MyApplication myapp=(MyApplication) getApplication();
        // Paired with the removal in onDestroy, so the application's activity list never holds
        // this instance after it is destroyed.
        myapp.activities.add(this);
		TextView textView=(TextView) this.findViewById(R.id.top_title);
		textView.setText("舆情上报");
		LinearLayout top_back=(LinearLayout) this.findViewById(R.id.top_back);
		top_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Shown while an upload is in flight; setCancelable(false) blocks the default Back cancel,
		// so the key listener below is what lets a first Back press (repeat count 0) dismiss it if
		// no result broadcast arrives.
		mDialog = new ProgressDialog(this);
		mDialog.setMessage("正在上传，请稍后...");
		mDialog.setCancelable(false);
		mDialog.setOnKeyListener(new OnKeyListener() {	//设置监听器

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
					if (mDialog != null && mDialog.isShowing())
						mDialog.dismiss();
				}
				// Returning false leaves the key event unhandled, so normal dialog key processing
				// continues after the dismiss.
				return false;
			}
		});
	
		bn_submit = (Button)this.findViewById(R.id.MessageButton);
		bn_select = (TextView)this.findViewById(R.id.bn_file);
		bn_camera = (TextView)this.findViewById(R.id.bn_camera);
		bn_voice = (Button)this.findViewById(R.id.bn_voice);
		layout_recorder = (ImageView)this.findViewById(R.id.layout_recorder);
		tv_type = (Spinner)this.findViewById(R.id.tv_type);
		tv_level = (Spinner)this.findViewById(R.id.tv_level);
		layout_recorder.setVisibility(View.GONE);
		bn_submit.setOnClickListener(this);
	
		bn_select.setOnClickListener(this);
		bn_camera.setOnClickListener(this);
		//标题编辑框
		msg_title = (EditText)this.findViewById(R.id.et_title);
		msg_title.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Swallows only real Enter key events; IME actions arrive with a null event and
				// are reported as unhandled.
				return event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
			}
		});
		tv_path = (TextView)this.findViewById(R.id.iv_app_icon);//文件路径
		ll_display = (RelativeLayout)this.findViewById(R.id.ll_display);
		ll_display.setOnClickListener(this);
		iv_display = (ImageView)this.findViewById(R.id.iv_display);
		iv_video =  (ImageView)this.findViewById(R.id.iv_video);
		iv_video.setVisibility(View.GONE);
		bn_voice.setOnTouchListener(this);
		//内容编辑框
		msg_content = (EditText)this.findViewById(R.id.multv_pic);
		//设置输入监听器,拦截ENTER键
		msg_content.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				return event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
			}
		});
		// Starting with null means a report submitted without choosing anything goes out as a
		// message-only request.
		path = null;
		nReceiver = new NetBroadCastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.velnonia.intent.FROM_SERVICE");
		// Receives the service's result broadcasts for this activity; the matching unregister is
		// in onDestroy.
		NetBroadCastUtil.registerReceiver(this, nReceiver, filter);
		
		//实例化舆情上报类型适配器和等级适配器
		SenTimeTypeDao stDao=new SenTimeTypeDao(UploadSentimenActivity.this);
		typeList = stDao.getAllType();
		levelList = stDao.getAllLevel();
		//初始化类型判断，保证上传时的类型正确
		PreferenceUtils.setPrefInt(UploadSentimenActivity.this, "sentiment_type", Integer.parseInt(typeList.get(0).getId()));
		PreferenceUtils.setPrefInt(UploadSentimenActivity.this, "sentiment_level", Integer.parseInt(levelList.get(0).getId()));
		typeAdapter = new SenTimeTypeAdapter(UploadSentimenActivity.this, typeList);
		levelAdapter = new SenTimeTypeAdapter(UploadSentimenActivity.this, levelList);
		tv_type.setAdapter(typeAdapter);
		tv_level.setAdapter(levelAdapter);
		//设置选择项点击监听器
		tv_type.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes typeList directly because the adapter was built from that same
				// list, so the stored id always matches the shown row.
				PreferenceUtils.setPrefInt(UploadSentimenActivity.this, "sentiment_type", Integer.parseInt(typeList.get(position).getId()));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		//设置选择项点击监听器
		tv_level.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				PreferenceUtils.setPrefInt(UploadSentimenActivity.this, "sentiment_level", Integer.parseInt(levelList.get(position).getId()));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		// setSaveListener(this) routes each finished recording to onSave and so into path.
		mAudioRecorderUtil=new AudioRecorderUtil(this);
		mAudioRecorderUtil.setSaveListener(this);
	}
	
	@Override
	protected void onDestroy() {
		// Receiver, recorder and recorder helper are released here; the helper is nulled so no
		// later touch can reach a released instance.
		unregisterReceiver(nReceiver);
		if(recorder != null)recorder.stop();
		
		if (mAudioRecorderUtil != null) {
            mAudioRecorderUtil.release();
            mAudioRecorderUtil = null;
        }
		MyApplication myapp=(MyApplication) getApplication();
		myapp.activities.remove(this);
        
		super.onDestroy();
	}
	
	/**
	 * Description: 显示选择文件的图片或者是视频
	 */
	private void dealPath() {
		// Accepts path only when the type from PhoneControlUtils.getFileType is a supported image
		// or media format; anything else is rejected and path reset, so the file is never
		// uploaded.
		if(path != null)
		{
			String type = PhoneControlUtils.getFileType(path);
			if(CxUtil.isSupportImageFormat(type))	//显示图片
			{
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// Decodes at half width and height to save memory, e.g. a 4000x3000 photo becomes
				// a 2000x1500 bitmap.
				opts.inSampleSize = 2;

				Bitmap bm = BitmapFactory.decodeFile(path, opts);
				iv_display.setImageBitmap(bm);
				iv_video.setVisibility(View.GONE);
				tv_path.setText(CxUtil.ToDBC(path));
			}
			else if(CxUtil.isSupportMediaFormat(type))	//获取视频缩略图
			{
				tv_path.setText(CxUtil.ToDBC(path));
				iv_video.setVisibility(View.VISIBLE);
				// The thumbnail is requested at iv_display's current size, which is 0x0 if the
				// view has not been laid out yet.
				iv_display.setImageBitmap(PhoneControlUtils.getVideoThumbnail (path,
						iv_display.getWidth(),iv_display.getHeight(), Images.Thumbnails.MICRO_KIND));
			}
			else
			{

				Toast.makeText(this, "选择的文件格式不正确!请从新选择。",Toast.LENGTH_LONG).show();
				// Clearing path here makes the next submit a message-only request instead of
				// uploading the rejected file.
				path = null;
				return;
			}
			Tank.Debug("path="+path);
			//保存附件路径
			PreferenceUtils.setPrefString(UploadSentimenActivity.this, "path", path);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//选择文件或拍摄的回调
		if (resultCode == RESULT_OK) {
			if(requestCode==REQUEST_EXDIA)
			{
				Uri uri= data.getData();
				// getRealPathFromURI can return null, in which case dealPath does nothing and no
				// attachment is set.
				path = getRealPathFromURI(uri);
				dealPath();
			}
			else if(requestCode==REQUEST_CAMERA)
			{
				Bundle extras = data.getExtras();
		        // MCameraActivity returns the captured file's path in the "attachment" extra
		        // rather than as a Uri.
		        path = extras.getString("attachment");
		        dealPath();
			}
		}
	}


	/**
	 * Description: 清除窗口
	 */
	public void cleanWidget() {
		// Resets the form after a successful upload; the spinners and their stored type and level
		// are kept for the next report.
		msg_title.setText("");
		msg_content.setText("");
		tv_path.setText("");
		iv_display.setImageResource(R.drawable.gx_4);
		iv_video.setVisibility(View.GONE);
		path = null;
	}
	
	
	/**
	 * Description: 把舆情发布内容保存记录
	 */
	public void saveHistory() 
	{
		// Builds the history row from the raw widget text, not the trimmed and emoji-filtered
		// values sent to the service, and from the stored type and level (default 1). It must run
		// before cleanWidget, which clears the widgets and path it reads; no attachment is saved
		// as an empty string.
		String id=CxUtil.getUUID();
		String content = msg_content.getText().toString();
		String title = msg_title.getText().toString();//标题
		String filepath=path;
		if(filepath==null)
			filepath="";
		String phonenum=PreferenceUtils.getPrefString(UploadSentimenActivity.this, "phonenum", "");
		Date date_now = new Date();
		SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 日期时间格式
		
		SentimentHistory his = new SentimentHistory(id,title,content, PreferenceUtils.getPrefInt(UploadSentimenActivity.this, "sentiment_type", 1), PreferenceUtils.getPrefInt(UploadSentimenActivity.this, "sentiment_level", 1),
				simpledateformat.format(date_now), filepath,phonenum);

		SentimentHistoryDao dao = new SentimentHistoryDao(UploadSentimenActivity.this);
		dao.add(his);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.MessageButton:
			sendMission();
			break;
		case R.id.bn_file:
			// The preview is reset but path is kept, so cancelling the picker leaves the old
			// attachment selected behind the placeholder image.
			iv_display.setImageResource(R.drawable.gx_4);
			iv_video.setVisibility(View.GONE);
			selectImage();
			break;
		case R.id.bn_camera:
			iv_display.setImageResource(R.drawable.gx_4);
			iv_video.setVisibility(View.GONE);
			Intent cIntent = new Intent(UploadSentimenActivity.this,MCameraActivity.class);
			startActivityForResult(cIntent,REQUEST_CAMERA);		
			break;
		case R.id.ll_display:		//点击显示图片/视频，调用系统应用处理
			// Opens the attachment in an external viewer only when the path is non-empty and the
			// file still exists on disk.
			if(path!=null && !TextUtils.isEmpty(path))
			{
				File file = new File(path);
				if(file != null &&file.exists())
				{
					PhoneControlUtils.openFile(UploadSentimenActivity.this, file);
				}
			}
			break;
		}
	}
	
	//开始发送信息
	private void sendMission() {
		// Both fields are trimmed, so whitespace-only input counts as empty; only the first
		// missing field is reported.
		String title=msg_title.getText().toString().trim();
		String content = msg_content.getText().toString().trim();		//获取舆情内容，去掉首尾空白
		//判断是否存在emoji，如果存在表情，那么直接过滤掉再送后台
		if(TextUtils.isEmpty(title))
			Toast.makeText(UploadSentimenActivity.this, "您还没有输入舆情标题", Toast.LENGTH_SHORT).show();
		else if(TextUtils.isEmpty(content))
			Toast.makeText(UploadSentimenActivity.this, "您还没有输入舆情内容", Toast.LENGTH_SHORT).show();
		else
		{
			// The service gets the report through these preferences, so they must be written
			// before the broadcast below; uploadtype marks it as a sentiment upload.
			PreferenceUtils.setPrefString(UploadSentimenActivity.this, "uploadsentiment_title", CxUtil.filterEmoji(title));
			PreferenceUtils.setPrefString(UploadSentimenActivity.this, "uploadsentiment_content", CxUtil.filterEmoji(content));
			PreferenceUtils.setPrefString(UploadSentimenActivity.this, "uploadtype", "sentiment");
			if(path != null)
			{
				// With an attachment the path is the request payload; without one the message
				// request is sent with an empty payload.
				NetBroadCastUtil.sendBroadcastToService(this, NetConstantUtil.REQUEST_UPLOAD_FILE,path);
			}
			else
			{
				NetBroadCastUtil.sendBroadcastToService(this,NetConstantUtil.REQUEST_UPLOAD_SENTIMENT_MSG, "");
			}
			// The guard avoids showing the dialog twice; it stays up until a result broadcast or a
			// Back press dismisses it.
			if(!mDialog.isShowing())
				mDialog.show();
		}
		
	}
	
	/**
	 * Description: 打开自带的文件查看器选择文件路径
	 */
	private void browseFiles() {
		// Opens ExDialog rooted at the filesystem root with any MIME type; its result shares
		// REQUEST_EXDIA and so goes through getRealPathFromURI.
		Intent intent = new Intent();
		intent.putExtra("explorer_title",getString(R.string.dialog_read_from_dir));
		intent.setDataAndType(Uri.fromFile(new File("/")), "*/*");
		intent.setClass(UploadSentimenActivity.this, ExDialog.class);
		startActivityForResult(intent, REQUEST_EXDIA);
	}
	
	/**
	 * Description: 打开系统默认浏览器选择图片，视频等多媒体文件
	 */
	private void selectImage() {
		// The picker returns a content Uri, which onActivityResult turns into a file path.
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*;video/*");
		intent.putExtra("return-data", true);
		startActivityForResult(intent, REQUEST_EXDIA);
	}

	//通过Uri获取文件绝对路径
	public String getRealPathFromURI(Uri contentUri) {
		// Reads the MediaStore DATA column from the first row and returns it, or null when the
		// cursor is null, empty or lacks the column.
		String res = null;
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor=null;

		// From KITKAT on, ContentResolver.query is used and the cursor is closed below; earlier
		// versions use managedQuery, whose cursor the activity manages and closes itself.
		if (android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.KITKAT)
		{
			cursor = getContentResolver().query(contentUri, proj, null, null, null);
		}
		else
		{
			cursor = managedQuery(contentUri, proj, null, null, null);
		}
		if(cursor!=null&&cursor.moveToFirst()){
			int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			if(column_index>=0)
				res = cursor.getString(column_index);
		}
		// managedQuery的游标由Activity管理，不能手动关闭
		if(cursor!=null&&android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.KITKAT)
			cursor.close();
		return res;
	}
	
	/**
	 * Description: 设置录音文件路径,显示路径
	 */
	public void setVoicePath(String voicePath)
	{
		// Unlike dealPath, the raw path is shown without ToDBC and is not saved to the "path"
		// preference; gx_2 marks a voice attachment in the preview.
		path=voicePath;
		tv_path.setText(path);
		iv_display.setImageResource(R.drawable.gx_2);
		iv_video.setVisibility(View.GONE);
	}
	
	/**
	 * Description: 设置舆情上传信息统计
	 */
	private void setTotalInfo(Context context) 
	{
		// Keeps per-day and total upload counters, and runs only after a successful upload.
		long nowtime=System.currentTimeMillis();
		long lasttime=PreferenceUtils.getPrefLong(context, "uploadsentimentlasttime", 0);
		
		int count=PreferenceUtils.getPrefInt(context, "uploadsentimentcount", 0);
		int todaycount=PreferenceUtils.getPrefInt(context, "uploadsentimentodaycount", 0);
		
		//如果是同一天
		if(CxUtil.isSameDay(nowtime, lasttime))
		{
			todaycount++;
			PreferenceUtils.setPrefInt(context, "uploadsentimentodaycount", todaycount);
		}
		//不是同一天
		else
		{
			todaycount=1;
			PreferenceUtils.setPrefInt(context, "uploadsentimentodaycount", todaycount);
		}
		
		//设置本次上传成功时间
		PreferenceUtils.setSettingLong(context, "uploadsentimentlasttime", nowtime);
		//设置上传总次数
		count++;
		PreferenceUtils.setPrefInt(context, "uploadsentimentcount", count);
		}
	
	
	/** 服务请求结果通知广播接收类 */
	private class NetBroadCastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bd = intent.getExtras();
			// The result arrives as a serialized NetConstantUtil enum under "result"; values not
			// listed below are ignored and leave the dialog showing.
			NetConstantUtil result = (NetConstantUtil) bd.getSerializable("result");
			switch (result) {
			case RESPONSE_WEBSOCKET_CONNECT_FAILURE:	//网络连接失败
				if(mDialog.isShowing())
					mDialog.dismiss();
				break;
			case RESPONSE_UPLOAD_FILE_SUCCESS:	//上传文件成功
				// History is saved before cleanWidget because both read the same widgets and path.
				saveHistory();
				cleanWidget();
				if(mDialog.isShowing())
					mDialog.dismiss();
				setTotalInfo(context);	//更新信息统计
				PhoneControlUtils.playSound(context, R.raw.send_success);
				Toast.makeText(context, "上报舆情成功", Toast.LENGTH_LONG).show();
				break;
			case RESPONSE_UPLOAD_FILE_FAILURE:
				if(mDialog.isShowing())
					mDialog.dismiss();
				// On failure the form and path are kept, so the user can submit the same report
				// again.
				PhoneControlUtils.playSound(context, R.raw.send_fail);
				Toast.makeText(context, "上报舆情失败", Toast.LENGTH_LONG).show();
				break;
			}
		}
		private void ShowSuccessToast(Context context) {
			Toast.makeText(context, "上传任务成功",Toast.LENGTH_LONG).show();
		}
	}
}
