package com.evvenix.brainpopjuniorandroid;

import android.util.Log;

/**
 * The app's log: every line goes to the Android log under its tag and is kept in memory until
 * clearLog empties it.
 */
public class Logger {

	public static final String DEFAULT_TAG = "BwainPOP";

	private static final StringBuilder log = new StringBuilder();

	public static void write(String msg) {
		write(DEFAULT_TAG, msg);
	}

	public static synchronized void write(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
		log.append(tag).append(": ").append(msg).append('\n');
	}

	public static synchronized void clearLog() {
		log.setLength(0);
	}

	public static String memoryString() {
		Runtime runtime = Runtime.getRuntime();
		long used = runtime.totalMemory() - runtime.freeMemory();
		return (used / 1024) + " KB used of " + (runtime.maxMemory() / 1024) + " KB";
	}

	public static void logMemory() {
		write(DEFAULT_TAG, "memory: " + memoryString());
	}
}
