/*
 * Stores the members of work groups in the "nrtcworker" table via NrtcWorkerDBHelper, one row per
 * name, phone, group and company value. add inserts every time, so callers that want to avoid
 * repeated rows check with find first. find matches on the company name carried by the worker,
 * whereas delete and getAll filter on the "phonenum" preference string. Members can be removed one
 * at a time by phone, or all at once for a group, and every method opens and closes its own
 * handle.
 */
package com.velnonia.mobilephoneclient.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velnonia.mobilephoneclient.db.NrtcWorkerDBHelper;
import com.velnonia.mobilephoneclient.domain.NrtcWorker;
import com.velnonia.mobilephoneclient.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

public class NrtcWorkerDao {

    private NrtcWorkerDBHelper dbHelper;

    private Context mContext;

    public NrtcWorkerDao(Context context) {
        dbHelper = new NrtcWorkerDBHelper(context);
        mContext = context;
    }

    /**
     * 根据工作组ID、成员昵称、电话号码查询成员
     *
     * @param worker NrtcWorker
     * @return
     */
    public boolean find(NrtcWorker worker) {

        // Stays false when the handle cannot be opened.
        boolean result = false;

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (db.isOpen()) {
            // All four fields must match exactly, so a member with the same phone but a different
            // name counts as not found.
            Cursor cursor = db.rawQuery("select phone from nrtcworker where name=? and phone=? and groupId=? and m_companyName=?",
                    new String[]{worker.getName(), worker.getPhone(), worker.getGroupId(), worker.getCompanyName()});
            if (cursor.moveToNext()) {
                result = true;
            }

            cursor.close();
            db.close();
        }

        return result;
    }

    /**
     * 给工作组添加成员
     *
     * @param worker
     */
    public void add(NrtcWorker worker) {
        // There is no duplicate check here; callers pair it with find.
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues value = new ContentValues();
        value.put("name",worker.getName());
        value.put("phone",worker.getPhone());
        value.put("groupId",worker.getGroupId());
        value.put("m_companyName",worker.getCompanyName());

        if (db.isOpen()) {
            db.insert("nrtcworker", null, value);
            db.close();
        }
    }

    /**
     * 从工作组中删除成员
     *
     * @param groupId 工作组ID
     * @param phone   要删除的成员号码
     */
    public void delete(String groupId, String phone) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            String phonenum = PreferenceUtils.getPrefString(mContext, "phonenum", "");

            // Removes every row with this phone in the group, whatever name it was stored under.
            db.execSQL("delete from nrtcworker where groupId=? and phone=? and m_companyName=?", new Object[]{groupId, phone, phonenum});
            db.close();
        }
    }

    /**
     * 删除工作组的所有成员
     *
     * @param groupId
     */
    public void delete(String groupId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            String phonenum = PreferenceUtils.getPrefString(mContext, "phonenum", "");

            // Clears the group's whole member list under the current preference value; zero
            // matches is not an error.
            db.execSQL("delete from nrtcworker where groupId=?  and m_companyName=?", new Object[]{groupId, phonenum});
            db.close();
        }
    }

    /**
     * 获取工作组成员
     *
     * @param groupId
     * @return
     */
    public List<NrtcWorker> getAll(String groupId) {

        SQLiteDatabase db = dbHelper.getReadableDatabase();

        // Returned empty when the handle is not open or the group has no members.
        List<NrtcWorker> workers = new ArrayList<NrtcWorker>();

        String companyName = PreferenceUtils.getPrefString(mContext, "phonenum", "");

        if (db.isOpen()) {
            // No ORDER BY is given, so the order of the returned members is not fixed by the
            // query.
            Cursor cursor = db.query(
                    "nrtcworker",
                    new String[]{"name", "phone", "groupId", "m_companyName"},
                    "groupId=? and m_companyName=?",
                    new String[]{groupId, companyName},
                    null,
                    null, null);

            while (cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndex("name"));
                String phone = cursor.getString(cursor.getColumnIndex("phone"));
                String m_groupId = cursor.getString(cursor.getColumnIndex("groupId"));
                String m_companyName = cursor.getString(cursor.getColumnIndex("m_companyName"));

                NrtcWorker worker = new NrtcWorker(name, phone, m_groupId, m_companyName);
                workers.add(worker);
            }

            cursor.close();

            db.close();
        }

        return workers;
    }

}
