/*
 * Binds chat messages to list rows, choosing a layout per message and showing either its text or a
 * media preview. getView picks the own or the server row layout from the command flag. It then
 * sets a thumbnail or a voice icon from the message's file path, with a click listener that opens
 * the file through PhoneControlUtils. Date and text are set on every row, and the attach field
 * decides whether the text or the image is hidden.
 */
package com.velnonia.mobilephoneclient.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnonia.mobilephoneclient.R;
import com.velnonia.mobilephoneclient.domain.ChatMsg;
import com.velnonia.mobilephoneclient.util.PhoneControlUtils;
import com.velnonia.mobilephoneclient.util.Tank;

import java.io.File;
import java.util.List;

public class ChatViewAdapter extends BaseAdapter {

    private List<ChatMsg> msgs;
    private Context context;

    public ChatViewAdapter(List<ChatMsg> msgs, Context context) {
        this.msgs = msgs;
        this.context = context;
    }

    /**
     * Reporting every row as disabled keeps the list from selecting or highlighting rows; clicks
     * reach only the listeners set on the image.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public int getCount() {
        return msgs.size();
    }

    @Override
    public Object getItem(int position) {
        return msgs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Converts a size in the given unit to whole pixels, truncating the result; for example 8 dip
     * on a display with density 2.0 gives 16 pixels.
     */
    public int getRawSize(int unit, float size) {
        Resources r = context.getResources();
        return (int) TypedValue.applyDimension(unit, size, r.getDisplayMetrics());
    }

    /**
     * A new row is inflated on every call instead of reusing convertView, so a row never inherits
     * views, listeners or visibility left over from the other layout.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ChatMsg msg = msgs.get(position);
        final int itemLayout = msg.getT_isCmd();
        // A flag of 1 selects the own-message layout. Any other value selects the server layout,
        // whose text box gets a bubble background and padding of 8, 5, 16 and 5 dip for left, top,
        // right and bottom.
        if (1 == msg.getT_isCmd()) {
            convertView = View.inflate(context, R.layout.list_item_chat_own, null);
        } else {
            convertView = View.inflate(context, R.layout.list_item_chat_from_server, null);
            convertView.findViewById(R.id.ll_text).setBackgroundResource(R.drawable.icon_chat_right_item_bg);
            convertView.findViewById(R.id.ll_text).setPadding(getRawSize(TypedValue.COMPLEX_UNIT_DIP, 8), getRawSize(TypedValue.COMPLEX_UNIT_DIP, 5), getRawSize(TypedValue.COMPLEX_UNIT_DIP, 16), getRawSize(TypedValue.COMPLEX_UNIT_DIP, 5));
        }
        final ImageView iv = ((ImageView) convertView.findViewById(R.id.messagedetail_row_p));
        Tank.Debug(position + "、" + msg.getT_msg() + "---" + msg.getT_attach() + "---" + msg.getT_realpath());
        // There are three cases. A non-empty path not of type .mp3 gets a thumbnail. An .mp3 path
        // gets the voice icon. A null or empty path leaves the image unset.
        if (msg.getT_realpath() != null && !TextUtils.isEmpty(msg.getT_realpath()) && !".mp3".equals(PhoneControlUtils.getFileType(msg.getT_realpath()))) { //如果是照片或者视频的数据
            String path = "";
            Tank.Debug("run here 1");
            if (1 == itemLayout && !PhoneControlUtils.sdCardExist()) {
                path = msg.getT_realpath();
            } else {
                path = msg.getT_realpath();
            }
            if (path != null) {
                Tank.Debug("path=" + path + ",attach=" + msg.getT_realpath());
                // 显示视频的缩略图、显示图片的缩略图
                if (PhoneControlUtils.getFileType(msg.getT_realpath()).equalsIgnoreCase(".mp4") || PhoneControlUtils.getFileType(msg.getT_realpath()).equalsIgnoreCase(".3gp")) {

                    iv.setImageBitmap(PhoneControlUtils.getVideoThumbnail(path, 50, 50, MediaStore.Video.Thumbnails.MICRO_KIND));

                } else {
                    iv.setImageBitmap(PhoneControlUtils.getImageThumbnail(path, 50, 50));
                }
            }
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    File file;
                    if (itemLayout == 1 && !PhoneControlUtils.sdCardExist()) {
                        file = new File(msg.getT_realpath());
                    } else {
                        file = new File(msg.getT_realpath());
                    }
                    PhoneControlUtils.openFile(context, file);
                }
            });

        } else if (msg.getT_realpath() != null && !TextUtils.isEmpty(msg.getT_realpath()) && ".mp3".equals(PhoneControlUtils.getFileType(msg.getT_realpath()))) {

            Tank.Debug("run here");

            iv.setImageResource(R.drawable.icon_voice);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    File file = new File(msg.getT_realpath());

                    PhoneControlUtils.openFile(context, file);
                }
            });
        }
        ((TextView) convertView.findViewById(R.id.messagedetail_row_date)).setText(msg.getT_time());
        ((TextView) convertView.findViewById(R.id.messagedetail_row_text)).setText(msg.getT_msg());
        // A non-empty attach hides the text and keeps the image; otherwise the image is hidden and
        // only the text shows.
        if (msg.getT_attach() != null && !TextUtils.isEmpty(msg.getT_attach())) {
            ((TextView) convertView.findViewById(R.id.messagedetail_row_text)).setVisibility(View.GONE);
        } else {
            ((ImageView) convertView.findViewById(R.id.messagedetail_row_p)).setVisibility(View.GONE);
        }

        return convertView;
    }

}
