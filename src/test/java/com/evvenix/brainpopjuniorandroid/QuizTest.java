/*
 * Plays the quizzes of the Animal Homes topic from its features screen. The tests check each
 * question and its answers, the feedback sounds and animation, the final score, the high score
 * entry and table, how scores are kept across a process restart, and the prompt to leave. takeQuiz
 * answers the first question wrongly once and then rightly, so a quiz of five questions scores 4
 * of 5. Its waits let the timed feedback run before the next question is read.
 */
package com.evvenix.brainpopjuniorandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.SoundPool;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;

import java.util.List;

public class QuizTest extends AppTest {

	/** The features of Science, Living Things, Animal Homes, which everyone may watch. */
	private static FeaturesActivity features() {
		AppHost.startApp();
		RelatedMoviesActivity related = AppHost.openTopic(AppHost.next(MainMenuActivity.class), 0, 0, 0, RelatedMoviesActivity.class);
		AppHost.tap(related, related.VIEWRECT_COMMON_BUTTON3);
		return AppHost.next(FeaturesActivity.class);
	}

	/**
	 * The one-second wait gives the quiz time to show its first question before it is read.
	 */
	private static TakeTheQuizActivity quiz(boolean easy) {
		FeaturesActivity features = features();
		AppHost.tap(features, easy ? features.VIEWRECT_FEATURES_EASYQUIZ : features.VIEWRECT_FEATURES_HARDQUIZ);
		TakeTheQuizActivity quiz = AppHost.next(TakeTheQuizActivity.class);
		AppHost.waitFor(1000);
		return quiz;
	}

	private static void answer(TakeTheQuizActivity quiz, int index) {
		for (View v : AppHost.views(quiz.getWindow().getDecorView())) {
			// Matches answer buttons by their index field, and only visible ones, so a hidden
			// button from another question is never tapped.
			if (v instanceof QuizManager.standardQuizButton && ((QuizManager.standardQuizButton) v).index == index && v.isShown()) {
				AppHost.tap(v);
				return;
			}
		}
		throw new AssertionError("no answer " + index);
	}

	private static boolean played(int sound) {
		// Reads Global's private soundPool through reflection and asks its Robolectric shadow
		// whether the raw sound was played.
		SoundPool pool = org.robolectric.util.ReflectionHelpers.getField(Global.getInstance(), "soundPool");
		return shadowOf(pool).wasResourcePlayed(sound);
	}

	/** Answers every question, the first one wrongly first; returns the questions as shown. */
	private static void takeQuiz(TakeTheQuizActivity quiz, Content.Quiz expected) {
		for (int q = 0; q < expected.questions.size(); q++) {
			Content.Question question = expected.questions.get(q);
			List<String> shown = AppHost.texts(quiz);
			assertTrue(shown.toString(), shown.contains(String.valueOf(q + 1)) && shown.contains(question.text));
			for (Content.Answer a : question.answers) {
				assertTrue(shown.toString(), shown.contains(a.text));
			}
			if (q == 0) {
				// (answerIndex + 1) % 4 picks a wrong answer out of four: an answerIndex of 3
				// gives 0. A wrong answer shows a view tagged "animation" and plays the wrong
				// sound, and after three seconds the same question is still shown.
				answer(quiz, (question.answerIndex + 1) % 4);
				AppHost.waitFor(200);
				assertNotNull(quiz.findViewById(android.R.id.content).findViewWithTag("animation"));
				assertTrue("wrong sound", played(R.raw.wrong));
				AppHost.waitFor(3000);
				assertTrue(AppHost.texts(quiz).contains(question.text));
			}
			// The right answer plays the right sound, and the four-second wait lets the quiz move
			// on.
			answer(quiz, question.answerIndex);
			AppHost.waitFor(200);
			assertTrue("right sound", played(R.raw.right));
			AppHost.waitFor(4000);
		}
	}

