/*
 * Stores and reads task records in the "launchtask" SQLite table through LaunchTaskDBHelper.
 * Nearly every query, update and delete is limited to rows whose m_companyName equals the string
 * saved under the "phonenum" preference. Each method opens its own database handle and closes it
 * before returning, so no connection is held between calls. add and updateAlreadyRead first call
 * find, which opens and closes a separate handle of its own. The list queries put their ORDER BY
 * inside the selection string, and the two "today" methods filter by a midnight timestamp built
 * from the current clock.
 */
package com.velnonia.mobilephoneclient.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velnonia.mobilephoneclient.db.LaunchTaskDBHelper;
import com.velnonia.mobilephoneclient.domain.LaunchTaskInfo;
import com.velnonia.mobilephoneclient.util.PreferenceUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LaunchTaskDao {

    /**
     * Supplies the readable and writable handles; each method asks it for a fresh one.
     */
    private LaunchTaskDBHelper dbHelper;
    /**
     * Used only to read the "phonenum" preference on each call.
     */
    private Context mContext;

    public LaunchTaskDao(Context context) {
        dbHelper = new LaunchTaskDBHelper(context);
        mContext = context;
    }

    /**
     * 根据任务ID查询任务是否存在
     *
     * @return
     */
    public boolean find(String id) {

        // Stays false when the handle cannot be opened, so a closed database reads as "not found".
        boolean result = false;

        SQLiteDatabase db = dbHelper.getReadableDatabase();

        if (db.isOpen()) {

            // Read on every call rather than cached, so a changed preference takes effect at once.
            String phonenum = PreferenceUtils.getPrefString(mContext, "phonenum", "");

            Cursor cursor = db.query("launchtask", null,
                    "m_id=? and m_companyName=?",
                    new String[]{id, phonenum},
                    null,
                    null, null);

            // Only whether at least one row exists matters; no column of the row is read.
            if (cursor.moveToNext()) {
                result = true;
            }

            cursor.close();
            db.close();
        }

        return result;
    }

    /**
     * 根据任务ID更新已读状态
     *
     * @param m_id
     * @param status
     */
    public void updateAlreadyRead(String m_id, int status) {
        // The update is skipped when no row matches this id under the current preference value, so
        // an unknown task id does nothing.
        if (find(m_id)) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("m_status", status);

            String phonenum = PreferenceUtils.getPrefString(mContext, "phonenum", "");

            db.update("launchtask", values,
                    "m_id=? and m_companyName=?",
                    new String[]{m_id, phonenum});
            db.close();
        }
    }

    /**
     * 添加任务
     *
     * @param info
     */
    public void add(LaunchTaskInfo info) {
        // The duplicate check filters by the preference value, while the inserted row takes
        // m_companyName from info. An insert is only skipped when an existing row matches both the
        // id and the current preference value.
        if (!find(info.getM_id())) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();

            ContentValues value = new ContentValues();
            value.put("m_id", info.getM_id());
            value.put("m_title", info.getM_title());
            value.put("m_createTime", info.getM_createTime());
            value.put("m_status", info.getM_status());
            value.put("m_accName", info.getM_accName());
            value.put("m_content", info.getM_content());
            value.put("m_attach", info.getM_attach());
            value.put("m_finishTime", info.getM_finishTime());
            value.put("m_type", info.getM_type());
            value.put("m_accId", info.getM_accId());
            value.put("m_menbers", info.getM_menbers());
            value.put("m_companyName", info.getM_companyName());

            // The values are built before the isOpen check; if the handle is not open, nothing is
            // inserted.
            if (db.isOpen()) {
                db.insert("launchtask", null, value);

                db.close();
            }
        }
    }

    /**
     * 根据任务ID，删除任务
     *
     * @param messionID
     */
    public void delete(String messionID) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {

            String phonenum = PreferenceUtils.getPrefString(mContext, "phonenum", "");

            // Removes every row with this id under the current preference value; zero matches is
            // not an error.
            db.delete("launchtask",
                    "m_id=? and m_companyName=?",
                    new String[]{messionID, phonenum});

            db.close();
        }
    }

    /**
     * 更新文件路径
     *
     * @param mid      任务ID
     * @param filePath 文件路径
     */
    public void updateFilePath(String mid, String filePath) {

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        // Replaces the same m_attach column that add fills from getM_attach.
        values.put("m_attach", filePath);

        String phonenum = PreferenceUtils.getPrefString(mContext, "phonenum", "");

        // Runs without a prior find, so an unknown id simply updates zero rows.
        db.update("launchtask", values,
                "m_id=? and m_companyName=?",
                new String[]{mid, phonenum});
        db.close();

    }

    /**
     * 根据任务ID查询任务
     *
     * @param id
     * @return
     */
    public LaunchTaskInfo get(String id) {

        SQLiteDatabase db = dbHelper.getReadableDatabase();

        // Returned as null when the handle is not open or no row matches.
        LaunchTaskInfo info = null;

        if (db.isOpen()) {

            String phonenum = PreferenceUtils.getPrefString(mContext, "phonenum", "");

            Cursor cursor = db.query(
                    "launchtask",
                    new String[]{"m_id", "m_title", "m_createTime", "m_status",
                            "m_accName", "m_content", "m_attach", "m_finishTime", "m_type", "m_accId", "m_menbers", "m_companyName"},
                    "m_id=? and m_companyName=?",
                    new String[]{id, phonenum},
                    null,
                    null, null);

            // Each pass overwrites info, so if several rows share the id and preference value, the
            // last row the cursor yields is returned.
            while (cursor.moveToNext()) {
                String m_id = cursor.getString(cursor.getColumnIndex("m_id"));
                String m_title = cursor.getString(cursor.getColumnIndex("m_title"));
                String m_createTime = cursor.getString(cursor.getColumnIndex("m_createTime"));
                String m_accName = cursor.getString(cursor.getColumnIndex("m_accName"));
                String m_content = cursor.getString(cursor.getColumnIndex("m_content"));
                String m_attach = cursor.getString(cursor.getColumnIndex("m_attach"));
                String m_finishTime = cursor.getString(cursor.getColumnIndex("m_finishTime"));
                String m_accId = cursor.getString(cursor.getColumnIndex("m_accId"));

                int m_status = cursor.getInt(cursor.getColumnIndex("m_status"));
                int m_type = cursor.getInt(cursor.getColumnIndex("m_type"));
                String m_menber = cursor.getString(cursor.getColumnIndex("m_menbers"));
                String m_companyName = cursor.getString(cursor.getColumnIndex("m_companyName"));

                // The argument order must match the LaunchTaskInfo constructor; m_status and
                // m_type are read as ints and the rest as strings.
                info = new LaunchTaskInfo(m_id, m_title, m_createTime, m_status, m_accName, m_content, m_attach, m_finishTime, m_type, m_accId, m_menber, m_companyName);
            }

            cursor.close();

            db.close();

            return info;

        } else {
            return info;
        }
    }

    /**
     * 查询所有任务
     *
     * @return
     */
    public List<LaunchTaskInfo> getAll() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        List<LaunchTaskInfo> taskinfos = new ArrayList<LaunchTaskInfo>();

        if (db.isOpen()) {

            // The same preference the other methods call phonenum, used here as the m_companyName
            // filter.
            String companyName = PreferenceUtils.getPrefString(mContext, "phonenum", "");

            // The ORDER BY sits in the selection because query() places the selection right after
            // WHERE, so the newest m_createTime text comes first. m_menbers is not in the
            // projection, so the items built below carry no members; use get to load them for one
            // task.
            Cursor cursor = db.query(
                    "launchtask",
                    new String[]{"m_id", "m_title", "m_createTime", "m_status",
                            "m_accName", "m_content", "m_attach", "m_finishTime", "m_type", "m_accId", "m_companyName"},
                    "m_companyName=? ORDER BY m_createTime desc",      //根据任务发布时间倒序排序
                    new String[]{companyName},
                    null,
                    null,
                    null);

            while (cursor.moveToNext()) {
                String m_id = cursor.getString(cursor.getColumnIndex("m_id"));
                String m_title = cursor.getString(cursor.getColumnIndex("m_title"));
                String m_createTime = cursor.getString(cursor.getColumnIndex("m_createTime"));
                String m_accName = cursor.getString(cursor.getColumnIndex("m_accName"));
                String m_content = cursor.getString(cursor.getColumnIndex("m_content"));
                String m_attach = cursor.getString(cursor.getColumnIndex("m_attach"));
                String m_finishTime = cursor.getString(cursor.getColumnIndex("m_finishTime"));
                String m_accId = cursor.getString(cursor.getColumnIndex("m_accId"));

                int m_status = cursor.getInt(cursor.getColumnIndex("m_status"));
                int m_type = cursor.getInt(cursor.getColumnIndex("m_type"));
                String m_companyName = cursor.getString(cursor.getColumnIndex("m_companyName"));

                // Members are passed as an empty string because that column was not queried.
                LaunchTaskInfo info = new LaunchTaskInfo(m_id, m_title, m_createTime, m_status, m_accName, m_content, m_attach, m_finishTime, m_type, m_accId, "", m_companyName);

                taskinfos.add(info);
            }

            cursor.close();
            db.close();

            return taskinfos;

        } else {
            return taskinfos;
        }
    }

    /**
     * 查询今日的任务
     *
     * @return
     */
    public List<LaunchTaskInfo> getAllToday() {

        Date now = new Date();
        // SimpleDateFormat treats only letters as pattern fields, so the digits and colons of
        // "00:00:00" are copied as literal text. The result is the current date in the default
        // time zone followed by midnight.
        SimpleDateFormat sdf = new SimpleDateFormat(
                "yyyy-MM-dd 00:00:00");
        String zeroTime = sdf.format(now);

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        List<LaunchTaskInfo> taskinfos = new ArrayList<LaunchTaskInfo>();

        if (db.isOpen()) {

            String companyName = PreferenceUtils.getPrefString(mContext, "phonenum", "");

            // The > test on m_createTime compares text, so it orders like time only for values in
            // the same zero-padded "yyyy-MM-dd HH:mm:ss" layout. Because the test is strict, a
            // task stamped exactly at midnight is left out.
            Cursor cursor = db.query(
                    "launchtask",
                    new String[]{"m_id", "m_title", "m_createTime", "m_status",
                            "m_accName", "m_content", "m_attach", "m_finishTime", "m_type", "m_accId", "m_companyName"},
                    "m_companyName=? and m_createTime>? ORDER BY m_createTime desc",      //根据任务发布时间倒序排序
                    new String[]{companyName, zeroTime},
                    null,
                    null,
                    null);

            while (cursor.moveToNext()) {
                String m_id = cursor.getString(cursor.getColumnIndex("m_id"));
                String m_title = cursor.getString(cursor.getColumnIndex("m_title"));
                String m_createTime = cursor.getString(cursor.getColumnIndex("m_createTime"));
                String m_accName = cursor.getString(cursor.getColumnIndex("m_accName"));
                String m_content = cursor.getString(cursor.getColumnIndex("m_content"));
                String m_attach = cursor.getString(cursor.getColumnIndex("m_attach"));
                String m_finishTime = cursor.getString(cursor.getColumnIndex("m_finishTime"));
                String m_accId = cursor.getString(cursor.getColumnIndex("m_accId"));

                int m_status = cursor.getInt(cursor.getColumnIndex("m_status"));
                int m_type = cursor.getInt(cursor.getColumnIndex("m_type"));
                String m_companyName = cursor.getString(cursor.getColumnIndex("m_companyName"));

                // Members are passed as an empty string here too, since m_menbers is not in the
                // projection.
                LaunchTaskInfo info = new LaunchTaskInfo(m_id, m_title, m_createTime, m_status, m_accName, m_content, m_attach, m_finishTime, m_type, m_accId, "", m_companyName);

                taskinfos.add(info);
            }

            cursor.close();
            db.close();

            return taskinfos;

        } else {
            return taskinfos;
        }
    }

    /**
     * 查询总数
     *
     * @return
     */
    public int getTotal() {

        // Stays 0 when the handle cannot be opened.
        int res = 0;

        SQLiteDatabase db = dbHelper.getReadableDatabase();

        String companyName = PreferenceUtils.getPrefString(mContext, "phonenum", "");

        if (db.isOpen()) {

            String sql = "select count(*) from launchtask where m_companyName=?";

            Cursor cursor = db.rawQuery(sql, new String[]{companyName});

            // count(*) always yields one row, even when nothing matches, so res then becomes 0
            // from the row itself.
            if (cursor.moveToFirst()) {
                res = cursor.getInt(0);
            }

            cursor.close();
            db.close();
        }

        return res;
    }

    /**
     * 查询今日总数
     *
     * @return
     */
    public int getTotalToday() {

        // Builds the same midnight string and uses the same strict > test as getAllToday, so both
        // treat the same tasks as today's.
        Date now = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat(
                "yyyy-MM-dd 00:00:00");
        String zeroTime = sdf.format(now);

        int res = 0;

        SQLiteDatabase db = dbHelper.getReadableDatabase();

        String companyName = PreferenceUtils.getPrefString(mContext, "phonenum", "");

        if (db.isOpen()) {

            String sql = "select count(*) from launchtask where m_companyName=? and m_createTime>?";

            Cursor cursor = db.rawQuery(sql, new String[]{companyName, zeroTime});

            if (cursor.moveToFirst()) {
                res = cursor.getInt(0);
            }

            cursor.close();
            db.close();
        }

        return res;
    }

    /**
     * 查询最后一条送的内容
     *
     * @return
     */
    public String getLastContent() {

        // Returned unchanged when the handle is not open or no row matches.
        String res = "";

        SQLiteDatabase db = dbHelper.getReadableDatabase();

        String companyName = PreferenceUtils.getPrefString(mContext, "phonenum", "");

        if (db.isOpen()) {

            // limit 0,1 means offset 0 and one row, which is the task with the greatest
            // m_createTime text. When times tie, the query does not fix which of those rows comes
            // first.
            String sql = "select * from launchtask where m_companyName=? ORDER BY m_createTime desc limit 0,1";

            Cursor cursor = db.rawQuery(sql, new String[]{companyName});

            if (cursor.moveToFirst()) {
                // select * leaves column positions implicit, so the index is looked up by name.
                res = cursor.getString(cursor.getColumnIndex("m_content"));
            }
            cursor.close();
            db.close();
            return res;
        } else {
            return res;
        }
    }

    /**
     * 查询最后一条送的时间
     *
     * @return
     */
    public String getLastTime() {

        String res = "";

        SQLiteDatabase db = dbHelper.getReadableDatabase();

        String companyName = PreferenceUtils.getPrefString(mContext, "phonenum", "");

        if (db.isOpen()) {

            // The same query as getLastContent; only the column read afterwards differs.
            String sql = "select * from launchtask where m_companyName=? ORDER BY m_createTime desc limit 0,1";

            Cursor cursor = db.rawQuery(sql, new String[]{companyName});

            if (cursor.moveToFirst()) {
                res = cursor.getString(cursor.getColumnIndex("m_createTime"));
            }
            cursor.close();
            db.close();
            return res;
        } else {
            return res;
        }
    }
}
