/*
 * Walks the screens that follow a topic: related movies, the player, the end screen, the features
 * with jokes and quizzes, and the comic. Most tests start from relatedOfAnimalHomes, and play then
 * opens the player from the related preview, so each test begins on a started movie of that topic.
 * The topic being shown is ContentManager's content.currentTopic, which the tests read to know
 * what each screen should display, and which one test edits before a screen opens. Error and
 * completion callbacks of the video view are fired through Robolectric's shadows.
 */
package com.evvenix.brainpopjuniorandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import contentserver.Catalog;

public class WatchingTest extends AppTest {

	/** Related movies of a topic that everyone may watch: Science, Living Things, Animal Homes (the featured topic). */
	private static RelatedMoviesActivity relatedOfAnimalHomes() {
		AppHost.startApp();
		return AppHost.openTopic(AppHost.next(MainMenuActivity.class), 0, 0, 0, RelatedMoviesActivity.class);
	}

	private static PlayTheMovieActivity play(RelatedMoviesActivity related) {
		// The player is returned only after AppHost.play has run on its video view, so tests can
		// fire completion or error listeners on it right away.
		AppHost.tap(related, related.VIEWRECT_RELATED_PREVIEW);
		PlayTheMovieActivity movie = AppHost.next(PlayTheMovieActivity.class);
		AppHost.play(movie.videoView);
		return movie;
	}

	/** The movie URL that the stand-in's catalog gives the topic, with the app's token after a '?'. */
	private static void assertPlays(PlayTheMovieActivity movie, String title) throws Exception {
		// Looks the title up in the server's catalog. The video URI must be that topic's movieUrl
		// followed by '?' and one or more lowercase hex characters; Pattern.quote makes the URL
		// and the '?' match literally. An unknown title fails with the title as the message.
		for (Catalog.Topic t : AppHost.server().catalog().topics) {
			if (t.title.equals(title)) {
				String uri = shadowOf(movie.videoView).getVideoURIString();
				assertTrue(uri, uri.matches(java.util.regex.Pattern.quote(t.movieUrl() + "?") + "[0-9a-f]+"));
				return;
			}
		}
		throw new AssertionError(title);
	}

	@Test
	public void relatedMoviesShowTheTopicAndLeadToItsRelatedTopics() {
		RelatedMoviesActivity related = relatedOfAnimalHomes();
		Content.Topic topic = ContentManager.getInstance().content.currentTopic;
		assertTrue(AppHost.showsBitmap(related, ContentManager.getInstance().getBitmapForUrl(topic.moviePreviewIconUrl, related)));
		assertTrue(AppHost.texts(related).contains(topic.description));
		// Catalog.related always gives three topics, so subList(0, 3) covers every related tile.
		for (Item item : topic.relatedMovies.subList(0, 3)) {
			assertTrue(AppHost.showsBitmap(related, ContentManager.getInstance().getBitmapForUrl(item.iconUrl, related)));
		}
		// The first related tile moves to the next topic in catalog order (see Catalog.related):
		// from Animal Homes to Plant Parts, then from Plant Parts to Clouds. The second tap opens
		// the movie preview screen rather than related movies, and back returns to a related
		// movies screen.
		AppHost.tap(related, related.VIEWRECT_RELATED_TOPIC1);
		related = AppHost.next(RelatedMoviesActivity.class);
		assertEquals("Plant Parts", ContentManager.getInstance().content.currentTopic.title);
		AppHost.tap(related, related.VIEWRECT_RELATED_TOPIC1);
		AppHost.next(MoviePreviewActivity.class);
		assertEquals("Clouds", ContentManager.getInstance().content.currentTopic.title);
		AppHost.back();
		related = AppHost.next(RelatedMoviesActivity.class);
		AppHost.tap(related, related.VIEWRECT_COMMON_BUTTON3);
		AppHost.next(FeaturesActivity.class);
	}

