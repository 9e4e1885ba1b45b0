/*
 * Creates the SQLite file for file history, one table of text columns: an id string, content, file
 * path, creation time and owning phone number. There is one version, and upgrade does nothing.
 */
package com.velnonia.mobilephoneclient.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class FileHistoryDBHelper extends SQLiteOpenHelper {

	public FileHistoryDBHelper(Context context) {
		super(context, "filehistory.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table "+"filehistory ("
				+ "id varchar(36),"
				+ "content varchar(90) , "
				+ "filePath varchar(60), "
				+ "createTime varchar(30) , "
				+ "phoneNumber varchar(20))"
				);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
}
