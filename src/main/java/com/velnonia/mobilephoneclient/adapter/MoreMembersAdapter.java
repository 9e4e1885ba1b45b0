/*
 * Wraps member names into lines, one list row per line, so each row fits the screen width less its
 * side margins. The constructor copies the names and calls initLineIndex. It measures each name,
 * records the index of the last name on each line, then calls initLines to split the names into
 * per-line lists. getView builds a row of TextViews for one line.
 */
package com.velnonia.mobilephoneclient.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnonia.mobilephoneclient.R;
import com.velnonia.mobilephoneclient.util.Tank;

import java.util.ArrayList;
import java.util.List;

public class MoreMembersAdapter extends BaseAdapter {

    private Activity mActivity;

    private ArrayList<String> members;
    private Resources resources;

    private ArrayList<Integer> lineIndex;

    private ArrayList<ArrayList<String>> lines;

    public MoreMembersAdapter(Activity activity, List<String> members) {
        // The names are copied, so later changes to the caller's list don't move the lines;
        // members must not be null, since the copy throws on null.
        this.members = new ArrayList<>(members);
        this.mActivity = activity;
        this.resources = mActivity.getResources();
        lineIndex = new ArrayList<>();
        initLineIndex();
    }

    private void initLines() {
        lines = new ArrayList<>(lineIndex.size());
        for (int i = 0; i < lineIndex.size(); i++) {
            ArrayList<String> lineMembers = new ArrayList<>();
            int begin;
            if (i == 0) {
                begin = 0;
            } else {
                begin = lineIndex.get(i - 1) + 1;
            }
            for (int j = begin; j <= lineIndex.get(i); j++) {
                lineMembers.add(members.get(j));
            }
            lines.add(lineMembers);
        }
    }

    private void initLineIndex() {
        // 计算宽度
        int widthSize = 0;
        int maxWidth = getMaxWidth();
        Tank.Debug("maxWidth = " + maxWidth);
        // With no names, initLines is never called: lines stays null and getCount returns 0, so
        // getView is never reached.
        if (members == null || members.size() == 0) {
            return;
        }
        for (int i = 0; i < members.size(); i++) {
            Paint pFont = new Paint();
            Rect rect = new Rect();
            pFont.setTextSize(mActivity.getResources().getDimensionPixelSize(R.dimen.task_top_info_text_size));
            pFont.getTextBounds(members.get(i), 0, members.get(i).length(), rect);// 放到循环里耗时
            widthSize += getMemberWidth(rect);
            // When a name overflows the line, the previous index closes that line and the name
            // starts the next one. With maxWidth 1000 and widths 400, 400, 400, the sums are 400,
            // then 800, then 1200, which overflows. Index 1 is recorded and the sum restarts at
            // 400. The last name adds 2, giving lines [0..1] and [2].
            if (widthSize > maxWidth) {
                widthSize = getMemberWidth(rect);
                lineIndex.add(i - 1);
            }
            // The last name always closes the final line.
            if (i == members.size() - 1) {
                lineIndex.add(i);
            }
        }
        initLines();
    }

    /**
     * Screen width minus the side margin twice; for example 1080 - 2 * 24 = 1032 pixels.
     */
    private int getMaxWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int maxWidth = screenWidth - resources.getDimensionPixelSize(R.dimen.task_linear_layout_margin) * 2;
        return maxWidth;
    }

    /**
     * Text width plus three paddings and one fixed padding; with width 100, padding 8 and fixed
     * padding 20 this is 100 + 24 + 20 = 144.
     */
    private int getMemberWidth(Rect rect) {
        return rect.width() + resources.getDimensionPixelSize(R.dimen.task_member_padding) * 3 + resources.getDimensionPixelSize(R.dimen.task_member_fixed_padding);
    }

    @Override
    public int getCount() {
        return lineIndex.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int index, View convertView, ViewGroup viewGroup) {
        // A fresh row is inflated on every call and filled with one TextView per name on this
        // line.
        LinearLayout linearLayout = (LinearLayout) mActivity.getLayoutInflater().inflate(R.layout.list_item_more_members, null);
        ArrayList<String> lineMembers = lines.get(index);
        for (int i = 0; i < lineMembers.size(); i++) {
            linearLayout.addView(getTextView(lineMembers.get(i)));
        }
        return linearLayout;
    }

    private TextView getTextView(String member) {
        TextView textView = (TextView) LayoutInflater.from(mActivity).inflate(R.layout.task_member_item, null);
        textView.setText(member);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Margins use the member padding on the left, top and bottom, and 0 on the right.
        lp.setMargins(resources.getDimensionPixelSize(R.dimen.task_member_padding), resources.getDimensionPixelSize(R.dimen.task_member_padding), 0, resources.getDimensionPixelSize(R.dimen.task_member_padding));
        lp.gravity = Gravity.CENTER;
        textView.setLayoutParams(lp);
        return textView;
    }
}
