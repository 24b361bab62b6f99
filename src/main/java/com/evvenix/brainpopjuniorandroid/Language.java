package com.evvenix.brainpopjuniorandroid;

/**
 * Settings of this build: the store it is made for, the FAQ page and the crash-report id.
 */
public class Language {

	public static final int APP_TYPE_GOOGLE_PLAY = 0;

	public static int currentAppType = APP_TYPE_GOOGLE_PLAY;

	public static String faqURL = "https://content.example/faq/index.html";

	private static final String HOCKEYAPP_ID = "evvenix-junior-android";

	public static String getHockeyappID() {
		return HOCKEYAPP_ID;
	}
}
