/*
 * Coordinates moves between screens. A request becomes a ContextData, ContentManager loads the
 * data the target needs, then the activity named in _requested_activity is started and the move is
 * recorded in HistoryManager. gotoScreenInternal lets only one request run at a time through
 * _request_pending and may first ask the current activity to confirm leaving.
 * gotoScreenInternalFinal then arms a timeout and either starts a content load or calls
 * loadSuccess at once. loadSuccess and loadFailed end the request: they clear the pending flag and
 * apply stackDirection to the history. A separate delayed runnable finishes the stopped activity
 * and ends the process.
 */
package com.evvenix.brainpopjuniorandroid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.WindowManager;

import java.lang.ref.WeakReference;

/**
 * One shared instance is created on first getInstance call; several request fields are static, so
 * they are shared whatever instance reads them.
 */
public final class ScreenManager  {
	private static ScreenManager instance = null;
	
	public static ScreenManager getInstance() {
		if (instance==null) {
			instance = new ScreenManager();
		} 
		return instance;
	}
	
	/**
	 * These tell loadSuccess and loadFailed how to move the history once a screen opens: New
	 * appends the entry, Forward steps forward once, Backward steps back once, BackwardTwice steps
	 * back twice.
	 */
	public static final int DirectionNew = 0;
	public static final int DirectionForward = 1;
	public static final int DirectionBackward = 2;
	public static final int DirectionBackwardTwice = 3;
	
	/**
	 * Screen name of the latest request as asked for, kept even when the main menu is loaded in
	 * its place; getType returns it.
	 */
	public static String _targetScreen;
	public int stackDirection = ScreenManager.DirectionNew;
	
	public boolean doSplash = false;
	public boolean moviePreview = false;
	
	/**
	 * Set at the start of gotoScreenInternal; while true, new requests and reloadSelf are dropped.
	 * Cleared by loadSuccess, by loadFailed, or when the leave dialog is declined or cancelled.
	 */
	public static boolean _request_pending;
	/** True from reloadSelf until its request succeeds or fails. */
	private boolean _reloading = false;
	/**
	 * Fully qualified class name of the activity loadSuccess starts; it is reset to null per
	 * request, and null means nothing is started.
	 */
	public static String _requested_activity;
	
	/**
	 * When the index was never loaded, the original request and its direction are parked here
	 * while the main menu loads; loadSuccess then replays them.
	 */
	public ContextData intentionData = null;
	public int intentionDirection = ScreenManager.DirectionNew;

	/**
	 * Set to true just before a screen's activity is started, on success and on the main-menu
	 * failure path.
	 */
	public boolean startingNewScreen = false;
	
	public long exitAppTimestamp = 0;
	
	public String getType() {
		return _targetScreen;
	}
	
	public void setExitTimestamp() {
		exitAppTimestamp = System.currentTimeMillis();
	}

	
	/**
	 * Milliseconds, so 20000 gives a request 20 seconds before it is cancelled and reported as a
	 * timeout failure.
	 */
	public static int TIMEOUT_INTERVAL = 20000;
	/**
	 * Created without a Looper argument, so it posts to the looper of the thread that first builds
	 * the singleton.
	 */
	private final Handler timeoutHandler = new Handler();
	/**
	 * Armed in gotoScreenInternalFinal and removed in loadSuccess and loadFailed; if it fires, the
	 * running content load is cancelled and the request fails.
	 */
	private final Runnable timeoutRunnable = new Runnable() {
		@Override
		public void run() {
			ContentManager.getInstance().cancel();
			loadFailed(Global.getStr("connection_error_timeout"));
		}
	};

	/**
	 * Reads the next entry without moving the history index; the index only moves when loadSuccess
	 * applies DirectionForward. With no next entry nothing happens.
	 */
	public void goForward(Context activity) {
		ContextData fwd = HistoryManager.getInstance().getNextContextData();
		if (fwd == null) {
			return; 
		}
		_contextData = fwd;
		stackDirection = ScreenManager.DirectionForward;
		gotoScreenInternal(activity, fwd);
	}
	
