/*
 * Drives the app from launch to the main menu against the content server and checks what the start
 * loads and decides. Tests that need other server answers call useData with a test resource folder
 * before startApp, because the start is when the app requests the index, the device specs and the
 * update file.
 */
package com.evvenix.brainpopjuniorandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Test;

import java.nio.file.Paths;

import java.util.ArrayList;
import java.util.List;

import contentserver.Catalog;

public class StartChainTest extends AppTest {

	@Test
	public void startOpensTheMainMenuWithTheCatalogLoaded() throws Exception {
		// The catalog is read before the start so that the expected featured and free titles come
		// from the same data the app loads.
		Catalog catalog = AppHost.server().catalog();
		AppHost.startApp();
		MainMenuActivity menu = AppHost.next(MainMenuActivity.class);

		Content content = ContentManager.getInstance().content;
		assertEquals(catalog.featured().title, content.featuredTopic.title);
		assertEquals(6, content.subjects.size());
		List<String> free = new ArrayList<String>();
		for (Content.Topic t : content.freeMovies) {
			free.add(t.title);
		}
		List<String> catalogFree = new ArrayList<String>();
		for (Catalog.Topic t : catalog.free()) {
			catalogFree.add(t.title);
		}
		// The lists are compared element by element, so the free movies must match in both title
		// and catalog order.
		assertEquals(catalogFree, free);
		assertTrue(AppHost.texts(menu).contains(catalog.featured().title));
		// The server's request log shows that the start asked for the update file, the device
		// specs query and the index plist.
		String requests = AppHost.server().requests.toString();
		assertTrue(requests, requests.contains("www.app-updates.example/idevice/app_update.json"));
		assertTrue(requests, requests.contains("content.example/idevice/android_specs.weml?specs="));
		assertTrue(requests, requests.contains("content.example/idevice/iphone_index.plist"));
	}

	@Test
	public void startWithTheServerDownStillOpensTheMainMenu() throws Exception {
		AppHost.stopServer();
		try {
			AppHost.startApp();
			MainMenuActivity menu = AppHost.next(MainMenuActivity.class);
			assertNull(ContentManager.getInstance().content.featuredTopic.title);
			assertFalse(menu.isFinishing());
		} finally {
			// Runs whether or not the assertions pass, so the server stopped at the top of this
			// test is obtained again for later tests.
			AppHost.server();
		}
	}

	@Test
	public void aDeviceListEntryWithAnEmptyFieldMatchesNothing() throws Exception {
		// The device_empty data holds a device entry with an empty field, which must match no
		// device, so Global.shouldShowHLS stays true.
		AppHost.server().useData(Paths.get(getClass().getResource("/device_empty").toURI()));
		AppHost.startApp();
		AppHost.next(MainMenuActivity.class);
		assertTrue(Global.shouldShowHLS);
	}

	@Test
	public void theDesignFillsTheScreensWidthWhateverItsShape() {
		// Worked cases: on a 1200 by 1950 screen the design width scales to 1200, and on a 600 by
		// 1200 screen it scales to 600 and the design height to 966.
		DeviceManager.getInstance().setupDevice(1200, 1950);
		assertEquals(1200, DeviceManager.scale(DeviceManager.designWidth));
		DeviceManager.getInstance().setupDevice(600, 1200);
		assertEquals(600, DeviceManager.scale(DeviceManager.designWidth));
		assertEquals(966, DeviceManager.scale(DeviceManager.designHeight));
	}

	@Test
	public void aRequiredUpdateStopsAtTheSplashAndEndsTheApp() throws Exception {
		AppHost.server().useData(Paths.get(getClass().getResource("/update_forced").toURI()));
		SplashActivity splash = AppHost.startApp();
		// A forced update stops at the splash with a dialog that cannot be cancelled. Accepting it
		// opens the download link externally, ends the app and leaves the splash as the only
		// screen reached.
		AlertDialog dialog = AppHost.dialog();
		assertEquals("Update required", AppHost.title(dialog));
		assertFalse(shadowOf(dialog).isCancelable());
		AppHost.press(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals("https://www.app-updates.example/download/evvenix.apk", AppHost.external().get(0).getData().toString());
		assertTrue(AppHost.exited);
		assertEquals(1, AppHost.reached.size());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void aNewerVersionIsOfferedOnTheNextScreen() throws Exception {
		AppHost.server().useData(Paths.get(getClass().getResource("/update_offer").toURI()));
		AppHost.startApp();
		AppHost.next(MainMenuActivity.class);
		// An optional offer appears on the main menu rather than the splash, and accepting it
		// opens the store link without ending the app.
		AlertDialog dialog = AppHost.dialog();
		assertEquals("Update available (v 1.2)", AppHost.title(dialog));
		assertEquals("New movies every week. Would you like to update now?", AppHost.message(dialog));
		AppHost.press(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals("https://www.app-updates.example/market/evvenix", AppHost.external().get(0).getData().toString());
		assertFalse(AppHost.exited);
	}

	@Test
	public void aForcedOfferEndsTheAppWhicheverButton() throws Exception {
		AppHost.server().useData(Paths.get(getClass().getResource("/update_offer_forced").toURI()));
		AppHost.startApp();
		AppHost.next(MainMenuActivity.class);
		// When the offer is marked forced, even the negative button ends the app.
		AppHost.press(AppHost.dialog(), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(AppHost.exited);
	}
}
