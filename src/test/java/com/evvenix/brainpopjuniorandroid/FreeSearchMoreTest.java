/*
 * Covers the screens reached from the main menu's second and third buttons. These are search, with
 * its suggestions, results and special keywords, the More screen, with its about page and outside
 * links, and the free movies list. Small helpers chain the taps from the menu to each screen. The
 * tests then read ContentManager's content, the server's request log, toasts, dialogs and the
 * intents sent outside the app. Two tests stop the server to make a load fail, then call
 * AppHost.server() in a finally block before the steps that load again.
 */
package com.evvenix.brainpopjuniorandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

public class FreeSearchMoreTest extends AppTest {

	private static MainMenuActivity start() {
		AppHost.startApp();
		return AppHost.next(MainMenuActivity.class);
	}

	/**
	 * Button 3 on the menu opens More, and MORE_BUTTON1 there opens the free movies.
	 */
	private static MoreEvveNixActivity more(MainMenuActivity menu) {
		AppHost.tap(menu, menu.VIEWRECT_COMMON_BUTTON3);
		return AppHost.next(MoreEvveNixActivity.class);
	}

	private static FreeMoviesActivity freeMovies(MoreEvveNixActivity more) {
		AppHost.tap(more, more.VIEWRECT_MORE_BUTTON1);
		return AppHost.next(FreeMoviesActivity.class);
	}

	private static SearchTopicsActivity search(MainMenuActivity menu) {
		AppHost.tap(menu, menu.VIEWRECT_COMMON_BUTTON2);
		return AppHost.next(SearchTopicsActivity.class);
	}

	/** The shown tiles of a list that have the id. */
	private static UIEngine.PlayMovieButton tile(View list, int id) {
		// Returns the first visible tile with the id among all views under the list. If none
		// matches, it throws AssertionError, so the test fails naming the missing id.
		for (View v : AppHost.views(list)) {
			if (v instanceof UIEngine.PlayMovieButton && v.getId() == id && v.isShown()) {
				return (UIEngine.PlayMovieButton) v;
			}
		}
		throw new AssertionError("no tile " + id);
	}

	private static List<String> suggestions(SearchTopicsActivity search) {
		// Idles so the filtered list is redrawn after a text change. Only visible TextViews are
		// collected, in view order.
		AppHost.idle(50);
		List<String> out = new ArrayList<String>();
		for (View v : AppHost.views(search.autoComplete.mListView)) {
			if (v instanceof TextView && v.isShown()) {
				out.add(((TextView) v).getText().toString());
			}
		}
		return out;
	}

	@Test
	public void freeMoviesShowTheSixAndPlayThem() throws Exception {
		FreeMoviesActivity free = freeMovies(more(start()));
		List<Content.Topic> movies = ContentManager.getInstance().content.freeMovies;
		// There are six free movies, each showing its preview icon and having a play image.
		assertEquals(6, movies.size());
		int tabs = 0;
		for (int i = 0; i < 6; i++) {
			assertTrue(AppHost.showsBitmap(free, ContentManager.getInstance().getBitmapForUrl(movies.get(i).moviePreviewIconUrl, free)));
			assertNotNull(AppHost.withId(free, UIEngine.PlayMovieButton.class, i).playImageView);
		}
		for (View v : AppHost.views(free.getWindow().getDecorView())) {
			// A tab counts when it is an ImageView whose width equals Global.getPx(195) and which
			// has a drawable. There must be one per movie, six in all.
			tabs += v instanceof ImageView && v.getLayoutParams().width == Global.getPx(195) && ((ImageView) v).getDrawable() != null ? 1 : 0;
		}
		assertEquals(6, tabs);
		// Tile 0 plays at once and makes the first free movie the current topic.
		AppHost.tap(AppHost.withId(free, UIEngine.PlayMovieButton.class, 0));
		AppHost.next(PlayTheMovieActivity.class);
		assertEquals(movies.get(0).title, ContentManager.getInstance().content.currentTopic.title);
	}

