/*
 * Creates the SQLite file for incident history. Its table holds id, title, content, an integer
 * type, file path, creation time and phone number, with no primary key or constraints, and upgrade
 * changes nothing.
 */
package com.velnonia.mobilephoneclient.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class IncidentHistoryDBHelper extends SQLiteOpenHelper {

	public IncidentHistoryDBHelper(Context context) {
		super(context, "incidenthistory.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table "+"incidenthistory ("
				+ "id varchar(36),"
				+ "title varchar(30),"
				+ "content varchar(90) ,"
				+ "type integer, "
				+ "filePath varchar(60), "
				+ "createTime varchar(30) , "
				+ "phoneNumber varchar(20))"
				);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
}
