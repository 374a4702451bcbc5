/*
 * Opens a SQLite database through SQLiteOpenHelper, and when the database is first created it
 * makes a userlogin table with username and password columns.
 */
package com.game.lxsdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
	
	
	public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		// The factory parameter is ignored and null is passed instead, so the default cursor
		// factory is used.
		super(context, name, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The "if not exists" clause means a second run does nothing.
		db.execSQL("create table if not exists userlogin(_id integer primary key autoincrement,username String,password String)");
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	

}