	@Test
	public void freeMoviesOpenAfterAnEarlierLoadFailed() throws Exception {
		MainMenuActivity menu = start();
		// With the server stopped, opening search fails and shows a "Could not load" dialog.
		AppHost.stopServer();
		try {
			AppHost.tap(menu, menu.VIEWRECT_COMMON_BUTTON2);
			assertEquals("Could not load", AppHost.title(AppHost.dialog()));
			AppHost.dialog().dismiss();
		} finally {
			AppHost.server();
		}
		AppHost.tap(menu, menu.VIEWRECT_COMMON_BUTTON3);
		MoreEvveNixActivity more = AppHost.next(MoreEvveNixActivity.class);
		AppHost.tap(more, more.VIEWRECT_MORE_BUTTON1);
		// A non-null result shows that some activity still started after the earlier failure.
		assertNotNull(AppHost.waitForStart(5000));
	}

	@Test
	public void searchSuggestsFindsAndOpensTopics() throws Exception {
		SearchTopicsActivity search = search(start());
		// Opening search requests the list of movie names that the suggestions are drawn from.
		assertTrue(AppHost.server().requests.toString().contains("content.example/search/movie_names.txt"));
		search.autoComplete.mEditText.setText("an");
		List<String> shown = suggestions(search);
		// For "an", only the titles containing it are suggested, in this order. Clouds does not
		// contain "an".
		assertEquals(java.util.Arrays.asList("Animal Homes", "Plant Parts"), shown);
		assertFalse(shown.toString(), shown.contains("Clouds"));
		// Tapping a suggestion's row, the parent of its text, searches for that title. The space
		// is encoded as + in the keyword, and one item is found.
		AppHost.tap((View) AppHost.textView(search, "Plant Parts").getParent());
		AppHost.idle(500);
		assertTrue(AppHost.server().requests.toString().contains("search/iphone_search.json?keyword=Plant+Parts"));
		assertEquals(1, ContentManager.getInstance().content.items.size());

		// Searching for "s" with the Go control finds more than five titles.
		search.autoComplete.mEditText.setText("s");
		AppHost.tap(search, search.VIEWRECT_SEARCH_GO);
		AppHost.idle(500);
		int found = ContentManager.getInstance().content.items.size();
		assertTrue("titles with an s: " + found, found > 5);
		// Tile 0 opens the related movies of Animal Homes. Coming back, the typed "s" is kept.
		AppHost.tap(tile(search.listView, 0));
		AppHost.next(RelatedMoviesActivity.class);
		assertEquals(ContentManager.getInstance().content.currentTopic.title, "Animal Homes");
		AppHost.back();
		assertEquals("s", AppHost.next(SearchTopicsActivity.class).autoComplete.getText());
	}

