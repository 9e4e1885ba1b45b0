/*
 * Keeps work-group records in the "nrtcgroup" table via NrtcGroupDBHelper, with each lookup,
 * update and delete limited to rows whose m_companyName equals the "phonenum" preference string.
 * add instead stores whatever company name the group object carries, and it does no existence
 * check. An isActived flag marks the selected group: resetActived clears it for every group under
 * the current preference value and setActived sets it for one. Calling them in that order leaves a
 * single flagged group, which getActived reads back. Every method opens and closes its own
 * database handle.
 */
package com.velnonia.mobilephoneclient.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velnonia.mobilephoneclient.db.NrtcGroupDBHelper;
import com.velnonia.mobilephoneclient.domain.NrtcGroup;
import com.velnonia.mobilephoneclient.util.PreferenceUtils;
import com.velnonia.mobilephoneclient.util.Tank;

import java.util.ArrayList;
import java.util.List;

public class NrtcGroupDao {

    private NrtcGroupDBHelper dbHelper;

    private Context mContext;

    public NrtcGroupDao(Context context) {
        dbHelper = new NrtcGroupDBHelper(context);
        mContext = context;
    }


    /**
     * 添加工作组
     *
     * @param group
     */
    public void add(NrtcGroup group) {
        // Unlike LaunchTaskDao.add, there is no find first, so this code does not itself prevent
        // repeated rows for one groupId.
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues value = new ContentValues();
        value.put("channelId",group.getChannelId());
        value.put("createTime",group.getCreateTime());
        value.put("groupId",group.getGroupId());
        value.put("groupName",group.getGroupName());
        value.put("speaker",group.getSpeaker());
        value.put("workerName",group.getWorkerName());
        value.put("isActived",group.getIsActived());
        value.put("type",group.getType());
        value.put("m_companyName",group.getCompanyName());

        if (db.isOpen()) {
            db.insert("nrtcgroup", null, value);
            Tank.Debug("run here");
            db.close();
        }
    }

    /**
     * 根据GroupId查询对象
     *
     * @param id
     * @return
     */
    public NrtcGroup get(String id) {

        SQLiteDatabase db = dbHelper.getReadableDatabase();

        // Returned as null when the handle is not open or no row matches.
        NrtcGroup info = null;

        if (db.isOpen()) {
            String phonenum = PreferenceUtils.getPrefString(mContext, "phonenum", "");

            Cursor cursor = db.query(
                    "nrtcgroup",
                    new String[]{"groupId", "channelId", "speaker", "createTime",
                            "isActived", "workerName", "groupName", "type", "m_companyName"},
                    "groupId=? and m_companyName=?",
                    new String[]{id, phonenum},
                    null,
                    null, null);

            // Each pass overwrites info, so the last matching row the cursor yields is returned.
            while (cursor.moveToNext()) {
                String groupId = cursor.getString(cursor.getColumnIndex("groupId"));
                String createTime = cursor.getString(cursor.getColumnIndex("createTime"));
                String channelId = cursor.getString(cursor.getColumnIndex("channelId"));
                String workerName = cursor.getString(cursor.getColumnIndex("workerName"));
                String speaker = cursor.getString(cursor.getColumnIndex("speaker"));
                String groupName = cursor.getString(cursor.getColumnIndex("groupName"));
                String m_companyName = cursor.getString(cursor.getColumnIndex("m_companyName"));

                int type = cursor.getInt(cursor.getColumnIndex("type"));
                int isActived = cursor.getInt(cursor.getColumnIndex("isActived"));

                // The constructor order differs from the projection: groupId, channelId, type,
                // workerName, createTime, groupName, isActived, speaker, then company name.
                info = new NrtcGroup(groupId, channelId, type, workerName, createTime, groupName, isActived, speaker, m_companyName);
            }

            cursor.close();

            db.close();

        }

        return info;
    }