	@Test
	public void aMoviePlaysFromItsTokenAndDoneOpensTheEndScreen() throws Exception {
		PlayTheMovieActivity movie = play(relatedOfAnimalHomes());
		assertPlays(movie, "Animal Homes");
		View done = null, pause = null;
		int seekBars = 0;
		// done is the view tagged FullscreenButton, and pause is the last ImageButton without that
		// tag. Every EvveNixSeekBar is counted, and two are expected.
		for (View v : AppHost.views(movie.getWindow().getDecorView())) {
			done = "FullscreenButton".equals(v.getTag()) ? v : done;
			pause = v instanceof android.widget.ImageButton && !"FullscreenButton".equals(v.getTag()) ? v : pause;
			seekBars += v instanceof EvveNixSeekBar ? 1 : 0;
		}
		assertNotNull(pause);
		assertEquals("progress and volume", 2, seekBars);
		View volume = movie.getWindow().getDecorView().findViewWithTag("VolumeIcon");
		// The volume icon's third ancestor holds the control rows. A lower child index means that
		// the row holding volume and pause comes before the row holding done.
		ViewGroup controls = (ViewGroup) volume.getParent().getParent().getParent();
		assertTrue("volume and pause above the progress", controls.indexOfChild((View) volume.getParent().getParent())
				< controls.indexOfChild((View) done.getParent().getParent()));
		// The controls may be hidden when playback starts, so a tap on the video shows them before
		// done is tapped.
		if (done.getVisibility() != View.VISIBLE) {
			AppHost.tap(movie.videoView);
		}
		assertEquals(View.VISIBLE, done.getVisibility());
		AppHost.tap(done);
		AppHost.next(EndScreenActivity.class);
	}

