/*
 * Reads and writes file history rows through its own FileHistoryDBHelper. Every list, count and
 * newest-row query is limited to the phone number stored in preferences under phonenum, which
 * defaults to an empty string. Each method opens the database, runs one statement, then closes the
 * cursor and the database, so calls are independent and may come in any order. When the database
 * is not open, a method does nothing and returns its empty default.
 */
package com.velnonia.mobilephoneclient.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velnonia.mobilephoneclient.db.FileHistoryDBHelper;
import com.velnonia.mobilephoneclient.domain.FileHistory;
import com.velnonia.mobilephoneclient.util.PreferenceUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FileHistoryDao {

	private FileHistoryDBHelper dbHelper;
	/**
	 * Kept to read the phonenum preference at query time, so a changed number takes effect on the
	 * next call.
	 */
	private Context mContext;

	public FileHistoryDao(Context context) {
		dbHelper = new FileHistoryDBHelper(context);
		mContext = context;
	}
	
	/**
	 * Inserts one row with no uniqueness check, so adding the same id twice stores two rows. The
	 * database is closed after the insert.
	 */
	public void add(FileHistory history) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues value = new ContentValues();
		value.put("id", history.getId());
		value.put("content", history.getContent());
		value.put("filePath", history.getFilePath());
		value.put("createTime", history.getCreateTime());
		value.put("phoneNumber", history.getPhoneNumber());
		if (db.isOpen()) {
			db.insert("filehistory", null, value);
			db.close();
		}
	}

	/**
	 * Returns the row with the given id, or null when none matches. If several rows share the id,
	 * the loop keeps the last one the cursor yields.
	 */
	public FileHistory get(String id) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		FileHistory info = null;
		if(db.isOpen()){
			Cursor cursor = db.query("filehistory",
					new String[] { "id", "content", "filePath", "createTime", "phoneNumber" }, "id=?",
					new String[] { id }, null, null, null);
			
			while (cursor.moveToNext()) {
				String m_id = cursor.getString(cursor.getColumnIndex("id"));
				String m_createTime = cursor.getString(cursor.getColumnIndex("createTime"));
				String phoneNumber = cursor.getString(cursor.getColumnIndex("phoneNumber"));
				String m_content = cursor.getString(cursor.getColumnIndex("content"));
				String m_attach = cursor.getString(cursor.getColumnIndex("filePath"));
				// The constructor takes content before createTime and the file path after it,
				// unlike the column order of the query.
				info = new FileHistory(m_id, m_content, m_createTime, m_attach, phoneNumber);
			}
			cursor.close();
			db.close();
		}
		return info;
	}

	public void delete(String id) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			db.execSQL("delete from filehistory where id=?", new Object[] { id });
			db.close();
		}
	}

	/**
	 * Returns all rows for the current phone number, newest createTime first, or an empty list.
	 * The ordering compares createTime as text.
	 */
	public List<FileHistory> getAll() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		List<FileHistory> histories = new ArrayList<FileHistory>();
		String phonenum = PreferenceUtils.getPrefString(mContext, "phonenum", "");
		FileHistory history;
		if (db.isOpen()) {
			// The ORDER BY sits at the end of the selection text, after the phone condition, while
			// the orderBy argument is left null.
			Cursor cursor = db.query("filehistory", new String[] { "id", "filePath", "content", "createTime", "phoneNumber" },
					"phoneNumber=? ORDER BY createTime desc", new String[] { phonenum }, null, null, null);
			
			while (cursor.moveToNext()) {
				String id = cursor.getString(cursor.getColumnIndex("id"));
				String filePath = cursor.getString(cursor.getColumnIndex("filePath"));
				String content = cursor.getString(cursor.getColumnIndex("content"));
				String createTime = cursor.getString(cursor.getColumnIndex("createTime"));
				String phoneNumber = cursor.getString(cursor.getColumnIndex("phoneNumber"));
				history = new FileHistory(id, content, createTime, filePath, phoneNumber);
				histories.add(history);
			}
			cursor.close();
			db.close();
		}
		return histories;
	}

	public List<FileHistory> getAllToday() {
		Date now = new Date();
		// Digits and colons in the pattern are copied literally, so this yields today's date
		// followed by 00:00:00 in the default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd 00:00:00");
		String zeroTime = sdf.format(now);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		List<FileHistory> histories = new ArrayList<FileHistory>();
		String phonenum = PreferenceUtils.getPrefString(mContext, "phonenum", "");
		FileHistory history;
		if (db.isOpen()) {
			// createTime must be strictly greater as text. Today's date plus 08:15:00 passes,
			// while a row stamped exactly at today's 00:00:00, or on any earlier date, is left
			// out.
			Cursor cursor = db.query("filehistory", new String[] { "id", "filePath", "content", "createTime", "phoneNumber" },
					"phoneNumber=? and createTime>? ORDER BY createTime desc", new String[] { phonenum,zeroTime }, null, null, null);
			
			while (cursor.moveToNext()) {
				String id = cursor.getString(cursor.getColumnIndex("id"));
				String filePath = cursor.getString(cursor.getColumnIndex("filePath"));
				String content = cursor.getString(cursor.getColumnIndex("content"));
				String createTime = cursor.getString(cursor.getColumnIndex("createTime"));
				String phoneNumber = cursor.getString(cursor.getColumnIndex("phoneNumber"));
				history = new FileHistory(id, content, createTime, filePath, phoneNumber);
				histories.add(history);
			}
			cursor.close();
			db.close();
		}

		return histories;
	}

	/**
	 * count(*) always returns one row, so moveToFirst succeeds when the query runs; 0 remains when
	 * the database is not open.
	 */
	public int getTotal() {

		int res = 0;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String phonenum = PreferenceUtils.getPrefString(mContext, "phonenum", "");
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery("select count(*) from filehistory where phoneNumber=?", new String[] {phonenum});
			if (cursor.moveToFirst()) {
				res = cursor.getInt(0);
			}

			cursor.close();
			db.close();
		}
		return res;
	}

	public int getTotalToday() {
		Date now = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd 00:00:00");
		String zeroTime = sdf.format(now);
		int res = 0;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String phonenum = PreferenceUtils.getPrefString(mContext, "phonenum", "");
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery("select count(*) from filehistory where phoneNumber=? and createTime>?", new String[] {phonenum, zeroTime});
			if (cursor.moveToFirst()) {
				res = cursor.getInt(0);
			}

			cursor.close();
			db.close();
		}
		return res;
	}

	/**
	 * Returns the content of the row with the greatest createTime for the current number. It
	 * returns an empty string when there are no rows, and null when that row's content is NULL.
	 */
	public String getLastContent() {
		String res = "";
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String phonenum = PreferenceUtils.getPrefString(mContext, "phonenum", "");
		if (db.isOpen()) {
			// limit 0,1 skips no rows and keeps one, so only the newest row is read.
			Cursor cursor = db.rawQuery("select * from filehistory where phoneNumber=? ORDER BY createTime desc limit 0,1", new String[] { phonenum });
			if (cursor.moveToFirst()) {
				res = cursor.getString(cursor.getColumnIndex("content"));
			}
			cursor.close();
			db.close();
		}
		return res;
	}

	/**
	 * Same newest-row lookup as getLastContent, returning that row's createTime instead.
	 */
	public String getLastTime() {
		String res = "";
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String phonenum = PreferenceUtils.getPrefString(mContext, "phonenum", "");
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery("select * from filehistory where phoneNumber=? ORDER BY createTime desc limit 0,1", new String[] { phonenum });
			if (cursor.moveToFirst()) {
				res = cursor.getString(cursor.getColumnIndex("createTime"));
			}
			cursor.close();
			db.close();
		}
		return res;
	}
}
