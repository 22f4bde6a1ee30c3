/*
 * Creates and upgrades the local SQLite database, which holds one user table of text columns.
 * onCreate builds the version-2 shape including tel, and onUpgrade adds tel to databases made at
 * version 1, so both paths end with the same columns.
 */
package com.soldevan.sdk.union.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.soldevan.sdk.union.common.Log;

public class DBOpenHelper extends SQLiteOpenHelper {
	public static String DBNAME = "soldevan_game_user_info.db";
	private static int VERSION = 2;

	public DBOpenHelper(Context context) {
		super(context, DBNAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String append = "";
		// Adds tel only when VERSION is 2, keeping a fresh table in step with what onUpgrade
		// produces.
		if (VERSION == 2) {
			append += ", tel VARCHAR(100) NULL";
		}
		String dataBase = "CREATE TABLE user( " +
				"id varchar(100) NULL, " +
				"name varchar(100) NULL, " +
				"pass varchar(100) NULL, " +
				"status VARCHAR(100) NULL, " +
				"time VARCHAR(100) NULL, " +
				"normalPass VARCHAR(100) NULL, " +
				"reserved1 VARCHAR(100) NULL, " +
				"reserved2 VARCHAR(100) NULL, " +
				"reserved3 VARCHAR(100) NULL " +
				append +
				")";
		db.execSQL(dataBase);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d("The Database Needs To Be Updated,　oldVersion : " + oldVersion + ", newVersion : " + newVersion);
		// Runs only when moving from below version 2. Any exception from ALTER is caught so the
		// upgrade still completes.
		if (newVersion >= 2 && oldVersion < 2) {
			try {
				String sql = "ALTER TABLE user ADD COLUMN tel varchar(100) NULL";
				db.execSQL(sql);
				Log.d("The Database Updated Version : 2");
			} catch (Exception e) {
				e.getStackTrace();
			}
		}
	}
}
