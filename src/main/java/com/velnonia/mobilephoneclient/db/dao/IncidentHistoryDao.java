/*
 * Stores and queries incident history rows through its own IncidentHistoryDBHelper, which keeps an
 * integer type next to the text fields. Lists, counts and newest-row lookups are limited to the
 * phone number saved in preferences under phonenum, empty when unset, while get and delete work by
 * id alone. Every call opens the database, runs one statement, and closes the cursor and the
 * database before returning, so no connection is held between calls.
 */
package com.velnonia.mobilephoneclient.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velnonia.mobilephoneclient.db.IncidentHistoryDBHelper;
import com.velnonia.mobilephoneclient.domain.IncidentHistory;
import com.velnonia.mobilephoneclient.util.PreferenceUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class IncidentHistoryDao {

	private IncidentHistoryDBHelper dbHelper;
	/**
	 * Used to fetch phonenum on every query rather than once, so the filter follows the latest
	 * saved number.
	 */
	private Context mContext;

	public IncidentHistoryDao(Context context) {
		dbHelper = new IncidentHistoryDBHelper(context);
		mContext = context;
	}
	
	/**
	 * Writes every column of the table from the history object. A repeated id simply adds another
	 * row, since the table has no key.
	 */
	public void add(IncidentHistory history) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues value = new ContentValues();
		value.put("id", history.getId());
		value.put("title", history.getTitle());
		value.put("type", history.getType());
		value.put("content", history.getContent());
		value.put("filePath", history.getFilePath());
		value.put("createTime", history.getCreateTime());
		value.put("phoneNumber", history.getPhoneNumber());
		if (db.isOpen()) {
			db.insert("incidenthistory", null, value);
			db.close();
		}
	}

	/**
	 * Looks up by id only, with no phone filter. It returns null when no row matches or the
	 * database is not open, and the last row read when the id repeats.
	 */
	public IncidentHistory get(String id) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		IncidentHistory info = null;
		if(db.isOpen()){
			Cursor cursor = db.query("incidenthistory",
					new String[] { "id", "title", "content", "type", "filePath", "createTime", "phoneNumber" }, "id=?",
					new String[] { id }, null, null, null);
			
			while (cursor.moveToNext()) {
				String m_id = cursor.getString(cursor.getColumnIndex("id"));
				String m_title = cursor.getString(cursor.getColumnIndex("title"));
				String m_createTime = cursor.getString(cursor.getColumnIndex("createTime"));
				String phoneNumber = cursor.getString(cursor.getColumnIndex("phoneNumber"));
				String m_content = cursor.getString(cursor.getColumnIndex("content"));
				String m_attach = cursor.getString(cursor.getColumnIndex("filePath"));
				int type = cursor.getInt(cursor.getColumnIndex("type"));
				// Argument order is id, title, content, type, createTime, filePath, phoneNumber,
				// which differs from the query's column order.
				info = new IncidentHistory(m_id, m_title, m_content, type, m_createTime, m_attach, phoneNumber);
			}
			cursor.close();
			db.close();
		}
		return info;
	}

	/**
	 * Removes every row carrying the id, whatever its phone number.
	 */
	public void delete(String id) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			db.execSQL("delete from incidenthistory where id=?", new Object[] { id });
			db.close();
		}
	}

	/**
	 * Lists all incidents for the current number, newest first by createTime compared as text, or
	 * an empty list.
	 */
	public List<IncidentHistory> getAll() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		List<IncidentHistory> histories = new ArrayList<IncidentHistory>();
		String phonenum = PreferenceUtils.getPrefString(mContext, "phonenum", "");
		IncidentHistory incidentHistory;
		if (db.isOpen()) {
			// The selection string carries the ORDER BY clause after the condition, and the
			// separate orderBy argument is null.
			Cursor cursor = db.query("incidenthistory", new String[] { "id", "title", "type", "filePath", "content", "createTime", "phoneNumber" },
					"phoneNumber=? ORDER BY createTime desc", new String[] { phonenum }, null, null, null);
			
			while (cursor.moveToNext()) {
				String id = cursor.getString(cursor.getColumnIndex("id"));
				String filePath = cursor.getString(cursor.getColumnIndex("filePath"));
				String content = cursor.getString(cursor.getColumnIndex("content"));
				String createTime = cursor.getString(cursor.getColumnIndex("createTime"));
				String phoneNumber = cursor.getString(cursor.getColumnIndex("phoneNumber"));
				String title = cursor.getString(cursor.getColumnIndex("title"));
				int type = cursor.getInt(cursor.getColumnIndex("type"));
				incidentHistory = new IncidentHistory(id, title, content, type, createTime, filePath, phoneNumber);
				histories.add(incidentHistory);
			}
			cursor.close();
			db.close();
		}
		return histories;
	}

	/**
	 * Same as getAll, but limited to rows whose createTime sorts after the start of today.
	 */
	public List<IncidentHistory> getAllToday() {
		Date now = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd 00:00:00");
		// The literal 00:00:00 in the pattern gives a midnight bound for the current date in the
		// device's default time zone.
		String zeroTime = sdf.format(now);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		List<IncidentHistory> histories = new ArrayList<IncidentHistory>();
		String phonenum = PreferenceUtils.getPrefString(mContext, "phonenum", "");
		IncidentHistory incidentHistory;
		if (db.isOpen()) {
			// This is a text comparison. With createTime in the same year-month-day
			// hour:minute:second layout, a row from today at 09:30:00 sorts after the bound, while
			// one from yesterday or exactly at midnight does not.
			Cursor cursor = db.query("incidenthistory", new String[] { "id", "title", "type", "filePath", "content", "createTime", "phoneNumber" },
					"phoneNumber=? and createTime>? ORDER BY createTime desc", new String[] { phonenum,zeroTime }, null, null, null);
			
			while (cursor.moveToNext()) {
				String id = cursor.getString(cursor.getColumnIndex("id"));
				String filePath = cursor.getString(cursor.getColumnIndex("filePath"));
				String content = cursor.getString(cursor.getColumnIndex("content"));
				String createTime = cursor.getString(cursor.getColumnIndex("createTime"));
				String phoneNumber = cursor.getString(cursor.getColumnIndex("phoneNumber"));
				String title = cursor.getString(cursor.getColumnIndex("title"));
				int type = cursor.getInt(cursor.getColumnIndex("type"));
				incidentHistory = new IncidentHistory(id, title, content, type, createTime, filePath, phoneNumber);
				histories.add(incidentHistory);
			}
			cursor.close();
			db.close();
		}

		return histories;
	}

	/**
	 * Number of incidents stored for the current phone number. It stays 0 when nothing matches or
	 * the database is not open.
	 */
	public int getTotal() {

		int res = 0;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String phonenum = PreferenceUtils.getPrefString(mContext, "phonenum", "");
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery("select count(*) from incidenthistory where phoneNumber=?", new String[] {phonenum});
			if (cursor.moveToFirst()) {
				res = cursor.getInt(0);
			}

			cursor.close();
			db.close();
		}
		return res;
	}

	/**
	 * Counts the same rows getAllToday would list, using the same midnight text bound and strict
	 * comparison.
	 */
	public int getTotalToday() {
		Date now = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd 00:00:00");
		String zeroTime = sdf.format(now);
		int res = 0;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String phonenum = PreferenceUtils.getPrefString(mContext, "phonenum", "");
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery("select count(*) from incidenthistory where phoneNumber=? and createTime>?", new String[] {phonenum, zeroTime});
			if (cursor.moveToFirst()) {
				res = cursor.getInt(0);
			}

			cursor.close();
			db.close();
		}
		return res;
	}

	/**
	 * A NULL content in the newest row comes back as null rather than the empty default.
	 */
	public String getLastContent() {
		String res = "";
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String phonenum = PreferenceUtils.getPrefString(mContext, "phonenum", "");
		if (db.isOpen()) {
			// Sorting by createTime descending and keeping one row picks the newest incident. With
			// no rows, the empty default is returned.
			Cursor cursor = db.rawQuery("select * from incidenthistory where phoneNumber=? ORDER BY createTime desc limit 0,1", new String[] { phonenum });
			if (cursor.moveToFirst()) {
				res = cursor.getString(cursor.getColumnIndex("content"));
			}
			cursor.close();
			db.close();
		}
		return res;
	}

	/**
	 * Returns the createTime of the newest incident for the current number, or an empty string
	 * when there is none.
	 */
	public String getLastTime() {
		String res = "";
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String phonenum = PreferenceUtils.getPrefString(mContext, "phonenum", "");
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery("select * from incidenthistory where phoneNumber=? ORDER BY createTime desc limit 0,1", new String[] { phonenum });
			if (cursor.moveToFirst()) {
				res = cursor.getString(cursor.getColumnIndex("createTime"));
			}
			cursor.close();
			db.close();
		}
		return res;
	}
}
