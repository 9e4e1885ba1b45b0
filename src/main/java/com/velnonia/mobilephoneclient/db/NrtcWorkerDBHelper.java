/*
 * Creates the SQLite file for worker records, each with an autoincrementing id, name, phone, the
 * group id it belongs to and a company name. It stays at version 1 with an empty upgrade.
 */
package com.velnonia.mobilephoneclient.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class NrtcWorkerDBHelper extends SQLiteOpenHelper {

	public NrtcWorkerDBHelper(Context context) {
		super(context, "nrtcworker.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table "+"nrtcworker ("
				+ "id integer primary key autoincrement,"
				+ "name varchar(20) , "
				+ "phone varchar(20) , "
				+ "groupId varchar(20) , "+
				" m_companyName varchar(60))"
				);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
}
