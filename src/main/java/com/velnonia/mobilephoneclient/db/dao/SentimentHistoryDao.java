/*
 * Keeps a local history of sentiment records in the "sentimenthistory" table through
 * SentimentDBHelper, and answers queries scoped to the phone number stored under the preference
 * key "phonenum". add() and delete() work on single rows by id, and get() reads one row by id.
 * getAll() and getAllToday() build lists newest first, getTotal() and getTotalToday() count rows,
 * and getLastContent() and getLastTime() read fields of the newest row. Each method opens and
 * closes its own handle, and the phone number is read again on every call.
 */
package com.velnonia.mobilephoneclient.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velnonia.mobilephoneclient.db.SentimentDBHelper;
import com.velnonia.mobilephoneclient.domain.SentimentHistory;
import com.velnonia.mobilephoneclient.util.PreferenceUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SentimentHistoryDao {

    private SentimentDBHelper dbHelper;
    /**
     * Kept only to read the "phonenum" preference that scopes the list, count and latest-record
     * queries.
     */
    private Context mContext;

    public SentimentHistoryDao(Context context){
        dbHelper = new SentimentDBHelper(context);
        mContext = context;
    }

    // 添加一条记录
    public void add(SentimentHistory history){
        // Inserts without checking for an existing row first, unlike the add() methods of the
        // other DAOs here.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues value = new ContentValues();
        value.put("id",history.getId());
        value.put("title",history.getTitle());
        value.put("type",history.getType());
        value.put("level",history.getLevel());
        value.put("content",history.getContent());
        value.put("filePath",history.getFilePath());
        value.put("createTime",history.getCreateTime());
        value.put("phoneNumber",history.getPhoneNumber());
        if(db.isOpen()){
            db.insert("sentimenthistory",null,value);
            db.close();
        }
    }

    //2. 根据id，获取对应的记录
    public SentimentHistory get(String id){
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        SentimentHistory info = null;
        if(db.isOpen()){
            // This lookup filters on id alone, not on phone number, so it can return a record
            // stored for another number; if several rows share the id, the last one read wins.
            Cursor cursor = db.query("sentimenthistory",
                    new String[]{"id","title",
            "content","type","level",
            "filePath","createTime", "phoneNumber"}
                    ,"id=?", new String[]{id}, null, null, null);
            while(cursor.moveToNext()){
                String m_id = cursor.getString(cursor.getColumnIndex("id"));
                String m_title = cursor.getString(cursor.getColumnIndex("title"));
                String m_createTime = cursor.getString(cursor.getColumnIndex("createTime"));
                String phoneNumber = cursor.getString(cursor.getColumnIndex("phoneNumber"));
                String m_content = cursor.getString(cursor.getColumnIndex("content"));
                String m_attach = cursor.getString(cursor.getColumnIndex("filePath"));
                int type = cursor.getInt(cursor.getColumnIndex("type"));
                int level = cursor.getInt(cursor.getColumnIndex("level"));
                info = new SentimentHistory(m_id, m_title,m_content, type, level, m_createTime, m_attach, phoneNumber);
            }
            cursor.close();
            db.close();
            return info;
        }
        return info;
    }

    // 1. 根据id删除某一条信息
    public void delete(String id){
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if(db.isOpen()){
            // Removes rows matching the id whatever their phoneNumber, so records of other numbers
            // with the same id go too.
            db.execSQL("delete from sentimenthistory where id=?",new Object[]{id});
            db.close();
        }
    }

    // 2. 查询当前号码的所有记录，按时间倒序
    public List<SentimentHistory> getAll(){
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        List<SentimentHistory> histories = new ArrayList<SentimentHistory>();
        // If the preference returns its "" default, the filter matches only rows whose phoneNumber
        // is an empty string.
        String phonenum = PreferenceUtils.getPrefString(mContext, "phonenum", "");
        if(db.isOpen()){
            // The ORDER BY is appended to the selection text, which query() places inside the
            // WHERE clause, so it ends up after the condition; the orderBy argument stays null.
            Cursor cursor = db.query("sentimenthistory",
                    new String[]{"id","title","type","level",
                            "filePath","content", "createTime", "phoneNumber"}, "phoneNumber=? " +
                            "ORDER BY createTime desc", new String[]{phonenum}, null, null, null);
            while(cursor.moveToNext()){
                String id = cursor.getString(cursor.getColumnIndex("id"));
                String filePath = cursor.getString(cursor.getColumnIndex("filePath"));
                String content = cursor.getString(cursor.getColumnIndex("content"));
                String createTime = cursor.getString(cursor.getColumnIndex("createTime"));
                String phoneNumber = cursor.getString(cursor.getColumnIndex("phoneNumber"));
                String title = cursor.getString(cursor.getColumnIndex("title"));
                int type = cursor.getInt(cursor.getColumnIndex("type"));
                int level = cursor.getInt(cursor.getColumnIndex("level"));
                SentimentHistory history = new SentimentHistory(id,title,content,type,level,createTime,filePath,phoneNumber);
                histories.add(history);
            }
            cursor.close();
            db.close();
            return histories;
        }
        return histories;
    }

    public List<SentimentHistory> getAllToday(){
        Date now = new Date();
        // Letters other than the date fields are absent from " 00:00:00", so the formatter copies
        // it literally and zeroTime is the start of the current local day as text.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd 00:00:00");
        String zeroTime = sdf.format(now);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        List<SentimentHistory> histories = new ArrayList<>();
        String phonenum = PreferenceUtils.getPrefString(mContext, "phonenum", "");
        if(db.isOpen()){
            // createTime is compared as text, so the cutoff works only while createTime uses the
            // same yyyy-MM-dd HH:mm:ss layout; the strict > leaves out a record stamped exactly at
            // midnight.
            Cursor cursor = db.query("sentimenthistory",
                    new String[]{"id","title","type","level",
                            "filePath","content", "createTime", "phoneNumber"},
                    "phoneNumber=? and createTime>? ORDER BY createTime desc"
                    , new String[]{phonenum,zeroTime}, null, null, null);
            while(cursor.moveToNext()){
                String id = cursor.getString(cursor.getColumnIndex("id"));
                String filePath = cursor.getString(cursor.getColumnIndex("filePath"));
                String content = cursor.getString(cursor.getColumnIndex("content"));
                String createTime = cursor.getString(cursor.getColumnIndex("createTime"));
                String phoneNumber = cursor.getString(cursor.getColumnIndex("phoneNumber"));
                String title = cursor.getString(cursor.getColumnIndex("title"));
                int type = cursor.getInt(cursor.getColumnIndex("type"));
                int level = cursor.getInt(cursor.getColumnIndex("level"));
                SentimentHistory history = new SentimentHistory(id,title,content,type,level,createTime,filePath,phoneNumber);
                histories.add(history);
            }
            cursor.close();
            db.close();
            return histories;
        }
        return histories;

    }

    //3. 获取记录总条数
    public int getTotal(){
        int res = 0;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String phonenum = PreferenceUtils.getPrefString(mContext, "phonenum", "");
        if(db.isOpen()){
            // count(*) always yields exactly one row, even when nothing matches, so moveToFirst
            // succeeds and res becomes the count; res stays 0 only when the database did not open.
            Cursor cursor = db.rawQuery("select count(*) from sentimenthistory where phoneNumber=?",new String[]{phonenum});
            if(cursor.moveToFirst()){
                res = cursor.getInt(0);
            }
            cursor.close();
            db.close();
        }
        return res;
    }

    //3. 获取今天的记录条数
    public int getTotalToday(){
        Date now = new Date();
        // Same start-of-day cutoff as getAllToday(), so the count here equals the size of that
        // list for the same moment.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd 00:00:00");
        String zeroTime = sdf.format(now);
        int res = 0;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String phonenum = PreferenceUtils.getPrefString(mContext, "phonenum", "");
        if(db.isOpen()){
            Cursor cursor = db.rawQuery("select count(*) from sentimenthistory where phoneNumber=? and createTime>?",new String[]{phonenum,zeroTime});
            if(cursor.moveToFirst()){
                res = cursor.getInt(0);
            }
            cursor.close();
            db.close();
        }
        return res;
    }

    // 获取最近一条记录的内容
    public String getLastContent(){
        String res = "";
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String phonenum = PreferenceUtils.getPrefString(mContext, "phonenum", "");
        if(db.isOpen()){
            // "limit 0,1" skips no rows and takes one, so after sorting by createTime descending
            // only the newest record is read; res stays "" when this number has no records.
            Cursor cursor = db.rawQuery("select * from sentimenthistory where phoneNumber=? ORDER BY createTime desc limit 0,1",new String[]{phonenum});
            if(cursor.moveToFirst()){
                res = cursor.getString(cursor.getColumnIndex("content"));
            }
            cursor.close();
            db.close();
            return res;
        }
        return res;
    }

    public String getLastTime(){
        String res = "";
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String phonenum = PreferenceUtils.getPrefString(mContext, "phonenum", "");
        if(db.isOpen()){
            // A separate query from getLastContent(), so pairing the two results can mix rows if a
            // record is added between the calls.
            Cursor cursor = db.rawQuery("select * from sentimenthistory where phoneNumber=? ORDER BY createTime desc limit 0,1",new String[]{phonenum});
            if(cursor.moveToFirst()){
                res = cursor.getString(cursor.getColumnIndex("createTime"));
            }
            cursor.close();
            db.close();
            return res;
        }
        return res;
    }

}
