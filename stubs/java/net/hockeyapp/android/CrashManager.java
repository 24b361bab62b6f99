/*
 * Stand-in for HockeySDK's CrashManager, a crash-report service that is not rebuilt here: it
 * keeps the last registration and sends nothing.
 */
package net.hockeyapp.android;

import android.content.Context;

public class CrashManager {

	static String appIdentifier;
	static CrashManagerListener listener;

	public static void register(Context context, String appIdentifier, CrashManagerListener listener) {
		CrashManager.appIdentifier = appIdentifier;
		CrashManager.listener = listener;
	}
}