	public void goBack(Context activity) {
		ContextData back = HistoryManager.getInstance().getPreviousContextData();
		ContextData backTwice = HistoryManager.getInstance().getBeforePreviousContextData();
		if (back == null) {
			return; 
		}
		// Movie screens are skipped when going back: if the previous entry is a movie and one
		// exists before it, that earlier entry opens and success steps the history back twice.
		// With no earlier entry the movie entry itself opens.
		if ((back.screen != "featured_movie") && (back.screen != "play_the_movie")) {
			_contextData = back;
			stackDirection = DirectionBackward;
		} else {
			if (backTwice != null) {
				_contextData = backTwice;
				stackDirection = DirectionBackwardTwice;
			} else {
				_contextData = back;
				stackDirection = DirectionBackward;
			}
		}
		gotoScreenInternal(activity, _contextData);
	}
	
	private static ContextData _contextData;
	public static Context caller;

	/**
	 * Reads the static caller and _contextData only when it runs, so values set by a later request
	 * before then replace these.
	 */
	private final Runnable gotoScreen = new Runnable() {
		public void run() {
			gotoScreenInternal(caller, _contextData);
		}
	};
	
	/**
	 * Makes the same back choice as goBack, but posts the navigation to the caller's UI thread;
	 * the context passed in must be an Activity for the cast below.
	 */
	public void goBackOnUi(Context activity) {
		ContextData back = HistoryManager.getInstance().getPreviousContextData();
		ContextData backTwice = HistoryManager.getInstance().getBeforePreviousContextData();
		if (back == null) {
			return; 
		}
		if ((back.screen != "featured_movie") && (back.screen != "play_the_movie")) {
			_contextData = back;
			stackDirection = DirectionBackward;
		} else {
			if (backTwice != null) {
				_contextData = backTwice;
				stackDirection = DirectionBackwardTwice;
			} else {
				_contextData = back;
				stackDirection = DirectionBackward;
			}
		}
		ScreenManager.caller = activity;
		((Activity) ScreenManager.caller).runOnUiThread(gotoScreen);
	}
	
	/**
	 * Turns a navigation name into the ContextData subclass the target needs. "back" goes to
	 * goBack, "more_evvenix2" is treated as "more_evvenix", and any other unlisted name becomes a
	 * plain ContextData.
	 */
	public void gotoScreenNav(Context activity, String toScreen) {
		if (toScreen.equals("back")) {
			goBack(activity);
			return;
		}
		if (toScreen.equals("more_evvenix2")) {
			toScreen = "more_evvenix";
		}
		ContextData next;
		if (toScreen == "featured_movie") {
			Content.Topic topic = ContentManager.getInstance().content.featuredTopic;
			Item item = new Item(topic.title, topic.iconUrl, topic.dataUrl);
			next = new ContextDataMovie(toScreen, item, true, false);
		} else if (toScreen == "play_the_movie") {
			// From the main menu this plays the featured topic as "featured_movie"; elsewhere it
			// copies the current history item, which must be a ContextDataItem for the cast.
			if (activity instanceof MainMenuActivity) {
				Content.Topic topic = ContentManager.getInstance().content.featuredTopic;
				Item item = new Item(topic.title, topic.iconUrl, topic.dataUrl);
				next = new ContextDataMovie("featured_movie", item, true, false);
			} else {
				ContextDataItem item = (ContextDataItem) HistoryManager.getInstance().getCurrentItem();
				next = new ContextDataMovie(item);
				next.screen = toScreen;
			}
		} else if ((toScreen == "easyquiz") || (toScreen == "hardquiz")) {
			ContextDataItem item = (ContextDataItem) HistoryManager.getInstance().getCurrentItem();
			next = new ContextDataQuiz(item);
			next.screen = toScreen;
		} else if ((toScreen == "related_movies") || (toScreen == "features") || (toScreen == "bellyup")) {
			ContextDataItem item; 
			// When the current history entry is not a ContextDataItem, an entry with a null Item
			// is used as the source instead.
			if (HistoryManager.getInstance().getCurrentItem() instanceof ContextDataItem) {
				item = (ContextDataItem) HistoryManager.getInstance().getCurrentItem();
			} else {
				item = new ContextDataItem(toScreen, null, true, false);
			}
			next = new ContextDataItem(item);
			next.screen = toScreen;
		}
		else if (toScreen == "main_menu") {
			Content.Topic topic = ContentManager.getInstance().content.featuredTopic;
			Item item = new Item(topic.title, topic.iconUrl, topic.dataUrl);
			next = new ContextDataItem("main_menu", item, true, false);
		}
		else if (toScreen == "search") {
			next = new ContextDataSearch(toScreen);
		}
		else {
			next = new ContextData(toScreen);
		}
		// Goes through gotoScreen, so every request built here uses DirectionNew.
		ScreenManager.getInstance().gotoScreen(activity, next);
	}
	
