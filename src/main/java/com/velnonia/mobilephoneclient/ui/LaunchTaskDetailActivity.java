/*
 * Shows one launched task's details and its chat thread, and sends text, image, video and voice
 * messages for it. onCreate reads the mission id from the intent, wires the views, registers a
 * receiver for service results and starts a background load of the task. That load posts two
 * handler messages, and once both have arrived a second background thread fetches the chat
 * messages. Sending stores the upload type, mission id and text in preferences and broadcasts a
 * request to a service. The result returns through ServiceBroadCast, which appends the sent
 * message to the list and the talk table. The field path carries a chosen attachment from the
 * picker, camera or recorder callbacks into sendMsg, and is cleared after a successful upload or a
 * rejected file type.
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
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velnonia.mobilephoneclient.MyApplication;
import com.velnonia.mobilephoneclient.R;
import com.velnonia.mobilephoneclient.adapter.ChatViewAdapter;
import com.velnonia.mobilephoneclient.db.dao.LaunchTaskDao;
import com.velnonia.mobilephoneclient.db.dao.TalkTaskDao;
import com.velnonia.mobilephoneclient.domain.ChatMsg;
import com.velnonia.mobilephoneclient.domain.LaunchTaskInfo;
import com.velnonia.mobilephoneclient.util.AudioRecorderUtil;
import com.velnonia.mobilephoneclient.util.CxUtil;
import com.velnonia.mobilephoneclient.util.NetBroadCastUtil;
import com.velnonia.mobilephoneclient.util.NetConstantUtil;
import com.velnonia.mobilephoneclient.util.PhoneControlUtils;
import com.velnonia.mobilephoneclient.util.PreferenceUtils;
import com.velnonia.mobilephoneclient.util.Tank;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * <p>
 * 发布任务详情-Activity
 * 
 */
