package com.evvenix.brainpopjuniorandroid;

import org.junit.Test;

/**
 * Starts the stand-in server and the app in its host, printing each screen that the app opens,
 * up to the main menu. Run with: mvn -B test -Dtest=StartApp (the test suite leaves it out).
 */
public class StartApp extends AppTest {

	@Test
	public void start() {
		AppHost.startApp();
		AppHost.next(MainMenuActivity.class);
		System.out.println("featured: " + ContentManager.getInstance().content.featuredTopic.title);
	}
}
