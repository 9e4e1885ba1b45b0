/*
 * Creates the talk message table at version 1. It also holds an upgrade path that adds the
 * t_realpath column inside a transaction, falling back to onCreate when that path is not taken or
 * fails.
 */
package com.velnonia.mobilephoneclient.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class TalkTaskDBHelper extends SQLiteOpenHelper {
	private static final String TAG = "TalkTaskDBHelper";

	public TalkTaskDBHelper(Context context) {
		super(context, "talk.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table "+"talk ("
				+ "t_isCmd integer, "
				+ "t_id varchar(30), "
				+ "m_id varchar(30), "
				+ "t_time varchar(30), "
				+ "t_attach varchar(60), "
				+ "t_from varchar(30), "
				+ "t_msg varchar(256), "
				+ "t_realpath varchar(256) , "
				+ "t_companyName varchar(60))"
				);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
				+ newVersion + ".");

		// From version 1 to any higher version, the column is added and the method returns. Any
		// other old version goes on to the log line and onCreate.
		switch (oldVersion) {
		case 1:
			if (newVersion > 1) {
				db.beginTransaction();

				try {
					upgradeDatabaseToVersion(db);

					db.setTransactionSuccessful();
				} catch (Throwable ex) {
					Log.e(TAG, ex.getMessage(), ex);
					// The finally block ends the transaction without marking it successful, so the
					// change is rolled back. Leaving the switch here skips the return, so onCreate
					// runs next.
					break;
				} finally {
					db.endTransaction();
				}

				return;

			}
			return;
		}

		Log.e(TAG, "Destroying all old data.");
		onCreate(db);
	}

	private void upgradeDatabaseToVersion(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE talk ADD COLUMN t_realpath");
	}
}
