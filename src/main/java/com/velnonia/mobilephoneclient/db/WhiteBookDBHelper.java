/*
 * Creates the SQLite file for white book entries, each a name and phone number with an
 * autoincrementing _id key. It stays at version 1, and its upgrade does nothing.
 */
package com.velnonia.mobilephoneclient.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class WhiteBookDBHelper extends SQLiteOpenHelper {
	
	public WhiteBookDBHelper(Context context) {
		super(context, "whitebook.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table "+"whitebook ("
				+ "_id integer primary key autoincrement,"
				+ "name varchar(30) , "
				+ "phonenumber varchar(30))"
				);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
}
