/*
 * Creates the SQLite file for group records: an autoincrementing integer id plus group and channel
 * ids, type, worker name, creation time, group name, an integer active flag, speaker and company
 * name. Upgrade does nothing.
 */
package com.velnonia.mobilephoneclient.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class NrtcGroupDBHelper extends SQLiteOpenHelper {

	public NrtcGroupDBHelper(Context context) {
		super(context, "nrtcgroup.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table "+"nrtcgroup ("
				+ "id integer primary key autoincrement,"
				+ "groupId varchar(20) , "
				+ "channelId varchar(20) , "
				+ "type integer , "
				+ "workerName varchar(20) , "
				+ "createTime varchar(20) , "
				+ "groupName varchar(20) , "
				+ "isActived integer , "
				+ "speaker varchar(20) , "
				+ "m_companyName varchar(60))"
				);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
}
