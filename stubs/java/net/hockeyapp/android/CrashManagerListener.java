/*
 * Stand-in for HockeySDK's CrashManagerListener, which no registry here serves: the app
 * overrides getDescription to describe its crash reports.
 */
package net.hockeyapp.android;

public abstract class CrashManagerListener {

	public String getDescription() {
		return null;
	}
}
