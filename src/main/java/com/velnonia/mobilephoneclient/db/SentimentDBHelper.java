/*
 * Creates the SQLite file for sentiment history. Its table has id, title, content, an integer
 * type, an integer level, file path, creation time and phone number, and upgrade is empty.
 */
package com.velnonia.mobilephoneclient.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SentimentDBHelper extends SQLiteOpenHelper {

	public SentimentDBHelper(Context context) {
		super(context, "sentimenthistory.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table "+"sentimenthistory ("
				+ "id varchar(36),"
				+ "title varchar(30),"
				+ "content varchar(90) ,"
				+ "type integer, "
				+ "level integer, "
				+ "filePath varchar(60), "
				+ "createTime varchar(30) , "
				+ "phoneNumber varchar(20))"
				);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
}
