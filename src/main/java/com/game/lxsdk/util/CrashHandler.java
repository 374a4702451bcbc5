package com.game.lxsdk.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * Records an uncaught exception in crash.log, then hands it on to the handler that was there before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static CrashHandler instance;
	private Thread.UncaughtExceptionHandler previous;
	private File logFile;

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	/**
	 * @param dir the folder for crash.log; empty means the app's files folder
	 */
	public void init(Context context, String dir) {
		logFile = new File(TextUtils.isEmpty(dir) ? context.getFilesDir() : new File(dir), "crash.log");
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if (current != this) {
			previous = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			PrintWriter out = new PrintWriter(new FileWriter(logFile, true));
			out.println(System.currentTimeMillis() + " " + thread.getName());
			ex.printStackTrace(out);
			out.close();
		} catch (Exception e) {
			Logger.msg("crash.log: " + e.getMessage());
		}
		if (previous != null) {
			previous.uncaughtException(thread, ex);
		}
	}
}