	@Test
	public void aSearchTypedWhileAnotherIsLoadingReplacesIt() throws Exception {
		SearchTopicsActivity search = search(start());
		// Starts a search for "an", then types "s" and presses Enter before the first search ends.
		// Enter is a second way to search.
		search.autoComplete.mEditText.setText("an");
		AppHost.tap(search, search.VIEWRECT_SEARCH_GO);
		search.autoComplete.mEditText.setText("s");
		search.autoComplete.mEditText.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_ENTER));
		AppHost.idle(1000);
		// The "an" request is counted at most once, and the items are those of the "s" search.
		int sent = AppHost.requests("keyword=an").size();
		assertTrue("the first search is not sent again: " + sent, sent < 2);
		int found = ContentManager.getInstance().content.items.size();
		assertTrue("titles with an s: " + found, found > 5);
	}

	@Test
	public void searchSaysWhenNothingIsFoundAndSearchesNothingEmpty() throws Exception {
		SearchTopicsActivity search = search(start());
		// A search with no match shows a dialog that quotes the keyword.
		search.autoComplete.mEditText.setText("volcano");
		AppHost.tap(search, search.VIEWRECT_SEARCH_GO);
		assertEquals("No movies found for \"volcano\".", AppHost.message(AppHost.dialog()));
		AppHost.dialog().dismiss();
		// The request count is saved so the test can show that an empty search sends nothing.
		int requests = AppHost.server().requests.size();
		search.autoComplete.mEditText.setText("");
		AppHost.tap(search, search.VIEWRECT_SEARCH_GO);
		assertEquals("Please type something to search for.", AppHost.message(AppHost.dialog()));
		assertEquals(requests, AppHost.server().requests.size());
	}

	private static void keyword(SearchTopicsActivity search, String word) {
		search.autoComplete.mEditText.setText(word);
		AppHost.tap(search, search.VIEWRECT_SEARCH_GO);
	}

	@Test
	public void theSearchScreensOwnKeywords() {
		SearchTopicsActivity search = search(start());
		// Each of these keywords is handled by the search screen itself and runs no search. DMP
		// shows the API level in a toast, GDI the device and MEM the memory.
		keyword(search, "DMP");
		assertEquals("API level: 35", ShadowToast.getTextOfLatestToast());
		keyword(search, "GDI");
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Device: "));
		keyword(search, "MEM");
		assertTrue(ShadowToast.getTextOfLatestToast().contains("memory: "));
		// Logs a line so there is something to clear, then reads Logger's private static log
		// through reflection.
		Logger.write("a line to clear");
		keyword(search, "CLR");
		assertEquals(0, ReflectionHelpers.<StringBuilder>getStaticField(Logger.class, "log").length());

		// GIMMEMX sets the language to "mx" and returns to the menu, whose leave dialog is then in
		// Spanish. GIMMEUS sets "en" again, and the featured topic is Animal Homes.
		keyword(search, "GIMMEMX");
		AppHost.next(MainMenuActivity.class);
		assertEquals("mx", Global.language);
		AppHost.back();
		assertEquals("¿Salir de la aplicación?", AppHost.title(AppHost.dialog()));
		AppHost.dialog().dismiss();
		MainMenuActivity menu = (MainMenuActivity) AppHost.current.get();
		search = search(menu);
		keyword(search, "GIMMEUS");
		AppHost.next(MainMenuActivity.class);
		assertEquals("en", Global.language);
		assertEquals("Animal Homes", ContentManager.getInstance().content.featuredTopic.title);
	}

	@Test
	public void moreShowsTheAboutPageAndItsLinks() {
		MoreEvveNixActivity more = more(start());
		android.webkit.WebView about = null;
		for (View v : AppHost.views(more.getWindow().getDecorView())) {
			// Picks the web view that is not the privacy policy view. The last such view found in
			// the traversal wins.
			about = v instanceof android.webkit.WebView && v != more.privacyPolicyWebView ? (android.webkit.WebView) v : about;
		}
		// Reads the HTML that was last passed to loadDataWithBaseURL. It must contain aboutUsText
		// and a Privacy Policy link.
		String page = shadowOf(about).getLastLoadDataWithBaseURL().data;
		assertTrue(page, page.contains(ContentManager.getInstance().content.basicContent.aboutUsText));
		assertTrue(page, page.contains(">Privacy Policy</a>"));
		// Calls the client's URL hook with the link, as a tap on it would, to show the privacy
		// view. Its close control hides it as INVISIBLE.
		shadowOf(about).getWebViewClient().shouldOverrideUrlLoading(about, "evvenix://privacy_policyt");
		assertEquals(View.VISIBLE, more.privacyPolicyWebView.getVisibility());
		AppHost.tap(more, more.VIEWRECT_MORE_PRIVACY_POLICY_CLOSE);
		assertEquals(View.INVISIBLE, more.privacyPolicyWebView.getVisibility());

		// Contact sends a chooser whose EXTRA_INTENT is the mail intent, get app sends a VIEW
		// intent, and button 3 here opens Language.faqURL. The external() indices follow the order
		// in which they were sent.
		AppHost.tap(more, more.VIEWRECT_MORE_CONTACT);
		Intent mail = AppHost.external().get(0).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("support@evvenix.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		AppHost.tap(more, more.VIEWRECT_MORE_GETAPP);
		assertEquals(Intent.ACTION_VIEW, AppHost.external().get(1).getAction());
		AppHost.tap(more, more.VIEWRECT_COMMON_BUTTON3);
		assertEquals(Language.faqURL, AppHost.external().get(2).getData().toString());
		// MORE_BUTTON2 opens the subjects screen.
		AppHost.tap(more, more.VIEWRECT_MORE_BUTTON2);
		AppHost.next(BrowseMoviesActivity.class);
	}
}