	@Test
	public void theEndOfTheMovieOrAnUnknownErrorOpenTheEndScreenOtherErrorsAreShown() {
		PlayTheMovieActivity movie = play(relatedOfAnimalHomes());
		// An IO error with extra code -5 shows a Video error dialog whose message ends with both
		// codes, while MEDIA_ERROR_UNKNOWN leads straight to the end screen, as completion does.
		shadowOf(movie.videoView).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_IO, -5);
		assertEquals("Video error", AppHost.title(AppHost.dialog()));
		assertTrue(AppHost.message(AppHost.dialog()).endsWith(" # " + MediaPlayer.MEDIA_ERROR_IO + ",-5.)"));
		shadowOf(movie.videoView).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		AppHost.next(EndScreenActivity.class);
		// Back from the end screen returns to related movies, where a second movie is played to
		// test completion.
		AppHost.back();
		movie = play(AppHost.next(RelatedMoviesActivity.class));
		shadowOf(movie.videoView).getOnCompletionListener().onCompletion(null);
		AppHost.next(EndScreenActivity.class);
	}

	@Test
	public void theFeaturedMoviePlaysFromTheMainMenu() throws Exception {
		AppHost.startApp();
		MainMenuActivity menu = AppHost.next(MainMenuActivity.class);
		AppHost.tap(menu, menu.VIEWRECT_MAINMENU_PREVIEW);
		assertPlays(AppHost.next(PlayTheMovieActivity.class), AppHost.server().catalog().featured().title);
	}

	@Test
	public void theEndScreenLeadsToPlayAgainRelatedTopicsQuizzesAndTheComic() throws Exception {
		PlayTheMovieActivity movie = play(relatedOfAnimalHomes());
		shadowOf(movie.videoView).getOnCompletionListener().onCompletion(null);
		EndScreenActivity end = AppHost.next(EndScreenActivity.class);
		AppHost.idle(300);
		for (Item item : ContentManager.getInstance().content.currentTopic.relatedMovies) {
			assertTrue(AppHost.server().requests.toString().contains(item.iconUrl.substring(8)));
		}
		AppHost.tap(end, end.VIEWRECT_ENDSCREEN_PLAYAGAIN);
		AppHost.play(AppHost.next(PlayTheMovieActivity.class).videoView);
		AppHost.back();
		AlertDialog leave = AppHost.dialog();
		assertEquals("Leave the movie?", AppHost.title(leave));
		AppHost.press(leave, DialogInterface.BUTTON_POSITIVE);
		end = AppHost.next(EndScreenActivity.class);
		AppHost.tap(end, end.VIEWRECT_ENDSCREEN_TOPIC2);
		AppHost.next(MoviePreviewActivity.class);
		AppHost.back();
		end = AppHost.next(EndScreenActivity.class);
		AppHost.tap(end, end.VIEWRECT_ENDSCREEN_EASYQUIZ);
		AppHost.next(TakeTheQuizActivity.class);
		AppHost.back();
		end = AppHost.next(EndScreenActivity.class);
		AppHost.tap(end, end.VIEWRECT_ENDSCREEN_HARDQUIZ);
		AppHost.next(TakeTheQuizActivity.class);
		// The quiz button records its screen in the history, and the hard quiz is recorded as
		// hardquiz.
		assertEquals("hardquiz", HistoryManager.getInstance().getCurrentItem().screen);
		AppHost.back();
		end = AppHost.next(EndScreenActivity.class);
		AppHost.tap(end, end.VIEWRECT_ENDSCREEN_BELLYUP);
		BellyUpActivity comic = AppHost.next(BellyUpActivity.class);
		Bitmap image = ContentManager.getInstance().getBitmapForUrl(ContentManager.getInstance().content.currentTopic.bellyUpUrl, comic);
		assertNotNull(image);
		assertTrue(AppHost.showsBitmap(comic, image));
	}

	@Test
	public void theEndScreenOfATopicWithTwoRelatedMoviesLeavesTheThirdTileBlank() {
		PlayTheMovieActivity movie = play(relatedOfAnimalHomes());
		// Removing the third related movie before completion makes the end screen show only two,
		// so a tap on the third tile must start no screen within 1000 ms.
		ContentManager.getInstance().content.currentTopic.relatedMovies.remove(2);
		shadowOf(movie.videoView).getOnCompletionListener().onCompletion(null);
		EndScreenActivity end = AppHost.next(EndScreenActivity.class);
		AppHost.tap(end, end.VIEWRECT_ENDSCREEN_TOPIC3);
		assertEquals(null, AppHost.waitForStart(1000));
	}

	@Test
	public void aJokePlaysOnlyOnceItsSoundIsReadyAndTheSoundsGoWithTheScreen() {
		RelatedMoviesActivity related = relatedOfAnimalHomes();
		// Every MediaPlayer from here on reports a 500 ms duration and a 2000 ms preparation
		// delay. The joke sound is therefore still preparing at the first tap, and the 2000 ms
		// wait lets it become ready before the second tap.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 2000));
		AppHost.tap(related, related.VIEWRECT_COMMON_BUTTON3);
		FeaturesActivity features = AppHost.next(FeaturesActivity.class);
		// With ASSERT, the shadow fails the test on any call made in a wrong player state, such as
		// a start before preparation ends.
		shadowOf(features.jokeSound1).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
		AppHost.tap(features.textButton);
		AppHost.waitFor(2000);
		AppHost.tap(features.textButton);
		assertTrue(features.jokeSound1.isPlaying());
		// Leaving the features screen must release both joke players, which their shadows report
		// as END.
		AppHost.back();
		AppHost.next(RelatedMoviesActivity.class);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(features.jokeSound1).getState());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(features.jokeSound2).getState());
	}

	@Test
	public void featuresTellTheTopicsJokesWithTheirSounds() {
		RelatedMoviesActivity related = relatedOfAnimalHomes();
		AppHost.tap(related, related.VIEWRECT_COMMON_BUTTON3);
		FeaturesActivity features = AppHost.next(FeaturesActivity.class);
		Content.Topic topic = ContentManager.getInstance().content.currentTopic;
		assertEquals(DataSource.toDataSource(topic.joke1Mp3Url), shadowOf(features.jokeSound1).getDataSource());
		assertEquals(DataSource.toDataSource(topic.joke2Mp3Url), shadowOf(features.jokeSound2).getDataSource());
		assertEquals(topic.joke1Text, features.jokeText.getText().toString());
		AppHost.tap(features.textButton);
		assertTrue(features.jokeSound1.isPlaying());
		// The big joke button alternates the text between the two jokes: joke 2 on the first tap,
		// joke 1 on the next.
		AppHost.tap(features, features.VIEWRECT_FEATURES_JOKEBUTTON_BIG);
		assertEquals(topic.joke2Text, features.jokeText.getText().toString());
		AppHost.tap(features, features.VIEWRECT_FEATURES_JOKEBUTTON_BIG);
		assertEquals(topic.joke1Text, features.jokeText.getText().toString());
		AppHost.tap(features, features.VIEWRECT_FEATURES_EASYQUIZ);
		AppHost.next(TakeTheQuizActivity.class);
		AppHost.back();
		features = AppHost.next(FeaturesActivity.class);
		AppHost.tap(features, features.VIEWRECT_FEATURES_HARDQUIZ);
		AppHost.next(TakeTheQuizActivity.class);
		AppHost.back();
		features = AppHost.next(FeaturesActivity.class);
		AppHost.tap(features, features.VIEWRECT_FEATURES_BELLYUP);
		AppHost.next(BellyUpActivity.class);
	}

	@Test
	public void aTopicBlockedForTheSignedInAccountIsRefused() {
		AppHost.startApp();
		MainMenuActivity menu = AppHost.next(MainMenuActivity.class);
		// Signs in an account that blocks the featured topic. Tapping the featured preview must
		// then show the refusal and start no screen.
		ProfileManager.getInstance().loggedIn = true;
		ProfileManager.getInstance().blockedTopics.add(ContentManager.getInstance().content.featuredTopic.topicID);
		AppHost.tap(menu, menu.VIEWRECT_MAINMENU_PREVIEW);
		assertTrue(AppHost.message(AppHost.dialog()).startsWith("We're sorry you don't have access to this movie."));
		assertEquals(null, AppHost.waitForStart(1000));
	}
}