	public void gotoScreen(Context activity, String toScreen) {
		gotoScreen(activity, new ContextData(toScreen));
	}
	
	public void gotoScreenOnUi(Context activity, String toScreen) {
		gotoScreenOnUi(activity, new ContextData(toScreen));
	}
	
	/**
	 * Sets the direction and the static request fields first, then posts gotoScreen, which reads
	 * them on the UI thread.
	 */
	public void gotoScreenOnUi(Context activity, ContextData contextData) {
		stackDirection = ScreenManager.DirectionNew;
		_contextData = contextData;
		ScreenManager.caller = activity;
		((Activity) ScreenManager.caller).runOnUiThread(gotoScreen);
	}

	public void gotoScreen(Context activity, ContextData contextData) {
		stackDirection = ScreenManager.DirectionNew;
		gotoScreenInternal(activity, contextData);
	}
	
	/**
	 * Steps the index back one so goForward re-opens the current entry. On success loadSuccess
	 * calls HistoryManager.goForward, which moves the index back up, and so does loadFailed. While
	 * another request is pending the reload is dropped and the index left as it is.
	 */
	public void reloadSelf(Context activity) {
		if (_request_pending) return;
		HistoryManager.getInstance().historyIndex--;
		_reloading = true;
		ScreenManager.getInstance().goForward(activity);
	}
	
	
	/**
	 * Saves the request in the static fields, swaps in the main menu when the index needs loading,
	 * then confirms leaving if the activity asks for it.
	 */
	private void gotoScreenInternal(final Context activity, final ContextData newContextData) {
		Logger.write("BwainPOPTest", "Goto screen " + newContextData.screen);
		// A request arriving while another is pending is dropped with no callback.
		if (_request_pending) return;
		_request_pending= true;
		
		_contextData = newContextData;
		ScreenManager.caller = activity;
		_requested_activity = null;
		_targetScreen = newContextData.screen;
		
		Logger.write("Going to screen " + newContextData.screen);
		
		// Cleared on each request, so a parked request replayed by loadSuccess runs once and is
		// not parked again.
		intentionData = null;
		intentionDirection = ScreenManager.DirectionNew;
		// A stale or missing index forces the main menu first; the requested screen is remembered and opened afterwards
		if (!ContentManager.getInstance().isIndexFresh() && ContentManager.getInstance().indexLoaded || 
			!ContentManager.getInstance().indexLoaded) {
			
			Logger.write("Reloading main menu");
			
			ContentManager.getInstance().invalidIndex = true;
			// The requested screen is only parked when the index was never loaded; if it is loaded
			// but stale, the request is replaced by the main menu and not replayed.
			if (!ContentManager.getInstance().indexLoaded) {
				if (!_contextData.screen.equalsIgnoreCase("main_menu")) {
					intentionDirection = stackDirection;
					intentionData = _contextData;
				}
			}
			_contextData = new ContextData("main_menu");
			stackDirection = ScreenManager.DirectionNew;
		}
		
		if (activity instanceof EvveNixActivity) {
			final EvveNixActivity evveNixActivity = (EvveNixActivity) activity;
			
			// An activity that will not let the user leave gets a yes/no dialog, and this method
			// returns with the request still pending until it is answered.
			if (!evveNixActivity.canLeave() && !Global.getInstance().AUTOTEST) {
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int which) {
				    	switch (which) {
				    	case DialogInterface.BUTTON_POSITIVE:
					    	evveNixActivity.showLoadingScreen(true);
					    	evveNixActivity.saveScreenState();
					    	// Yes continues the request after showing the loading screen and
					    	// saving the screen's state.
					    	gotoScreenInternalFinal();
				    		return;
				    	case DialogInterface.BUTTON_NEGATIVE:
				        	evveNixActivity.blockEvents = false;
				    		evveNixActivity.cancelLeave();
				    		// No releases the pending flag so later requests can run, and hands
				    		// control back to the activity.
				    		_request_pending = false;
				    		return;
				        }
				    }
				};
				
				DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						Logger.write("onCancel");
			        	evveNixActivity.blockEvents = false;
			    		evveNixActivity.cancelLeave();
			    		_request_pending = false;
					}
				};
				
				AlertDialog.Builder builder = new AlertDialog.Builder(evveNixActivity, R.style.MyAlertDialogTheme);
				// blockEvents stays true while the dialog is up; No and cancel set it false again,
				// Yes leaves it set.
				evveNixActivity.blockEvents = true;
				evveNixActivity.tryingLeave();
				builder.setMessage(evveNixActivity.leaveDescription())
					.setIcon(Global.getLanguageDrawable("icon"))
			       .setPositiveButton(Global.getStr ("confirm_dialog_yes"), listener)
			       .setTitle(evveNixActivity.leaveTitle())
			       .setNegativeButton(Global.getStr ("confirm_dialog_no"), listener)
					.setOnCancelListener(cancelListener);
				AlertDialog dialog = builder.create();
				// The dialog is shown without dimming the screen behind it.
				dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			    dialog.show();
				
				return;
			} else {
				// Without a dialog the activity goes straight to its loading screen and saves its
				// state.
				evveNixActivity.blockEvents = true;
				evveNixActivity.showLoadingScreen(true);
		    	evveNixActivity.saveScreenState();
			}
		}
		gotoScreenInternalFinal();
	}
	
	/**
	 * Runs the request: picks the activity to start and begins the matching content load, or
	 * finishes at once when no load is needed.
	 */
	private void gotoScreenInternalFinal() {
		Logger.write("Starting gotoScreenInternalFinal");
		// State is saved before any load so loadFailed can restore it with reloadState.
		ContentManager.getInstance().saveState();

		// With no network the request fails at once, before any timeout is armed.
		if (!Global.haveNetworkConnection()) {
			loadFailed(Global.getStr("server_error_message"));
			return;
		}
		// Removing first keeps a single pending timeout per request.
		timeoutHandler.removeCallbacks(timeoutRunnable);
		timeoutHandler.postDelayed(timeoutRunnable, TIMEOUT_INTERVAL);

		
		// The main menu reloads the index; its result arrives later and this method returns.
		if (_contextData.screen == "main_menu") {
			ContentManager.getInstance().content.setCurrentTopicToFeatured();
			_requested_activity = "com.evvenix.brainpopjuniorandroid.MainMenuActivity";
			ContentManager.getInstance().loadIndexPlist();
			return;
		}
		// These screens only pick an activity and need no load, so control falls through to
		// loadSuccess at the end; "featured_movie" also falls through after selecting the featured
		// topic.
		if (_contextData.screen == "browse_movies") {
			_requested_activity = "com.evvenix.brainpopjuniorandroid.BrowseMoviesActivity";
		}
		if (_contextData.screen == "see_your_scores") {
			_requested_activity = "com.evvenix.brainpopjuniorandroid.SeeYourScoresActivity";
		}
		if (_contextData.screen == "more_evvenix") {
			_requested_activity = "com.evvenix.brainpopjuniorandroid.MoreEvveNixActivity";
		}
		if (_contextData.screen == "upgrade") {
			_requested_activity = "com.evvenix.brainpopjuniorandroid.UpgradeActivity";
		}
		if (_contextData.screen == "about_us_movie") {
			_requested_activity = "com.evvenix.brainpopjuniorandroid.PlayTheMovieActivity";
		}
		
		// The screens from here on start an asynchronous load and return; each cast requires the
		// request to carry the matching ContextData subclass.
		if (_contextData.screen == "free_movies") {
			_requested_activity = "com.evvenix.brainpopjuniorandroid.FreeMoviesActivity";
			ContentManager.getInstance().loadFreeMovies();
			return;
		}
		if (_contextData.screen == "browse_units") {
			_requested_activity = "com.evvenix.brainpopjuniorandroid.BrowseUnitsActivity";
			ContextDataItem contextData = (ContextDataItem) _contextData;
			ContentManager.getInstance().content.setCurrentSubject(contextData.item.subjectIndex);
			ContentManager.getInstance().loadCurrentSubjectUnitsPlist();
			return;
		}
		if (_contextData.screen == "browse_topics") {
			_requested_activity = "com.evvenix.brainpopjuniorandroid.BrowseTopicsActivity";
			ContextDataItem contextData = (ContextDataItem) _contextData;
			ContentManager.getInstance().content.setCurrentUnit(contextData.item);
			ContentManager.getInstance().content.setCurrentSubject(contextData.subject);
			ContentManager.getInstance().loadCurrentUnitTopicsPlist();
			return;
		}
		if (_contextData.screen == "search") {
			_requested_activity = "com.evvenix.brainpopjuniorandroid.SearchTopicsActivity";
			ContextDataSearch contextData = (ContextDataSearch) _contextData;
			ContentManager.getInstance().loadSearchTerms(contextData.searchKeyword);
			return;
		}
		if (_contextData.screen == "featured_movie") {
			_requested_activity = "com.evvenix.brainpopjuniorandroid.PlayTheMovieActivity";
			ContentManager.getInstance().content.setCurrentTopicToFeatured();
		}
		if (_contextData.screen == "related_movies") {
			_requested_activity = "com.evvenix.brainpopjuniorandroid.RelatedMoviesActivity";
			ContextDataItem contextData = (ContextDataItem) _contextData;
			ContentManager.getInstance().loadTopicFromData(contextData);
			return;
		}
		if (_contextData.screen == "moviepreview") {
			_requested_activity = "com.evvenix.brainpopjuniorandroid.MoviePreviewActivity";
			ContextDataItem contextData = (ContextDataItem) _contextData;
			ContentManager.getInstance().loadTopicFromData(contextData);
			return;
		}
		
		if (_contextData.screen == "endscreen") {
			_requested_activity = "com.evvenix.brainpopjuniorandroid.EndScreenActivity";
			ContextDataItem contextData = (ContextDataItem) _contextData;
			ContentManager.getInstance().loadTopicFromData(contextData);
			return;
		}
		if (_contextData.screen == "bellyup") {
			_requested_activity = "com.evvenix.brainpopjuniorandroid.BellyUpActivity";
			ContextDataItem contextData = (ContextDataItem) _contextData;
			ContentManager.getInstance().loadTopicFromData(contextData);
			return;
		}
		if (_contextData.screen == "features") {
			_requested_activity = "com.evvenix.brainpopjuniorandroid.FeaturesActivity";
			ContextDataItem contextData = (ContextDataItem) _contextData;
			ContentManager.getInstance().loadTopicFromData(contextData);
			return;
		}
		if (_contextData.screen == "play_the_movie") {
			_requested_activity = "com.evvenix.brainpopjuniorandroid.PlayTheMovieActivity";
			ContextDataItem contextData = (ContextDataItem) _contextData;
			ContentManager.getInstance().loadTopicFromData(contextData);
			return;
		}
		if ((_contextData.screen == "easyquiz") || (_contextData.screen == "hardquiz")) {
			_requested_activity = "com.evvenix.brainpopjuniorandroid.TakeTheQuizActivity";
			ContextDataItem contextData = (ContextDataItem) _contextData;
			ContentManager.getInstance().loadTopicFromData(contextData);
			return;
		}
		
		// Reached by screens that need no load; an unlisted name leaves _requested_activity null,
		// so loadSuccess only clears the pending flag.
		loadSuccess();
	}
	
	public void loadFailed() {
		loadFailed(Global.getStr("could_not_load_screen_message"));
	}
	
	/**
	 * Cancels the load, restores the state saved before it and purges it, then ends the request.
	 */
	public void loadFailed(String message) {
		timeoutHandler.removeCallbacks(timeoutRunnable);
		ContentManager.getInstance().cancel();
		ContentManager.getInstance().reloadState();
		ContentManager.getInstance().purgeState();
		_request_pending = false;
		// Copied before clearing because the history correction below depends on whether this
		// request was a reload.
		boolean reloading = _reloading;
		_reloading = false;
		
		// The error is shown when a EvveNixActivity asked for any screen but the main menu, or
		// when the main menu itself asked for the main menu. Otherwise a failed main-menu load
		// still opens the main menu.
		boolean showError = ((caller instanceof EvveNixActivity) && !_contextData.screen.equals("main_menu")) || 
				(_contextData.screen.equals("main_menu") && (caller instanceof MainMenuActivity));
		if (showError) {
			EvveNixActivity popup = (EvveNixActivity)caller;
			popup.showLoadingScreen(false);
			popup.showErrorOnUi(Global.getStr("could_not_load_screen_title"), message);
			popup.doTest();

			// A screen reloading itself, or the main menu reloading itself, stepped the history;
			// this moves it forward again.
			if ((_contextData.screen.equals("main_menu") && (caller instanceof MainMenuActivity)) || reloading) {
				HistoryManager.getInstance().goForward();
			}
			return;
		} else {
			Logger.write("BwainPOP", "ScreenManager.loadFailed: " + message);

			// A failed main-menu load that shows no error still opens the main menu and updates
			// the history as a success would.
			if (_contextData.screen.equals("main_menu")) {
				Context activity = ScreenManager.caller;
				if (activity != null) {
					Intent intent;
					intent = new Intent(activity, MainMenuActivity.class);

					Logger.write("BwainPOP", "Starting Main Menu (with error)");
					
					switch (stackDirection) {
					case ScreenManager.DirectionBackward:
						HistoryManager.getInstance().goBack();
						break;
					case ScreenManager.DirectionBackwardTwice:
						HistoryManager.getInstance().goBack();
						HistoryManager.getInstance().goBack();
						break;
					case ScreenManager.DirectionForward:
						HistoryManager.getInstance().goForward();
						break;
					case ScreenManager.DirectionNew:
						HistoryManager.getInstance().addToHistory(_contextData);
						break;
					}

					startingNewScreen = true;
					// NEW_TASK is set because the caller is held as a plain Context.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					ScreenManager.caller.startActivity(intent);
				}
			}

		}
		// The error branch returns before this line, so there the caller stays set.
		ScreenManager.caller = null;
	}
	
	/**
	 * Ends a request: checks topic access, stops the timeout, applies stackDirection to the
	 * history and starts the requested activity.
	 */
	public void loadSuccess() {
		// Movie and quiz screens are refused when the current topic is blocked; loadFailed then
		// stops the timeout and restores state.
		if ((_contextData.screen == "play_the_movie") || (_contextData.screen == "take_the_quiz") ||
				(_contextData.screen == "easyquiz") || (_contextData.screen == "hardquiz") ||
				(_contextData.screen == "features") || (_contextData.screen == "featured_movie")) {
			int itemID = ContentManager.getInstance().content.currentTopic.topicID;
			if ( ProfileManager.getInstance().isTopicBlocked(itemID)) {
				loadFailed("We're sorry you don't have access to this movie. Please talk to your EvveNix admin for more information.");
				return;
			}
		}
		timeoutHandler.removeCallbacks(timeoutRunnable);
		_reloading = false;
		
		ContentManager.getInstance().purgeState();
		Logger.write("BwainPOPTest", "Successfully loaded screen " + _contextData.screen);
		
		Logger.write("BwainPOP", "ScreenManager.loadSuccess!");
		// Does nothing more when no request is pending, for example after a timeout already failed
		// it.
		if (_request_pending) {
			_request_pending = false;
			if (_requested_activity != null) {
				Intent intent = null;
				Class<?> requestedActivity = null;
				try {
					requestedActivity = Class.forName(_requested_activity);
					intent = new Intent(caller, requestedActivity);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
				Logger.write("BwainPOP", "Starting " + _requested_activity);
				switch (stackDirection) {
				case DirectionBackward:
					HistoryManager.getInstance().goBack();
					break;
				case DirectionBackwardTwice:
					HistoryManager.getInstance().goBack();
					HistoryManager.getInstance().goBack();
					break;
				case DirectionForward:
					HistoryManager.getInstance().goForward();
					break;
				case DirectionNew:
					// After a main-menu load that parked a request, that request is replayed with
					// its saved direction; the main menu is neither added to history nor started.
					// The pending flag was cleared above, so gotoScreenInternal accepts it.
					if (intentionData != null) {
						stackDirection = intentionDirection;
						gotoScreenInternal(caller, intentionData);
						return;
					} else {
						HistoryManager.getInstance().addToHistory(_contextData);
					}
					break;
				}
				
				startingNewScreen = true;
				caller.startActivity(intent);
			}
		}
		ScreenManager.caller = null;
	}
	
	/**
	 * Clears the last stopped activity, finishes this one and starts the splash screen.
	 */
	public void resetApp (Activity activity) {
		Global.lastStopped = null;
		Intent intent = new Intent(activity, SplashActivity.class);
		
        activity.finish();
        activity.startActivity(intent);
	}
	
	private final Handler killAppHandler = new Handler();
	
    /**
     * Held weakly so a waiting kill timer does not keep the activity alive.
     */
    private WeakReference<Activity> stoppedActivity;
	
	/**
	 * Skipped during a purchase; otherwise killAppRunnable runs after Global.killAppTimeInterval
	 * unless stopKillAppTimer removes it first.
	 */
	public void startKillAppTimer (Activity activity) {
		if (PurchaseManager.getInstance().isPurchasing) return;
		
		stoppedActivity = new WeakReference<Activity>(activity);
		Logger.write("Starting countdown for killing app");
		killAppHandler.postDelayed(killAppRunnable, Global.killAppTimeInterval);
	}
	 
	/**
	 * Finishes the last stopped activity and this one, marks the app as restarting and starts the
	 * splash screen.
	 */
	public void restartTheApp (Activity activity) {
		if (Global.lastStopped != null) {
			Global.lastStopped.finish();
		}
		
		activity.finish();
		Intent intent = new Intent(activity, SplashActivity.class);
		
		Global.lastStopped = null;
		Global.isRestarting = true;
		
		activity.startActivity(intent);
	}
	
	/**
	 * Posting with zero delay runs the kill on a later pass of the handler's looper rather than
	 * inside this call.
	 */
	public void killTheApp (Activity activity) {
		stoppedActivity = new WeakReference<Activity>(activity);
		killAppHandler.postDelayed(killAppRunnable, 0);
	}
	
	/**
	 * Drops the activity reference and any posted kill, whether it came from startKillAppTimer or
	 * killTheApp.
	 */
	public void stopKillAppTimer () {
		stoppedActivity = null;
		killAppHandler.removeCallbacks(killAppRunnable);
	}
	
	/**
	 * Finishes the stopped activity if it is still reachable, marks the app as not started, then
	 * ends this process; System.exit runs only if killProcess returns.
	 */
	private final Runnable killAppRunnable = new Runnable() {
		@Override
		public void run() {
			Logger.write("Trying to kill app...");
			if (stoppedActivity != null && stoppedActivity.get() != null) 
				stoppedActivity.get().finish();
			
			Global.isStarted = false; 

			Logger.write("Calling System.exit(0)...");
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);
		}
	};
}
