/*
 * Drives the whole app through AppHost against the local content server and checks the account and
 * lifecycle paths: the login request and its refusal, the in-app check of empty fields, re-login
 * with stored credentials, log out, the exit prompt on back, the exit after five minutes in the
 * background, the return to the last screen, and the order of analytics events. Each test starts
 * from the launcher and waits for the main menu.
 */
package com.evvenix.brainpopjuniorandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class AccountTest extends AppTest {

	/**
	 * startApp lets the splash run its three seconds; next then idles until the main menu starts
	 * and builds it.
	 */
	private static MainMenuActivity start() {
		AppHost.startApp();
		return AppHost.next(MainMenuActivity.class);
	}

	private static void typeLogin(MainMenuActivity menu, String name, String password) {
		// Login opens a dialog with two text fields, taken in view-tree order: the first as the
		// username, the second as the password.
		AppHost.tap(menu, menu.VIEWRECT_MAINMENU_LOGIN);
		AlertDialog dialog = AppHost.dialog();
		List<EditText> fields = new ArrayList<EditText>();
		for (View v : AppHost.views(dialog.getWindow().getDecorView())) {
			if (v instanceof EditText) {
				fields.add((EditText) v);
			}
		}
		fields.get(0).setText(name);
		fields.get(1).setText(password);
		// The positive button submits the fields.
		AppHost.press(dialog, DialogInterface.BUTTON_POSITIVE);
	}

	/**
	 * Both fields travel Base64-encoded with no line breaks, followed by e=true; the server
	 * refuses the account, so the app shows its title and message and stays logged out.
	 */
	@Test
	public void logInSendsTheAccountAndShowsTheRefusal() throws Exception {
		MainMenuActivity menu = start();
		typeLogin(menu, "ada", "secret");
		List<String> sent = AppHost.requests("www.evvenix.com/api/mobile-login?");
		assertEquals(1, sent.size());
		assertTrue(sent.get(0), sent.get(0).endsWith("?mode=ios&username=" + Base64.encodeToString("ada".getBytes(), Base64.NO_WRAP)
				+ "&password=" + Base64.encodeToString("secret".getBytes(), Base64.NO_WRAP) + "&e=true"));
		AlertDialog refusal = AppHost.dialog();
		assertEquals("Log in failed", AppHost.title(refusal));
		assertEquals("This account cannot sign in here.", AppHost.message(refusal));
		assertFalse(ProfileManager.getInstance().loggedIn);
	}

	/**
	 * Each empty field is caught in the app: the same prompt shows and no login request reaches
	 * the server.
	 */
	@Test
	public void anEmptyNameOrPasswordIsRefusedByTheApp() throws Exception {
		MainMenuActivity menu = start();
		typeLogin(menu, "ada", "");
		assertEquals("Please enter your username and password.", AppHost.message(AppHost.dialog()));
		// Dismissed so that the next dialog call waits for a new prompt instead of returning this
		// one.
		AppHost.dialog().dismiss();
		typeLogin(menu, "", "secret");
		assertEquals("Please enter your username and password.", AppHost.message(AppHost.dialog()));
		assertTrue(AppHost.requests("api/mobile-login").isEmpty());
	}

	/**
	 * Stored credentials are sent once at start and again when the app returns from the
	 * background; the second refusal is shown as a failed re-login.
	 */
	@Test
	public void storedCredentialsAreSentAtStartAndOnEveryReturn() throws Exception {
		ProfileManager.getInstance().saveUsernameAndPassword("ada", "secret");
		start();
		assertEquals(1, AppHost.requests("api/mobile-login?").size());
		// Stored again before the round trip, so the return has credentials to send whatever the
		// first refusal did with them.
		ProfileManager.getInstance().saveUsernameAndPassword("ada", "secret");
		AppHost.toBackground();
		AppHost.toForeground();
		// The request list counts from the test's start, so 2 means one more login on return.
		assertEquals(2, AppHost.requests("api/mobile-login?").size());
		AlertDialog refusal = AppHost.dialog();
		assertEquals("We could not log you back in: This account cannot sign in here.", AppHost.message(refusal));
	}

	/**
	 * The logged-in state is set after the menu was built with its log-in button; going to browse
	 * and back builds a new menu that shows log out.
	 */
	@Test
	public void logOutForgetsTheAccountAndReloads() throws Exception {
		MainMenuActivity menu = start();
		ProfileManager.getInstance().saveUsernameAndPassword("ada", "secret");
		ProfileManager.getInstance().loggedIn = true;
		ProfileManager.getInstance().sessionid = "session1";
		AppHost.tap(menu, menu.VIEWRECT_COMMON_BUTTON1);
		AppHost.next(BrowseMoviesActivity.class);
		AppHost.back();
		menu = AppHost.next(MainMenuActivity.class);
		AppHost.tap(menu, menu.VIEWRECT_MAINMENU_LOGIN);
		assertEquals(1, AppHost.requests("www.evvenix.com/api/mobile-logout?id=session1").size());
		assertEquals("You are logged out.", ShadowToast.getTextOfLatestToast());
		assertNull(ProfileManager.getInstance().getUsername());
		AppHost.next(MainMenuActivity.class);
	}

	@Test
	public void backOnTheMainMenuAsksBeforeEndingTheApp() {
		start();
		AppHost.back();
		AppHost.press(AppHost.dialog(), DialogInterface.BUTTON_NEGATIVE);
		// exited is set only when the app's own code calls System.exit, which the host turns into
		// an exception.
		assertFalse(AppHost.exited);
		AppHost.back();
		AppHost.press(AppHost.dialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(AppHost.exited);
	}

	/**
	 * On the looper clock: 4 minutes away then 2 back does not end the app, as returning starts
	 * the wait again; 5 minutes and 100 ms away does.
	 */
	@Test
	public void inTheBackgroundTheAppEndsAfterFiveMinutesUnlessTheUserComesBack() {
		start();
		AppHost.toBackground();
		AppHost.waitFor(4 * 60 * 1000);
		AppHost.toForeground();
		AppHost.waitFor(2 * 60 * 1000);
		assertFalse(AppHost.exited);
		AppHost.toBackground();
		AppHost.waitFor(5 * 60 * 1000 + 100);
		assertTrue(AppHost.exited);
	}

	/**
	 * A quick return brings back the last screen, with the splash finishing at once and starting
	 * browse movies; after 31 seconds of real time the splash stays and leads to the main menu.
	 */
	@Test
	public void openingTheAppAgainSoonReturnsToTheLastScreenLaterStartsAfresh() throws Exception {
		MainMenuActivity menu = start();
		AppHost.tap(menu, menu.VIEWRECT_COMMON_BUTTON1);
		AppHost.next(BrowseMoviesActivity.class);
		AppHost.toBackground();
		AppHost.waitFor(10 * 1000);
		SplashActivity splash = AppHost.startApp();
		assertTrue(splash.isFinishing());
		Intent back = AppHost.waitForStart(1000);
		assertEquals(BrowseMoviesActivity.class.getName(), back.getComponent().getClassName());
		AppHost.open(back);

		AppHost.toBackground();
		Thread.sleep(31 * 1000); // the app measures this gap by the wall clock
		splash = AppHost.startApp();
		assertFalse(splash.isFinishing());
		AppHost.next(MainMenuActivity.class);
	}

	/**
	 * The analytics events must appear in exactly this order with none between, from the splash
	 * through the upgrade screen.
	 */
	@Test
	public void launchScreenViewsAndTapsReachTheAnalyticsLog() {
		MainMenuActivity menu = start();
		// Subject id 0, unit id 1 and tile 0, as the browse screens give these ids to their
		// buttons.
		MoviePreviewActivity preview = AppHost.openTopic(menu, 0, 1, 0, MoviePreviewActivity.class);
		AppHost.tap(preview, preview.VIEWRECT_MOVIEPREVIEW_SUBSCRIBE);
		AppHost.next(UpgradeActivity.class);
		List<String> events = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
			events.add(item.msg);
		}
		assertEquals(java.util.Arrays.asList("event view_splash", "event launch_free", "event view_jr_view_mainmenu",
				"event view_jr_view_subjects", "event view_jr_view_units", "event view_jr_view_topics",
				"event view_jr_view_preview", "event tap_preview_upgrade", "event view_jr_view_upgrade"), events);
	}
}
