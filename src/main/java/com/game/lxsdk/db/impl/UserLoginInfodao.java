/*
 * Keeps the accounts saved on this device, one username and password per row, in the userlogin
 * table of lxsdk.db, opened through one shared DBHelper. Saves insert a row and deletes remove
 * rows by name. Reads sort by _id descending, so the most recently saved row comes first, and a
 * limit of "1" keeps only that row. Every public instance method is synchronized on the single
 * instance, so calls from different threads run one at a time.
 */
package com.game.lxsdk.db.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.game.lxsdk.db.DBHelper;
import com.game.lxsdk.domain.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The login history: the accounts saved on this device, in DBHelper's userlogin table. The newest
 * row is the last account that logged in.
 */
public class UserLoginInfodao {
	private static UserLoginInfodao instance;
	private DBHelper helper;

	private UserLoginInfodao(Context context) {
		// The application context is used so the long-lived singleton does not hold on to the
		// activity that first asked for it.
		helper = new DBHelper(context.getApplicationContext(), "lxsdk.db", null, 1);
	}

	public static synchronized UserLoginInfodao getInstance(Context context) {
		if (instance == null) {
			instance = new UserLoginInfodao(context);
		}
		return instance;
	}

	/**
	 * Nothing checks for an existing row, so saving one name twice leaves two rows, and the later
	 * one sorts as newest.
	 */
	public synchronized void saveUserLoginInfo(String username, String password) {
		ContentValues values = new ContentValues();
		values.put("username", username);
		values.put("password", password);
		helper.getWritableDatabase().insert("userlogin", null, values);
	}

	/**
	 * True when at least one row has this username; the finally block closes the cursor even if
	 * moveToFirst throws.
	 */
	public synchronized boolean findUserLoginInfoByName(String username) {
		Cursor cursor = helper.getReadableDatabase().rawQuery(
				"select _id from userlogin where username=?", new String[] { username });
		try {
			return cursor.moveToFirst();
		} finally {
			cursor.close();
		}
	}

	/**
	 * Removes every row with this name, so duplicate saves go together.
	 */
	public synchronized void deleteUserLoginByName(String username) {
		helper.getWritableDatabase().delete("userlogin", "username=?", new String[] { username });
	}

	/** The newest row, or null when the history is empty. */
	public synchronized UserInfo getUserInfoLast() {
		List<UserInfo> users = query("1");
		return users.isEmpty() ? null : users.get(0);
	}

	/** Every saved account, newest first. */
	public synchronized List<UserInfo> getUserLoginInfo() {
		return query(null);
	}

	/**
	 * limit goes straight to SQLite: null for all rows, "1" for just the newest. The result is an
	 * empty list, not null, when the table is empty. Columns 0 and 1 follow the projection order,
	 * username then password.
	 */
	private List<UserInfo> query(String limit) {
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.query("userlogin", new String[] { "username", "password" }, null, null, null, null,
				"_id desc", limit);
		List<UserInfo> users = new ArrayList<UserInfo>();
		try {
			while (cursor.moveToNext()) {
				UserInfo user = new UserInfo();
				user.username = cursor.getString(0);
				user.password = cursor.getString(1);
				users.add(user);
			}
		} finally {
			cursor.close();
		}
		return users;
	}
}