	@Test
	public void theEasyQuizAsksItsFiveQuestionsAndGivesTheScore() {
		TakeTheQuizActivity quiz = quiz(true);
		Content.Quiz easy = ContentManager.getInstance().content.currentTopic.easyquiz;
		assertEquals(5, easy.questions.size());
		takeQuiz(quiz, easy);
		// The first question counts as wrong even though it was answered again, so the score is 4
		// of 5, or 80%.
		assertTrue(AppHost.texts(quiz).toString(), AppHost.texts(quiz).contains("You got 4 out of 5 right (80%)"));
	}

	@Test
	public void theHardQuizAsksItsOwnQuestions() {
		TakeTheQuizActivity quiz = quiz(false);
		Content.Quiz hard = ContentManager.getInstance().content.currentTopic.hardquiz;
		assertTrue(hard.questions.get(0).text.startsWith("Hard"));
		takeQuiz(quiz, hard);
		assertTrue(AppHost.texts(quiz).contains("You got 4 out of 5 right (80%)"));
	}

	@Test
	public void theTypedNameAndScoreLeadTheHighScores() {
		// An earlier score for Clouds makes sure the new score must be listed ahead of it.
		HighScoreManager.getInstance().addScore(new HighScoreManager.HighScore("Earlier", new Item("Clouds", null, null), 3, HighScoreManager.HighScore.NO_SCORE));
		TakeTheQuizActivity quiz = quiz(true);
		takeQuiz(quiz, ContentManager.getInstance().content.currentTopic.easyquiz);
		EditText name = null;
		ImageView next = null;
		for (View v : AppHost.views(quiz.getWindow().getDecorView())) {
			name = v instanceof EditText ? (EditText) v : name;
			// The last EditText and the last clickable ImageView in traversal order are taken as
			// the name field and the next button.
			next = v instanceof ImageView && v.hasOnClickListeners() ? (ImageView) v : next;
		}
		name.setText("Ada");
		AppHost.tap(next);
		SeeYourScoresActivity scores = AppHost.next(SeeYourScoresActivity.class);
		// The new score is the last in highScores, yet it is shown in row 0.
		HighScoreManager.HighScore newest = HighScoreManager.getInstance().highScores.get(HighScoreManager.getInstance().highScores.size() - 1);
		assertEquals("Ada", newest.name);
		assertEquals(4, newest.easy_score);
		assertEquals("Ada", text(scores, 0, 3));
		assertEquals("Earlier", text(scores, 1, 3));
	}

	@Test
	public void aFailedLoadKeepsTheTopicsQuizzes() throws Exception {
		AppHost.startApp();
		RelatedMoviesActivity related = AppHost.openTopic(AppHost.next(MainMenuActivity.class), 0, 0, 1, RelatedMoviesActivity.class);
		assertEquals("Plant Parts", ContentManager.getInstance().content.currentTopic.title);
		// With the server stopped, opening the first related topic fails. The easy quiz shown
		// afterwards still has the current topic's five questions.
		AppHost.stopServer();
		try {
			AppHost.tap(related, related.VIEWRECT_RELATED_TOPIC1);
			AppHost.dialog().dismiss();
		} finally {
			AppHost.server();
		}
		AppHost.tap(related, related.VIEWRECT_COMMON_BUTTON3);
		FeaturesActivity features = AppHost.next(FeaturesActivity.class);
		AppHost.tap(features, features.VIEWRECT_FEATURES_EASYQUIZ);
		TakeTheQuizActivity quiz = AppHost.next(TakeTheQuizActivity.class);
		AppHost.waitFor(1000);
		Content.Quiz easy = ContentManager.getInstance().content.currentTopic.easyquiz;
		assertEquals(5, easy.questions.size());
		assertTrue(AppHost.texts(quiz).contains(easy.questions.get(0).text));
	}

	@Test
	public void aBetterEasyAndHardScoreMakeOneEntryThatSurvivesARestart() throws Exception {
		Item clouds = new Item("Clouds", null, null);
		// Both scores have the same name and topic, and the second is higher in both. After the
		// restart, one entry remains, with 4 and 3.
		HighScoreManager.getInstance().addScore(new HighScoreManager.HighScore("Ada", clouds, 2, 1));
		HighScoreManager.getInstance().addScore(new HighScoreManager.HighScore("Ada", clouds, 4, 3));
		AppHost.restartProcess();
		List<HighScoreManager.HighScore> kept = HighScoreManager.getInstance().highScores;
		assertEquals(1, kept.size());
		assertEquals(4, kept.get(0).easy_score);
		assertEquals(3, kept.get(0).hard_score);
	}

