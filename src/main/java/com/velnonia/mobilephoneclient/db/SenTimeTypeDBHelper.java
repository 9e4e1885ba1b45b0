/*
 * Creates the SQLite file and table, both named sentimen, holding short id, name and type text
 * beside an autoincrementing _id row key. No upgrade steps exist.
 */
package com.velnonia.mobilephoneclient.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SenTimeTypeDBHelper extends SQLiteOpenHelper {

	public SenTimeTypeDBHelper(Context context) {
		super(context, "sentimen.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table "+"sentimen ("
				+ "_id integer primary key autoincrement,"
				+ "id varchar(10) , "
				+ "name varchar(30) , "
				+ "type varchar(4))"
				);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
}
