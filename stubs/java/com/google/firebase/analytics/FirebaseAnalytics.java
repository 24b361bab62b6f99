/*
 * Stand-in for Firebase Analytics, which no registry here serves: each event is written to the
 * Android log under the tag FirebaseAnalytics, with its parameters.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {

	public static final String TAG = "FirebaseAnalytics";

	private static FirebaseAnalytics instance;

	public static synchronized FirebaseAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new FirebaseAnalytics();
		}
		return instance;
	}

	public void logEvent(String name, Bundle params) {
		Log.i(TAG, "event " + name + (params == null ? "" : " " + params));
	}
}
