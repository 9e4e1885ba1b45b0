/*
 * Persists chat messages in the "talk" table through TalkTaskDBHelper and scopes lookups, deletes
 * and updates to the phone number stored under the preference key "phonenum", which is matched
 * against the t_companyName column. add() calls find() with the message's t_id and inserts only
 * when no row for that t_id and number exists. getAll() returns the messages of one m_id, and
 * updateFilePath() records a local file path and then broadcasts CMD_UPDATE_CHAT_LIST. Each method
 * opens and closes its own database handle.
 */
package com.velnonia.mobilephoneclient.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velnonia.mobilephoneclient.db.TalkTaskDBHelper;
import com.velnonia.mobilephoneclient.domain.ChatMsg;
import com.velnonia.mobilephoneclient.util.NetBroadCastUtil;
import com.velnonia.mobilephoneclient.util.NetConstantUtil;
import com.velnonia.mobilephoneclient.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 存储聊天记录的数据库
 */

public class TalkTaskDao {

    private TalkTaskDBHelper dbHelper;
    private Context mContext;

    public TalkTaskDao(Context context){
        dbHelper = new TalkTaskDBHelper(context);
        mContext = context;
    }

    public boolean find(String id){
        boolean result = false;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if(db.isOpen()){
            String phonenum = PreferenceUtils.getPrefString(mContext, "phonenum", "");
            // A null column list fetches every column, though only the existence of a first row is
            // tested.
            Cursor cursor = db.query("talk",null,
                    "t_id=? and t_companyName=?", new String[]{id,phonenum}, null, null, null);
            if(cursor.moveToNext()){
                result = true;
            }
            cursor.close();
            db.close();
        }
        return result;
    }

    public void add(ChatMsg info) {
        // The duplicate check uses the stored phone number, while the inserted row takes
        // t_companyName from the message itself; a repeat t_id is skipped only when those two
        // values match.
        if(!find(info.getT_id())) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues value = new ContentValues();
            value.put("t_id",info.getT_id());
            value.put("m_id", info.getM_id());
            value.put("t_time",info.getT_time());
            value.put("t_attach",info.getT_attach());
            value.put("t_from",info.getT_from());
            value.put("t_msg",info.getT_msg());
            value.put("t_isCmd",info.getT_isCmd());
            value.put("t_realpath",info.getT_realpath());
            value.put("t_companyName",info.getT_companyName());
            if(db.isOpen()){
                db.insert("talk",null,value);
                db.close();
            }
        }
    }

    public void delete(String messionId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if(db.isOpen()){
            String phonenum = PreferenceUtils.getPrefString(mContext, "phonenum", "");
            // Removes every message whose m_id matches the argument for the current number, not a
            // single message.
            db.delete("talk",
                    "m_id=? and t_companyName=?", new String[]{messionId,phonenum});
            db.close();
        }
    }

    public void updateFilePath(String id, String realPath) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("t_realpath", realPath);
        String phonenum = PreferenceUtils.getPrefString(mContext, "phonenum", "");
        // No isOpen() check here; an id with no matching row updates nothing, yet the broadcast
        // below is still sent after the handle is closed.
        db.update("talk", values, "t_id=? and t_companyName=?", new String[] { id,phonenum });
        db.close();
        NetBroadCastUtil.sendInfoBroadcastToActivity(
                mContext, NetConstantUtil.CMD_UPDATE_CHAT_LIST);
    }

    public List<ChatMsg> getAll(String mid){
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        List<ChatMsg> msginfos = new ArrayList<ChatMsg>();
        if(db.isOpen()){
            String phonenum = PreferenceUtils.getPrefString(mContext, "phonenum", "");
            // No ORDER BY, so messages come back in the order SQLite returns them; t_companyName
            // is not selected, and phonenum is passed to the constructor instead, which the filter
            // makes equal to the stored value.
            Cursor cursor = db.query("talk",
                    new String[]{"t_id","m_id","t_time","t_attach",
                    "t_from","t_msg","t_isCmd",
                            "t_realpath"},
                    "m_id=? and t_companyName=?", new String[]{mid,phonenum}, null, null, null);
            while(cursor.moveToNext()){
                String t_id = cursor.getString(cursor.getColumnIndex("t_id"));
                String m_id = cursor.getString(cursor.getColumnIndex("m_id"));
                String t_time = cursor.getString(cursor.getColumnIndex("t_time"));
                String t_attach = cursor.getString(cursor.getColumnIndex("t_attach"));
                String t_from = cursor.getString(cursor.getColumnIndex("t_from"));
                String t_msg = cursor.getString(cursor.getColumnIndex("t_msg"));
                int t_isCmd = cursor.getInt(cursor.getColumnIndex("t_isCmd"));
                String t_realpath = cursor.getString(cursor.getColumnIndex("t_realpath"));
                ChatMsg msg = new ChatMsg(t_id, m_id, t_time, t_attach, t_isCmd, t_from, t_msg, t_realpath, phonenum);
                msginfos.add(msg);
            }
            cursor.close();
            db.close();
            return msginfos;
        }
        return msginfos;
    }
}
