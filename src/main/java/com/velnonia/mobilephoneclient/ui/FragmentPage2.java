/*
 * Contacts tab: loads white-list numbers from WhiteBookDao and turns them into SortModel rows
 * keyed by the uppercase first letter of their spelling. It sorts them with PinyinComparator and
 * shows them in a ListView with a letter sidebar and a search box. lists holds the full sorted set
 * and filterDateList the visible subset. The search watcher and getData both go through
 * filterData, which rebuilds filterDateList and hands it to the adapter. Tapping a row asks for
 * confirmation and then calls that row's number. getData runs on every resume and uses views from
 * onCreateView.
 */
package com.velnonia.mobilephoneclient.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velnonia.mobilephoneclient.R;
import com.velnonia.mobilephoneclient.db.dao.WhiteBookDao;
import com.velnonia.mobilephoneclient.domain.WhitePhoneNumber;
import com.velnonia.mobilephoneclient.ui.sortlistview.CharacterParser;
import com.velnonia.mobilephoneclient.ui.sortlistview.PinyinComparator;
import com.velnonia.mobilephoneclient.ui.sortlistview.SideBar;
import com.velnonia.mobilephoneclient.ui.sortlistview.SortAdapter;
import com.velnonia.mobilephoneclient.ui.sortlistview.SortModel;
import com.velnonia.mobilephoneclient.uimodel.Dialog_confirm_interface;
import com.velnonia.mobilephoneclient.uimodel.SelectDialog;
import com.velnonia.mobilephoneclient.util.CxUtil;
import com.velnonia.mobilephoneclient.util.Tank;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FragmentPage2 extends Fragment implements View.OnClickListener {

	private ProgressBar bar;

	private ImageView tv_no_info;

	private SideBar sideBar;
	private TextView dialog;
	private SortAdapter mAdapter;
	private EditText et_search;// 搜索框
	public FrameLayout layout;
	private ListView mListView;
	private TextView tv_count;
	private CharacterParser characterParser;
	/**
	 * The full sorted contact set that filterData searches. It is replaced on every reload.
	 */
	private List<SortModel> lists = new ArrayList<SortModel>();
	/**
	 * Raw DAO result. It is only read to build lists.
	 */
	private List<WhitePhoneNumber> groupList = new ArrayList<WhitePhoneNumber>();
	private PinyinComparator pinyinComparator;
	/**
	 * Row click positions index this list, so it must always be the exact list the adapter is
	 * showing.
	 */
	private List<SortModel> filterDateList = new ArrayList<SortModel>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment2, container, false);

		TextView tv_top_title = (TextView) view.findViewById(R.id.top_title);
		tv_top_title.setText("通讯录");
		LinearLayout ll_top_back = (LinearLayout) view
				.findViewById(R.id.top_back);
		// Back switches to the home tab by clicking MainActivity's bn1. The cast requires
		// MainActivity as host.
		ll_top_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((MainActivity) getActivity()).bn1.performClick();
			}
		});
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		sideBar = (SideBar) view.findViewById(R.id.sidebar);
		dialog = (TextView) view.findViewById(R.id.dialog);
		mListView = (ListView) view.findViewById(R.id.list);
		et_search = (EditText) view.findViewById(R.id.et_search);
		tv_count = (TextView) view.findViewById(R.id.tv_count);

		et_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Refilters on every keystroke, including deletions that leave the box empty.
				filterData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		et_search.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The first touch on a centred search box switches it to left alignment, shows the
				// cursor and clears the hint. Later touches skip this because the gravity is no
				// longer CENTER. Returning false lets the EditText still take focus and handle the
				// touch.
				if (et_search.getGravity() == Gravity.CENTER) {
					et_search.setCursorVisible(true);// 显示输入框中的光标
					et_search.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
					et_search.setHint("");
				}
				return false;
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
				// position indexes filterDateList, the list the adapter shows after filtering, so
				// a tap always names the contact on screen.
				new SelectDialog(getActivity(),
						R.string.title, "要拨打 "
								+ filterDateList.get(position).getName() + "("
								+ filterDateList.get(position).getPhone()
								+ ")" + "吗?").setListener(
						new Dialog_confirm_interface() {
							@Override
							public void onConfirm() {
								// ACTION_CALL places the call directly, without the dialer screen.
								// The platform requires the CALL_PHONE permission for this.
								Intent intent = new Intent(
										Intent.ACTION_CALL, Uri.parse("tel:"
												+ filterDateList.get(position)
														.getPhone()));
								startActivity(intent);
							}
						}).show();
			}
		});

		layout = (FrameLayout) view.findViewById(R.id.content);
		bar = (ProgressBar) view.findViewById(R.id.bar);
		tv_no_info 			= (ImageView) view.findViewById(R.id.no_info);
		sideBar.setTextView(dialog);

		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// The adapter maps a sidebar letter to its first list row. -1 means no row starts
				// with that letter, and the selection is left alone.
				int position = mAdapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					mListView.setSelection(position);
				}
			}
		});
		return view;
	}

	/**
	 * Reloads from the database on each resume. A non-empty result shows the list and count. An
	 * empty result shows the no_info image and hides the search box. filterDateList is refilled with
	 * the search box's filter applied, so that the list and click positions match what it shows.
	 */
	public void getData() {
		Tank.Debug("get data");
		layout.setVisibility(View.GONE);
		tv_no_info.setVisibility(View.GONE);
		bar.setVisibility(View.VISIBLE);
		WhiteBookDao dao = new WhiteBookDao(getActivity());
		groupList = dao.getAll();
		if (groupList != null && !groupList.isEmpty()) {
			lists = filledData(groupList);
			// This is the total number of contacts, not the filtered count, and it does not change
			// while typing.
			tv_count.setText("共" + lists.size() + "人");
			Collections.sort(lists, pinyinComparator);
			filterDateList.clear();
			filterDateList.addAll(lists);
			// The adapter starts on lists. The filterData call below replaces its content through
			// updateListView, so what it shows ends up matching filterDateList.
			mAdapter = new SortAdapter(getActivity(), lists);
			mListView.setAdapter(mAdapter);
			filterData(et_search.getText().toString());
			layout.setVisibility(View.VISIBLE);
			bar.setVisibility(View.GONE);
			et_search.setVisibility(View.VISIBLE);
		}else {
			tv_count.setText("");
			bar.setVisibility(View.GONE);
			tv_no_info.setVisibility(View.VISIBLE);
			et_search.setVisibility(View.GONE);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Tank.Debug("==========resume==========");
		getData();
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Copies each entry's name and number. The first character of getSelling(name), uppercased,
	 * becomes the sort letter if it is A to Z, and "#" otherwise. For example, a spelling starting
	 * with "w" gives "W", and one starting with "7" gives "#".
	 */
	private List<SortModel> filledData(List<WhitePhoneNumber> date) {
		List<SortModel> mSortList = new ArrayList<SortModel>();
		for (int i = 0; i < date.size(); i++) {
			SortModel sortModel = new SortModel();
			sortModel.setName(date.get(i).getName());
			sortModel.setPhone(date.get(i).getNumber());
			String pinyin = characterParser.getSelling(date.get(i).getName());
			String sortString = pinyin.substring(0, 1).toUpperCase();
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
				sortModel.setSortLetters("#");
			}
			mSortList.add(sortModel);
		}
		return mSortList;

	}

	/**
	 * An empty filter shows everything. Otherwise a numeric filter is first matched as a substring
	 * of the phone. If that fails, or the filter is not numeric, the name is tested for a
	 * case-insensitive substring and the spelling for a case-insensitive prefix. For example,
	 * "135" keeps any number containing 135, and "zh" keeps names whose spelling starts with "ZH".
	 */
	private void filterData(String filterStr) {
		filterDateList.clear();
		if (TextUtils.isEmpty(filterStr)) {
			Tank.Debug("filter kong");
			filterDateList.addAll(lists);
		} else {
			Tank.Debug("lists size=" + lists.size());
			for (SortModel sortModel : lists) {
				String name = sortModel.getName();
				String phone = sortModel.getPhone();
				if (CxUtil.isNumeric(filterStr) && phone.indexOf(filterStr) != -1) {
					filterDateList.add(sortModel);
				} else if (name.toUpperCase().indexOf(
						filterStr.toString().toUpperCase()) != -1
						|| characterParser.getSelling(name).toUpperCase()
								.startsWith(filterStr.toString().toUpperCase())) {
					filterDateList.add(sortModel);
				}
			}
		}
		// Re-sorted so that filtered rows keep the same letter order as the full list.
		Collections.sort(filterDateList, pinyinComparator);
		mAdapter.updateListView(filterDateList);
	}

}