@SuppressLint("SdCardPath")
public class LaunchTaskDetailActivity extends Activity implements
		View.OnClickListener, View.OnTouchListener,
		AudioRecorderUtil.OnSaveListener {

	// 查看附件TextView
	private TextView tv_attach;
	public static final String TAG = "LaunchTaskDetailActivity";
	// 任务Dao类
	private LaunchTaskDao lDao;
	// 任务ID
	private String missionId;
	// 任务详情数据
	private LaunchTaskInfo info;
	// 聊天文字、录音等信息集合
	private List<ChatMsg> msginfos;
	// 对话Dao类
	private TalkTaskDao tDao;
	// 数据适配器
	private ChatViewAdapter adapter;
	// 聊天信息集合
	private ListView listChat;
	// 显示创建时间
	private TextView tv_createtime;

	// 发送聊天信息文本
	private EditText sendMsg;
	// 发送聊天信息按钮
	private Button send;
	// 底部菜单
	private LinearLayout bottomMenu;
	// 底部菜单中的开关按钮
	private ImageButton bn_toggle;
	// 文件选择按钮
	private Button bn_file;
	// 拍照按钮
	private Button bn_camera;
	// 录音按钮
	private Button bn_voice;
	// 取得的图片、录音等文件
	private String path;
	// 启动文件浏览器
	private static final int REQUEST_EX = 2;
	// 启动Activity,进行拍照、录音等操作
	private static final int REQUEST_CAMERA = 3;
	// 处理上传结果广播接收器
	private ServiceBroadCast receiver;
	// 任务内容
	private TextView textTaskContent;
	// 任务类别
	private TextView textTaskType;

	// 任务详情主页面TabBtn
	private ImageButton taskInfoTabBtn;
	// 任务详情
	private LinearLayout topInfo;
	// 任务执行人
	private TextView textTaskUser;
	// 队长
	private TextView textTeamLeader;
	// 队员
	private TextView textTeamMber;
	// 加载对话框
	private ProgressDialog mDialog;
	/**
	 * What codes for handler; 100 to 102 are posted only from this activity's own background
	 * threads in getData and getMissionData.
	 */
	protected static final int GET_ALL_TALK_MSG = 100;
	private static final int GET_MISSION_SUCCESS = 101;
	private static final int GET_MISSION_MEMBER_SUCCESS = 102;
	public static final int SEND_ATTACHMENT = 0;
	public static final int CHECKED_ATTACHMENT = 1;
	/**
	 * Extension returned by PhoneControlUtils.getFileType for the latest attachment path; the
	 * camera branch compares it with dotted values such as ".jpg".
	 */
	private String fileType;
	/**
	 * Starts as a single space and then gets each non-leader member followed by a newline on the
	 * loading thread.
	 */
	private String teamMember;
	/**
	 * Member entry that carried the "##" marker, with the marker removed; it stays null if no
	 * entry has ever carried it.
	 */
	private String leader;
	private LinearLayout membersInfo;
	private TextView memberNum;
	/**
	 * Counts how many of the two load messages have arrived; it is read and written only in
	 * handleMessage on the main thread.
	 */
	private int loadedCount = 0;
	/**
	 * Filled on the loading thread before GET_MISSION_MEMBER_SUCCESS is sent, then read by
	 * showMembers on the main thread.
	 */
	private ArrayList<String> members = new ArrayList<String>();
	/**
	 * Set by showMembers when names overflow the three rows; only then does tapping the member
	 * count open MoreMembersActivity.
	 */
	private boolean moreMembers = false;

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch the views that the worker threads must not.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GET_ALL_TALK_MSG:
				// When the DAO is missing or find reports false for this mission, the activity
				// closes instead of showing the chat list.
				if (lDao != null && lDao.find(missionId)) {
					// A new adapter is built each time because getData replaces msginfos with a
					// new list object rather than refilling the old one.
					adapter = new ChatViewAdapter(msginfos,
							LaunchTaskDetailActivity.this);
					listChat.setAdapter(adapter);
					tv_createtime.setText("创建时间:" + info.getM_createTime());
				} else {
					Tank.Debug("关闭！");
					finish();
				}
				break;
			case GET_MISSION_SUCCESS:
				textTaskContent.setText(info.getM_content());
				textTaskContent.setMovementMethod(ScrollingMovementMethod
						.getInstance());
				// 没有附件
				if (info.getM_attach() == null
						|| TextUtils.isEmpty(info.getM_attach())) {
					tv_attach.setVisibility(View.INVISIBLE);
				}
				// 任务类型
				if (info.getM_type() == 2) {
					textTaskType
							.setText(R.string.normallaunch);
				} else {
					textTaskType
							.setText(R.string.emergencylaunchtask);
				}
				// GET_MISSION_SUCCESS and GET_MISSION_MEMBER_SUCCESS each add one to loadedCount. The
				// chat list is loaded only after both have arrived, whatever their order, and loadedCount
				// is reset so a later reload counts from zero again.
				loadedCount++;
				if (loadedCount >= 2) {
					loadedCount = 0;
					getData();
				}
				break;
			case GET_MISSION_MEMBER_SUCCESS:
				// All spaces are stripped from the leader name, so a name made only of spaces
				// hides the leader view just like null does.
				if (leader == null) {
					textTeamLeader.setVisibility(View.GONE);
				} else {
					leader = leader.replace(" ", "");
					if ("".equals(leader)) {
						textTeamLeader.setVisibility(View.GONE);
					} else {
						textTeamLeader.setText(leader);
					}
				}
				showMembers();
				loadedCount++;
				if (loadedCount >= 2) {
					loadedCount = 0;
					getData();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Width left for member names on one row: screen width minus the title (measured title text
	 * plus fixed padding), minus the layout margin on both sides, minus one member padding.
	 * Example: screen 1080, title 200, margin 20, padding 10 gives 1080 - 200 - 40 - 10 = 830.
	 */
	private int getMaxWidth() {

		DisplayMetrics dm = new DisplayMetrics();

		getWindowManager().getDefaultDisplay().getMetrics(dm);

		int screenWidth = dm.widthPixels;

		Paint pFont = new Paint();

		Rect rect = new Rect();

		pFont.setTextSize(getResources().getDimension(
				R.dimen.task_top_info_text_size));

		pFont.getTextBounds(
				getResources().getString(R.string.task_member_title), 0,
				getResources().getString(R.string.task_member_title).length(),
				rect);

		int titleWidth = rect.width()
				+ getResources().getDimensionPixelSize(
						R.dimen.task_member_fixed_padding);

		Tank.Debug("screenWidth = " + screenWidth + ", titleWidth = "
				+ titleWidth);

		int maxWidth = screenWidth
				- titleWidth
				- getResources().getDimensionPixelSize(
						R.dimen.task_linear_layout_margin)
				* 2
				- getResources().getDimensionPixelSize(
						R.dimen.task_member_padding);

		return maxWidth;
	}

	/**
	 * Space one member takes on a row: measured text width plus three member paddings plus the
	 * fixed padding. Example: text 90, padding 10, fixed 16 gives 90 + 30 + 16 = 136.
	 */
	private int getMemberWidth(final Rect rect) {

		return rect.width()
				+ getResources().getDimensionPixelSize(
						R.dimen.task_member_padding)
				* 3
				+ getResources().getDimensionPixelSize(
						R.dimen.task_member_fixed_padding);
	}

	/**
	 * Lays the member names out greedily across at most three rows, adding each name to the
	 * current row until the running width passes getMaxWidth. Example with maxWidth 830 and each
	 * name 300 wide: names one and two fit (600), the third makes 900, so it starts row two at
	 * 300; the seventh would reach a fourth row, so moreMembers is set and the loop stops.
	 */
	private void showMembers() {

		LinearLayout line1 = (LinearLayout) findViewById(R.id.members_line_one);
		LinearLayout line2 = (LinearLayout) findViewById(R.id.members_line_two);
		LinearLayout line3 = (LinearLayout) findViewById(R.id.members_line_three);

		int lineWidth = 0;
		int maxWidth = getMaxWidth();
		int line = 0;
		Tank.Debug("showMembers maxWidth = " + maxWidth);

		// With no members it returns before the count label is set, so the label keeps its layout
		// text.
		if (members == null || members.size() == 0) {
			return;
		}

		// Cleared first so a run that fits in three rows does not keep an earlier overflow flag.
		moreMembers = false;

		memberNum.setText("(" + members.size() + ")");
		// setFlags replaces all of the paint's flags with the underline flag alone.
		memberNum.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

		for (int i = 0; i < members.size(); i++) {

			Paint pFont = new Paint();

			Rect rect = new Rect();

			pFont.setTextSize(getResources().getDimensionPixelSize(
					R.dimen.task_top_info_text_size));

			pFont.getTextBounds(members.get(i), 0, members.get(i).length(),
					rect);

			Tank.Debug("members.get(" + i + ") = " + members.get(i) + ", width:"
					+ rect.width());

			lineWidth = lineWidth + getMemberWidth(rect);

			Tank.Debug("showMembers lineWidth = " + lineWidth);

			// The member that overflows starts the next row, and its own width becomes the new
			// running total; a single name wider than maxWidth still goes alone on a new row.
			if (lineWidth > maxWidth) {

				lineWidth = getMemberWidth(rect);

				line++;
			}

			Tank.Debug("showMembers lineWidth = " + lineWidth);
			Tank.Debug("showMembers line = " + line);

			if (line == 0) {
				line1.addView(getView(i));
			} else if (line == 1) {
				line2.setVisibility(View.VISIBLE);
				line2.addView(getView(i));
			} else if (line == 2) {
				line3.setVisibility(View.VISIBLE);
				line3.addView(getView(i));
			} else {

				// Any member that would land on a fourth row ends the loop; the remaining names
				// are not shown here, and the flag lets the count open the full list.
				moreMembers = true;
				return;
			}

		}
	}

	/**
	 * Builds one member chip centred in its row, with a left margin of one member padding.
	 */
	private TextView getView(final int index) {

		// Inflating with a null parent ignores the layout parameters of the item's root, which is
		// why they are set explicitly below.
		TextView textView = (TextView) LayoutInflater.from(this).inflate(
				R.layout.task_member_item, null);

		textView.setText(members.get(index));

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		lp.setMargins(
				getResources()
						.getDimensionPixelSize(R.dimen.task_member_padding), 0,
				0, 0);
		lp.gravity = Gravity.CENTER;
		textView.setLayoutParams(lp);

		return textView;
	}

	/**
	 * 取得数据
	 */
	private void getMissionData() {
		// Runs on a worker thread so the database read does not block the main thread; views are
		// updated only through handler messages.
		new Thread(new Runnable() {
			public void run() {
				info = lDao.get(missionId);
				// This is sent before the member list is parsed. The two messages can therefore
				// reach the handler in either order, which is why both use the shared loadedCount
				// counter.
				handler.sendEmptyMessage(GET_MISSION_SUCCESS);
				// Brackets are removed and the rest is split on commas. Example: "[Ann,##Bob,Cy]"
				// becomes leader "Bob" and members "Ann" and "Cy"; spaces after commas stay in
				// member names.
				String menber = info.getM_menbers()
						.replaceAll("\\[", "").replaceAll("\\]", "");
				String[] arrayStr = menber.split(",");

				teamMember = " ";
				members.clear();

				for (int i = 0; i < arrayStr.length; i++) {

					if (arrayStr[i].contains("##")) {
						leader = arrayStr[i].replaceAll("##", "");
					} else {
						members.add(arrayStr[i]);
						teamMember = teamMember + arrayStr[i] + "\n";
					}
				}
				handler.sendEmptyMessage(GET_MISSION_MEMBER_SUCCESS);
			}
		}).start();
	}

	/**
	 * Reads the stored status and writes it back masked with LAUNCH_STATUS_UNREAD_MESSAGE_MASK; it
	 * runs on every onResume, while onPause writes 0.
	 */
	private void restoreMissionMessageStatus() {
		LaunchTaskDao dao = new LaunchTaskDao(this);
		LaunchTaskInfo info = dao.get(missionId);
		dao.updateAlreadyRead(missionId, info.getM_status() & LaunchTaskInfo.LAUNCH_STATUS_UNREAD_MESSAGE_MASK);
	}

	/**
	 * Only afterTextChanged acts: it switches the send button between the disabled and enabled
	 * backgrounds by text length. The button stays clickable, and onClick itself rejects text that
	 * is blank after trimming.
	 */
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence charSequence, int i, int i1,
				int i2) {
			Tank.Debug("onTextChanged() charSequence = " + charSequence
					+ ", i = " + i + ", i1 = " + i1 + ", i2 = " + i2);
		}

		@Override
		public void beforeTextChanged(CharSequence charSequence, int i, int i1,
				int i2) {

			Tank.Debug("beforeTextChanged() charSequence = " + charSequence
					+ ", i = " + i + ", i1 = " + i1 + ", i2 = " + i2);
		}

		@Override
		public void afterTextChanged(Editable editable) {

			Tank.Debug("onTextChanged() editable = " + editable
					+ ", editable.length() = " + editable.length());

			if (editable.length() == 0) {

				send.setBackgroundResource(R.drawable.icon_send_bg_disable);
			} else {

				send.setBackgroundResource(R.drawable.icon_send_bg_able);
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();

		restoreMissionMessageStatus();
	}

	// 创建方法
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		lDao = new LaunchTaskDao(this);
		tDao = new TalkTaskDao(this);
		missionId = getIntent().getStringExtra("missionid");
		setContentView(R.layout.activity_launchtask_detail);

		MyApplication myapp = (MyApplication) getApplication();
		// Kept in the application-wide activity list until onDestroy removes it.
		myapp.activities.add(this);

		((TextView) findViewById(R.id.head_title)).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.head_title)).setText(R.string.task_info);
		((ImageButton) findViewById(R.id.head_back)).setVisibility(View.VISIBLE);
		((ImageButton) findViewById(R.id.head_back))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						finish();
					}
				});
		// The dialog cannot be cancelled, yet the key listener dismisses it on the first back
		// press; returning false lets the key event continue.
		mDialog = new ProgressDialog(LaunchTaskDetailActivity.this);
		mDialog.setMessage("正在上传，请稍后...");
		mDialog.setCancelable(false);
		mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getRepeatCount() == 0) {
					if (mDialog != null && mDialog.isShowing()) {
						mDialog.dismiss();
					}
				}
				return false;
			}
		});
		listChat = (ListView) findViewById(R.id.list);
		sendMsg = (EditText) findViewById(R.id.MessageText);
		sendMsg.addTextChangedListener(textWatcher);

		send = (Button) findViewById(R.id.MessageButton);
		bottomMenu = (LinearLayout) findViewById(R.id.bottommenu);
		// The attachment menu starts hidden and is shown or hidden only by bn_toggle.
		bottomMenu.setVisibility(View.GONE);

		tv_attach = (TextView) findViewById(R.id.attach_text);
		tv_createtime = (TextView) findViewById(R.id.tv_createtime);
		textTaskContent = (TextView) findViewById(R.id.tv_mission_content);

		taskInfoTabBtn = (ImageButton) findViewById(R.id.btn_task_info_tab);
		taskInfoTabBtn.setOnClickListener(this);
		topInfo = (LinearLayout) findViewById(R.id.top_info_main);

		// 捆绑各菜单按钮
		bn_toggle = (ImageButton) findViewById(R.id.bn_toggle);
		bn_file = (Button) findViewById(R.id.bn_file);
		bn_camera = (Button) findViewById(R.id.bn_camera);
		bn_voice = (Button) findViewById(R.id.bn_voice);

		// 捆绑单击事件
		tv_attach.setOnClickListener(this);
		
		bn_toggle.setOnClickListener(this);
		bn_camera.setOnClickListener(this);
		bn_file.setOnClickListener(this);
		// The voice button takes raw touch events, not clicks, and passes them to the recorder,
		// which reports a finished file through onSave.
		bn_voice.setOnTouchListener(this);

		receiver = new ServiceBroadCast();

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.velnonia.intent.FROM_SERVICE");
		// Upload and chat-refresh results from the service arrive on this action and are handled
		// by ServiceBroadCast.
		NetBroadCastUtil.registerReceiver(this, receiver, filter);

		// Stays empty until getData replaces it with the stored messages.
		msginfos = new ArrayList<ChatMsg>();

		textTaskType = (TextView) findViewById(R.id.tv_launchtask_type);
		textTeamLeader = (TextView) findViewById(R.id.tv_teamleader);
		membersInfo = (LinearLayout) findViewById(R.id.members_info);
		membersInfo.setOnClickListener(this);
		memberNum = (TextView) findViewById(R.id.member_num);
		memberNum.setOnClickListener(this);
		// Started only after every view that handleMessage touches has been found, since the
		// handler may run as soon as the thread posts.
		getMissionData();

		send.setOnClickListener(this);

		// Created after the touch listener is set; it is released and nulled in onDestroy.
		mAudioRecorderUtil = new AudioRecorderUtil(this);

		mAudioRecorderUtil.setSaveListener(this);
	}

	// 销毁方法
	@Override
	protected void onDestroy() {
		// The receiver is unregistered before super.onDestroy, and then the recorder is released
		// and the activity leaves the application list.
		unregisterReceiver(receiver);
		super.onDestroy();

		if (mAudioRecorderUtil != null) {
			mAudioRecorderUtil.release();
			mAudioRecorderUtil = null;
		}
		MyApplication myapp = (MyApplication) getApplication();
		myapp.activities.remove(this);
	}

	/**
	 * onpause
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// Called on every pause, so the stored read status is set to 0 whenever the screen is
		// left.
		lDao.updateAlreadyRead(missionId, 0);
	}

	private AudioRecorderUtil mAudioRecorderUtil;

	/**
	 * ontouch
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returns false so the touch is not consumed by this listener.
		switch (v.getId()) {
		case R.id.bn_voice:
			mAudioRecorderUtil.handleTouchEvent(event);
			break;
		}
		return false;
	}

	/**
	 * mAudioRecorderUtil，录音时的回调
	 * 
	 */
	@Override
	public void onSave(String voicePath) {
		setVoicePath(voicePath);
	}

	/**
	 * onclick
	 */
	@Override
	public void onClick(View v) {
		Intent cIntent = null;
		switch (v.getId()) {
		// 任务附件文件
		case R.id.attach_text:
			// The link checks the loaded info, but the path is read again from the DAO so that the
			// stored value at click time is used.
			if (info.getM_attach() == null) {
				Toast.makeText(this, "本任务没有附件!", Toast.LENGTH_SHORT)
						.show();
			} else {
				String attachPath = lDao.get(missionId).getM_attach();
				File file = new File(attachPath);
				if (file != null && file.exists()) {
					PhoneControlUtils.openFile(this, file);
				} else {
					Toast.makeText(this, "附件还在下载中，请稍后再查看!",
							Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.member_num:

			// Taps on the count do nothing unless showMembers ran out of rows.
			if (moreMembers) {
				Intent detailIntent = new Intent(LaunchTaskDetailActivity.this,
						MoreMembersActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("missionid", missionId);
				detailIntent.putExtras(bundle);
				startActivity(detailIntent);
			}

			break;
		// 任务详情
		case R.id.btn_task_info_tab:
			if (topInfo.getVisibility() == View.VISIBLE) {
				topInfo.setVisibility(View.GONE);
			} else {
				topInfo.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.bn_toggle:
			// The keyboard is hidden before the attachment menu is toggled so the two do not
			// overlap.
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(v
					.getApplicationWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			if (bottomMenu.getVisibility() == View.VISIBLE) {
				bottomMenu.setVisibility(View.GONE);
			} else {
				bottomMenu.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.MessageButton:
			// Text is trimmed, so input made only of whitespace gets the toast and is not sent.
			String msg = sendMsg.getText().toString().trim();
			if (TextUtils.isEmpty(msg)) {
				Toast.makeText(this, "请输入消息内容", Toast.LENGTH_SHORT).show();
				break;
			}
			sendMsg(msg);
			break;
		case R.id.bn_camera:
			cIntent = new Intent(this, MCameraActivity.class);
			startActivityForResult(cIntent, REQUEST_CAMERA);
			break;
		case R.id.bn_file:
			selectImage();
			break;
		default:
			break;
		}
	}

	/**
	 * Shows the progress dialog, stores the upload type "mistalk", the mission id and the
	 * emoji-filtered text in preferences, then broadcasts REQUEST_UPLOAD_FILE with path when one
	 * is set, otherwise REQUEST_UPLOAD_TALK_MSG with an empty argument. ServiceBroadCast later
	 * reads "talkmsg" back to build the local message.
	 */
	private void sendMsg(String msg) {
		if (!mDialog.isShowing()) {
			mDialog.show();
		}
		PreferenceUtils.setPrefString(this, "uploadtype", "mistalk");
		PreferenceUtils.setPrefString(this, "missionid", missionId);
		PreferenceUtils.setPrefString(this, "talkmsg",
				CxUtil.filterEmoji(msg));
		if (path != null) {
			NetBroadCastUtil.sendBroadcastToService(this,
					NetConstantUtil.REQUEST_UPLOAD_FILE, path);
		} else {
			NetBroadCastUtil.sendBroadcastToService(this,
					NetConstantUtil.REQUEST_UPLOAD_TALK_MSG, "");
		}
	}

	/**
	 * Opens ExDialog rooted at "/" for any type; it uses REQUEST_EX, so its result takes the same
	 * branch in onActivityResult as the gallery picker.
	 */
	private void browseFiles() {
		Intent intent = new Intent();
		intent.putExtra("explorer_title",
				getString(R.string.dialog_read_from_dir));
		intent.setDataAndType(Uri.fromFile(new File("/")), "*/*");
		intent.setClass(this, ExDialog.class);
		startActivityForResult(intent, REQUEST_EX);
	}

	// 查看手机上的相册
	private void selectImage() {
		// Picks from the gallery with REQUEST_EX; the returned URI is turned into a file path in
		// onActivityResult.
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*;video/*");
		intent.putExtra("return-data", true);
		startActivityForResult(intent, REQUEST_EX);
	}

	// 返回键、菜单键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity, Menu is consumed and ignored, and every other key goes to
		// the default handling.
		boolean flag;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			flag = true;
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * 根据URI得到图片真实路径
	 * 
	 * @param uri
	 * @return
	 */
	public String getRealPathFromURI(Uri uri) {
		// MediaStore.Images.Media.DATA用来根据查询图片的路径
		String res = null;
		// Only the DATA column is requested, as it holds the file path for the picked item.
		String[] proj = { MediaStore.Images.Media.DATA };
		// android多媒体数据库的封装接口，具体的看Android文档
		Cursor cursor;
		// From KITKAT on, the content resolver is queried directly and the cursor closed here;
		// older versions use managedQuery, whose cursor the activity manages. When there is no
		// cursor, no row or no DATA column, the result is null.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			cursor = this.getContentResolver()
					.query(uri, proj, null, null, null);
		} else {
			cursor = managedQuery(uri, proj, null, null, null);
		}
		// 这个是获得用户选择的图片的索引值
		if (cursor != null && cursor.moveToFirst()) {
			// 最后根据索引值获取图片路径
			int column_index = cursor
					.getColumnIndex(MediaStore.Images.Media.DATA);
			// getColumnIndex returns -1 when the column is absent, which leaves the result null.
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
	 * 获取图片
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK and the custom result code 1 are handled; any other result, such as a
		// cancel, leaves path unchanged.
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// 从资源获取
			if (requestCode == REQUEST_EX) {
				Uri uri = data.getData();
				path = getRealPathFromURI(uri);
				if (path != null) {
					Tank.Debug("path = " + path);
					fileType = PhoneControlUtils.getFileType(path);
					Tank.Debug("fileType = " + fileType);
					// A file that is neither a supported image nor a supported media format is
					// rejected, and path is cleared so the next text send is not uploaded with it.
					if (!CxUtil.isSupportImageFormat(fileType)
							&& !CxUtil.isSupportMediaFormat(fileType)) {
						Toast.makeText(LaunchTaskDetailActivity.this,
								"选择的文件格式不正确!请从新选择。", Toast.LENGTH_LONG)
								.show();
						path = null;
					} else {
						// The file is uploaded with empty text; sendMsg already shows the dialog.
						sendMsg("");
						if (!mDialog.isShowing()) {
							mDialog.show();
						}
					}
				} else {
					Tank.Debug("没有选择图片：requestCode" + requestCode);
					path = null;
				}
			} // 从自定义摄像头
			else if (requestCode == REQUEST_CAMERA) {
				// The camera screen returns its file in the "attachment" extra; only .jpg, .png,
				// .mp4 and .3gp, compared without regard to case, are uploaded.
				path = data.getExtras().getString("attachment");
				if (path != null) {
					fileType = PhoneControlUtils.getFileType(path);
					if (".jpg".equalsIgnoreCase(fileType)
							|| ".png".equalsIgnoreCase(fileType)
							|| ".mp4".equalsIgnoreCase(fileType)
							|| ".3gp".equalsIgnoreCase(fileType)) {
						sendMsg("");
					} else {
						path = null;
					}
					if (path != null && !mDialog.isShowing()) {
						mDialog.show();
					}
				} else {
					Tank.Debug("没有选择图片：requestCode" + requestCode);
					path = null;
				}
			}
		} else if (resultCode == 1) {
			// 录像结果
			path = data.getExtras().getString("ivpath").toString();
			sendMsg("");
			if (!mDialog.isShowing()) {
				mDialog.show();
			}
		}
	}

	/**
	 * Called from onSave with the recorded file; the recording is uploaded with empty text through
	 * the same path as other attachments.
	 */
	public void setVoicePath(String p) {
		this.path = p;
		sendMsg("");
		if (!mDialog.isShowing()) {
			mDialog.show();
		}
	}

	/**
	 * Reads a NetConstantUtil value from the "result" extra and acts on three of its cases; all
	 * others are ignored.
	 */
	private class ServiceBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			NetConstantUtil result = (NetConstantUtil) intent.getExtras()
					.getSerializable("result");
			switch (result) {
			// Reloads the whole chat list from the talk table on a worker thread.
			case CMD_UPDATE_CHAT_LIST:
				getData();
				break;
			case UPLOAD_TALK_MSG_SUCCESS:
				PhoneControlUtils.playSound(context, R.raw.send_success);

				// Builds the local copy of the sent message: sender "1", a new UUID, isCmd 0, the
				// filtered text saved by sendMsg and the current time as "yyyy-MM-dd HH:mm:ss".
				// When a file was sent, its path and the attach value "123" are set.
				ChatMsg msg = new ChatMsg();
				msg.setM_id(missionId);
				msg.setT_from("1");
				msg.setT_id(PhoneControlUtils.getUUID());
				msg.setT_isCmd(0);
				msg.setT_msg(PreferenceUtils.getPrefString(context, "talkmsg",
						""));
				Date now = new Date();
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				msg.setT_time(sdf.format(now));
				if (path != null) {
					msg.setT_realpath(path);
					msg.setT_attach("123");
				}
				msg.setT_companyName(PreferenceUtils.getPrefString(context,
						"phonenum", ""));

				// Added both to the shown list and to the talk table, so it appears now and
				// survives a later reload.
				msginfos.add(msg);
				TalkTaskDao dao = new TalkTaskDao(context);
				dao.add(msg);

				adapter.notifyDataSetChanged();
				// Scrolls to the newest message, the last row.
				listChat.setSelection(adapter.getCount() - 1);
				// Clearing the input fires afterTextChanged, which switches the send button back
				// to its disabled background.
				sendMsg.setText(null);

				// Cleared so the next text message is not uploaded with this file.
				path = null;
				if (mDialog.isShowing()) {
					mDialog.dismiss();
				}
				break;
			// On failure the dialog is closed and a sound and toast are shown; path and the typed
			// text are kept.
			case UPLOAD_TALK_MSG_FAILURE:
				if (mDialog.isShowing()) {
					mDialog.dismiss();
				}
				PhoneControlUtils.playSound(context, R.raw.send_fail);
				Toast.makeText(context, "发送失败", Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * initData
	 */
	private void getData() {
		// Loads every stored message for the mission on a worker thread and replaces msginfos; the
		// handler then binds a new adapter on the main thread.
		new Thread() {
			public void run() {
				super.run();
				msginfos = tDao.getAll(missionId);
				handler.sendEmptyMessage(GET_ALL_TALK_MSG);
			}
		}.start();
	}
}