	@Test
	public void leavingAQuizInTheMiddleAsksFirst() {
		TakeTheQuizActivity quiz = quiz(true);
		answer(quiz, ContentManager.getInstance().content.currentTopic.easyquiz.questions.get(0).answerIndex);
		// The wait covers the first answer's feedback, so the quiz is on its second question with
		// state.currentQuestion at 1.
		AppHost.waitFor(4500);
		AppHost.back();
		AlertDialog ask = AppHost.dialog();
		assertEquals("Do you want to leave the quiz?", AppHost.message(ask));
		// The negative button keeps the quiz open: no activity starts, the quiz is not finishing
		// and it stays on question 1.
		AppHost.press(ask, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(null, AppHost.waitForStart(1000));
		assertFalse(quiz.isFinishing());
		assertEquals(1, QuizManager.getInstance().state.currentQuestion);
	}

	/** The view with the id (a text, or 8 the row's button) in the scores table's row at the position. */
	private static View row(SeeYourScoresActivity scores, int position, int id) {
		for (View v : AppHost.views(scores.getWindow().getDecorView())) {
			// A row is the ItemCellLayout whose parent's id equals the row's position. The id is
			// then looked up inside that cell.
			if (v instanceof ItemCellLayout && ((View) v.getParent()).getId() == position) {
				return v.findViewById(id);
			}
		}
		throw new AssertionError("no row " + position);
	}

	private static String text(SeeYourScoresActivity scores, int position, int id) {
		return ((TextView) row(scores, position, id)).getText().toString();
	}

	@Test
	public void scoresAreListedNewestFirstOpenTheirTopicAndSurviveARestart() throws Exception {
		AppHost.startApp();
		AppHost.next(MainMenuActivity.class);
		Content.Topic featured = ContentManager.getInstance().content.featuredTopic;
		// Each score has an easy score of i % 6 and a hard score of (i + 1) % 6. For i = 21 these
		// are 3 and 4, so row 0, the newest, shows 3/5 and 4/5 for Player 21.
		for (int i = 0; i < 22; i++) {
			HighScoreManager.getInstance().addScore(new HighScoreManager.HighScore("Player " + i,
					new Item(featured.title, featured.plainIconUrl, featured.dataUrl), i % 6, (i + 1) % 6));
		}
		AppHost.restartProcess();
		AppHost.startApp();
		AppHost.next(MainMenuActivity.class);
		assertEquals(22, HighScoreManager.getInstance().highScores.size());
		for (HighScoreManager.HighScore hs : HighScoreManager.getInstance().highScores) {
			// No name may come back as "???" after the restart.
			assertFalse(hs.name.equals("???"));
		}
		RelatedMoviesActivity related = AppHost.openTopic((MainMenuActivity) AppHost.current.get(), 0, 0, 0, RelatedMoviesActivity.class);
		AppHost.tap(related, related.VIEWRECT_COMMON_BUTTON3);
		FeaturesActivity features = AppHost.next(FeaturesActivity.class);
		AppHost.tap(features, features.VIEWRECT_COMMON_BUTTON3);
		SeeYourScoresActivity scores = AppHost.next(SeeYourScoresActivity.class);
		assertEquals("Player 21", text(scores, 0, 3));
		assertEquals(featured.title, text(scores, 0, 1));
		assertEquals("3/5", text(scores, 0, 6));
		assertEquals("4/5", text(scores, 0, 7));
		AppHost.idle(300);
		// The request log must hold the icon URL without its first eight characters, followed by
		// "?0".
		assertTrue(AppHost.server().requests.toString().contains(featured.plainIconUrl.substring(8) + "?0"));
		// View id 8 is the row's button. It opens the features screen of the row's topic.
		AppHost.tap(row(scores, 0, 8));
		AppHost.next(FeaturesActivity.class);
		assertEquals(featured.title, ContentManager.getInstance().content.currentTopic.title);
	}
}