    /**
     * 根据groupId删除一个工作组
     *
     * @param id
     */
    public void delete(String id) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            String phonenum = PreferenceUtils.getPrefString(mContext, "phonenum", "");

            // Only the group row is removed; its members in the nrtcworker table stay until
            // NrtcWorkerDao.delete(groupId) is called.
            db.execSQL("delete from nrtcgroup where groupId=? and m_companyName=?", new Object[]{id, phonenum});
            db.close();
        }
    }

    /**
     * 设置工作组状态为已激活
     *
     * @param id 组ID
     */
    public void setActived(String id) {

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        // Sets the flag without clearing it on other groups; call resetActived first to keep a
        // single active group.
        values.put("isActived", 1);

        String phonenum = PreferenceUtils.getPrefString(mContext, "phonenum", "");

        db.update("nrtcgroup", values,
                "groupId=? and m_companyName=?",
                new String[]{id, phonenum});
        db.close();
    }

    /**
     * 重置激活状态
     */
    public void resetActived() {

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("isActived", 0);

        String phonenum = PreferenceUtils.getPrefString(mContext, "phonenum", "");

        // Clears the flag on every group for the current preference value, not just the active
        // one.
        db.update("nrtcgroup", values,
                "m_companyName=?",
                new String[]{phonenum});
        db.close();
    }

    /**
     * 获取已激活的组ID
     */
    public String getActived() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        // Stays null when no group is flagged or the handle is not open.
        String activedId = null;

        if (db.isOpen()) {
            String phonenum = PreferenceUtils.getPrefString(mContext, "phonenum", "");

            Cursor cursor = db.query(
                    "nrtcgroup",
                    new String[]{"groupId", "isActived", "m_companyName"},
                    "isActived=1 and m_companyName=?",
                    new String[]{phonenum},
                    null,
                    null, null);

            // If several rows are flagged, the last one the cursor returns is reported.
            while (cursor.moveToNext()) {
                activedId = cursor.getString(cursor.getColumnIndex("groupId"));
            }

            cursor.close();
            db.close();
        }

        return activedId;
    }

    /**
     * 获取所有的工作组
     *
     * @return
     */
    public List<NrtcGroup> getAll() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        List<NrtcGroup> groups = new ArrayList<NrtcGroup>();

        String companyName = PreferenceUtils.getPrefString(mContext, "phonenum", "");

        if (db.isOpen()) {
            // The ORDER BY rides in the selection string after the WHERE condition, so the newest
            // createTime text comes first.
            Cursor cursor = db.query(
                    "nrtcgroup",
                    new String[]{"groupId", "channelId", "speaker", "createTime",
                            "isActived", "workerName", "groupName", "type", "m_companyName"},
                    "m_companyName=? ORDER BY createTime desc",      //根据工作组创建时间倒序排序
                    new String[]{companyName},
                    null,
                    null, null);

            while (cursor.moveToNext()) {
                String groupId = cursor.getString(cursor.getColumnIndex("groupId"));
                String createTime = cursor.getString(cursor.getColumnIndex("createTime"));
                String channelId = cursor.getString(cursor.getColumnIndex("channelId"));
                String workerName = cursor.getString(cursor.getColumnIndex("workerName"));
                String speaker = cursor.getString(cursor.getColumnIndex("speaker"));
                String groupName = cursor.getString(cursor.getColumnIndex("groupName"));
                String m_companyName = cursor.getString(cursor.getColumnIndex("m_companyName"));

                int type = cursor.getInt(cursor.getColumnIndex("type"));
                int isActived = cursor.getInt(cursor.getColumnIndex("isActived"));

                NrtcGroup group = new NrtcGroup(groupId, channelId, type, workerName, createTime, groupName, isActived, speaker, m_companyName);
                groups.add(group);
            }

            cursor.close();

            db.close();

        }

        // Empty when the handle is not open or no groups match.
        return groups;
    }
}
