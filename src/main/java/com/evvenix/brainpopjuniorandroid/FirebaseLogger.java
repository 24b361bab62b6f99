/*
 * A lazily created singleton that sends Firebase Analytics events with no parameters. Each event
 * name is built by joining fixed prefixes with state or argument strings. logAppLaunch reads login
 * and purchase state from ProfileManager and UpgradeManager. It logs only on its first call,
 * because the mLaunched flag is kept on the single instance.
 */
package com.evvenix.brainpopjuniorandroid;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseLogger
{
	static FirebaseLogger mInstance = null;

	boolean mLaunched = false;

	/**
	 * The instance is created on the first call and kept in the static field for later calls.
	 */
	static FirebaseLogger getInstance()
	{
		if (mInstance == null)
		{
			mInstance = new FirebaseLogger();
		}

		return mInstance;
	}

	void logAppLaunch(Context context)
	{
		// Only the first call logs anything; every later call returns here.
		if (mLaunched)
			return;
		
		mLaunched = true;
			
		UpgradeManager upgrade = UpgradeManager.getInstance();
		ProfileManager profile = ProfileManager.getInstance();
		
		// The checks run in priority order. Logged in beats any purchase, and explorer plus full
		// is checked before either one alone. The full-year state is checked only when neither
		// explorer nor full is owned. For example, a logged-out user with hasFull and hasFullYear
		// gets "launch_full".
		String eventName = 
						"launch_" + 
								(
										profile.loggedIn ? "subscriber" : 
										(upgrade.hasExplorer && upgrade.hasFull) ? "explorer_and_full" : 
										(upgrade.hasExplorer) ? "explorer" :
										(upgrade.hasFull) ? "full" :
										(upgrade.hasFullYear) ? "fullyear" : "free");
		
		FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
		firebaseAnalytics.logEvent(eventName, null);
	}

	void logRegisterForNotificationGranted(boolean granted)
	{
	}

	void logLoginWithMyEvveNix(boolean myEvveNixPermission, String accountType, Context context)
	{
		String mbpValue = myEvveNixPermission ? "mbp_" : "nombp_";
		// For example, myEvveNixPermission true with accountType "home" gives "jr_login_mbp_home".
		String eventName = "jr_login_" + mbpValue + accountType;
		FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
		firebaseAnalytics.logEvent(eventName, null);
	}

	/**
	 * For example, screenName "home" gives the event "view_home".
	 */
	void logScreenView(String screenName, Context context)
	{
		String eventName = "view_" + screenName;
		FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
		firebaseAnalytics.logEvent(eventName, null);
	}

	void logButtonTap(String screenName, String buttonName, Context context)
	{
		// For example, screen "home" and button "search" give "tap_home_search".
		String eventName = "tap_" + screenName + "_" + buttonName;
		FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
		firebaseAnalytics.logEvent(eventName, null);
	}

	String getButtonDescriptionForButtonType()
	{
		return "";
	}
}
