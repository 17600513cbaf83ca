/*
 * Creates the SQLite database "dzbus" at schema version 1. It holds a contact table with an
 * auto-increment id, name, phone and no, and a history table keyed by a text id, with non-null
 * long_time and name. DBManager opens it through getWritableDatabase.
 */
package com.dalmevo.bjbus.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

	public DBHelper(Context context) {
		super(context, "dzbus", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql="create table "+"contact"+"(id INTEGER PRIMARY KEY AUTOINCREMENT ," +
				"name TEXT ," +
				"phone TEXT ," +
				"no TEXT )";
		db.execSQL(sql);
		String sql6="create table "+"history"+"(id TEXT PRIMARY KEY,long_time DATE NOT NULL,name TEXT NOT NULL)";
		db.execSQL(sql6);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
