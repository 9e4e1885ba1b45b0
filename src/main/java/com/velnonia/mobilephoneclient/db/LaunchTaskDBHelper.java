/*
 * Holds the launch task table schema at database version 2 and rebuilds the table on upgrade. The
 * same schema string runs on first creation and again after the old table is dropped.
 */
package com.velnonia.mobilephoneclient.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.velnonia.mobilephoneclient.util.Tank;

public class LaunchTaskDBHelper extends SQLiteOpenHelper {
	
	/**
	 * Kept as a field so onCreate and onUpgrade build exactly the same table.
	 */
	private String CREATE_LAUNCHTASK = "create table "+"launchtask ("
			+ "m_status integer, "
			+ "m_id varchar(30), "
			+ "m_title varchar(256), "
			+ "m_createTime varchar(30), "
			+ "m_accName varchar(30), "
			+ "m_content varchar(256), "
			+ "m_attach varchar(60), "
			+ "m_finishTime varchar(30), "
			+ "m_accId varchar(30), "
			+ "m_type integer, "
			+ "m_menbers varchar(256), "
			+ "m_companyName varchar(60))"
			;

	public LaunchTaskDBHelper(Context context) {
		super(context, "launchtask.db", null, 2);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_LAUNCHTASK);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Tank.Debug("----------upgrade");
		// Only a step from exactly 1 to 2 rebuilds the table, and dropping it discards every
		// stored task row. Any other version pair leaves the table as it is.
		if (oldVersion == 1 && newVersion == 2)
		{
			Tank.Debug("---------- real upgrade");
			db.execSQL("drop table launchtask");
			// recreate the table
			db.execSQL(CREATE_LAUNCHTASK);
		}
	}
}
