package com.evvenix.brainpopjuniorandroid;

/**
 * Settings of this build: the FAQ page and the crash-report id.
 */
public class Language {

	public static String faqURL = "https://content.example/faq/index.html";

	private static final String HOCKEYAPP_ID = "evvenix-junior-android";

	public static String getHockeyappID() {
		return HOCKEYAPP_ID;
	}
}
