/*
 * Writes debug messages to the Android log under the tag lxsdk.
 */
package com.game.lxsdk.util;

import android.util.Log;

public class Logger {
	private static final String TAG = "lxsdk";

	public static void msg(String msg) {
		Log.d(TAG, msg);
	}
}
