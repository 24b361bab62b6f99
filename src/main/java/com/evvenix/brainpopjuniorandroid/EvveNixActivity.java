/*
 * Abstract base for each screen activity. It builds the shared base layout in onCreate, sizes the
 * content area, adds the background and logo, and can show an update prompt driven by saved
 * preferences. It receives login, logout and purchase callbacks through LoadCallback, and starts
 * purchases only after an age gate. showLoadingScreen sets blockEvents, which swallows touches and
 * back presses while work is pending. Lifecycle methods share state across screens: onPause
 * finishes a screen that is being replaced and sets _activityHasBeenKilled, which makes onStop
 * release its views and bitmaps. A random auto-test driver loops through testStep, testNavButton
 * and delay.
 */
package com.evvenix.brainpopjuniorandroid;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.util.StateSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.BitmapAjaxCallback;
import com.evvenix.brainpopjuniorandroid.agegate.AgeGateDialog;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.CrashManagerListener;

//
// Creates the top level layout and navigation buttons
//
//

public abstract class EvveNixActivity extends BPActivity implements LoadCallback
{
	// coordinates for buttons and logo
	public CGRect VIEWRECT_COMMON_LOGO = new CGRect(4,4,145,164);
	/**
	 * Each slot is 145 wide with a 4 gap, so x steps by 149: 4 for the logo, then 153, 302 and 451
	 * for the buttons; all share y 4 and height 164.
	 */
	public CGRect VIEWRECT_COMMON_BUTTON1 = new CGRect(153,4,145,164);
	public CGRect VIEWRECT_COMMON_BUTTON2 = new CGRect(302,4,145,164);
	public CGRect VIEWRECT_COMMON_BUTTON3 = new CGRect(451,4,145,164);
	
	ViewStub contentStub;
	/**
	 * Built once in onCreate; error() swaps in the current title and message before each show, so
	 * no new dialog is needed per error.
	 */
	private AlertDialog error_dialog;
	/**
	 * Written by showErrorOnUi and read later on the UI thread by error(); if two errors are
	 * posted before the handler runs, both shows use the second pair.
	 */
	private String error_message;
	private String error_title;
	private AlertDialog login_dialog;
	/**
	 * While true, dispatchTouchEvent eats every touch, onBackPressed returns at once and testStep
	 * waits before retrying; only showLoadingScreen changes it.
	 */
	public boolean blockEvents = false;
	public boolean purchasesChecked = false;
	/**
	 * Posted through runOnUiThread by hideLoadingScreenOnUi, because purchase callbacks may arrive
	 * off the UI thread and views may only be touched on it.
	 */
	private final Runnable hideLoading = new Runnable() {
	    @Override
	    public void run() {
	    	showLoadingScreen(false);
	    }
	};
	/**
	 * Does not call error() itself; it sends message 0 to handler, which runs error() on the
	 * thread the handler is bound to.
	 */
	private final Runnable showError = new Runnable() {
	    @Override
	    public void run() {
	    	handler.sendMessage(android.os.Message.obtain(handler, 0));
	    }
	};
	/**
	 * Created with no Looper argument while the activity is being constructed, so it is bound to
	 * that thread's Looper; handleMessage reacts only to what == 0.
	 */
	private final Handler handler = new Handler() {
	    @Override
	    public void handleMessage(android.os.Message message) {
	    	if (message.what == 0) {
	    		error(error_title, error_message);
	    	} 
	    }
	};
	/**
	 * The success flag is ignored: the overlay is always hidden.
	 */
	public void hideLoadingScreenOnUi(boolean success)
	{
		runOnUiThread(hideLoading);
	}
	
	/**
	 * True while a login or logout started by the user is in flight; success() uses it to choose
	 * between a toast plus reload and the quieter re-login path. Both callbacks clear it.
	 */
	private boolean _doingButtonLogin = false;
	/**
	 * Lets onResume skip the re-login check on the first resume that follows onCreate and run it
	 * only when the screen comes back later.
	 */
	private boolean _didAlreadyResumeOnce = false;
	
	// called when a login or logout request succeeded
	@Override 
	public void success(String callTag)
	{
		Logger.write("BwainPOPLoginLogout","Success: " + callTag);
		showLoadingScreen(false);

		// A user-started request reloads the whole screen so content that depends on login is
		// redrawn. On the preview screen moviePreview is set, so onResume of the reloaded screen
		// uses the fade transition and then clears the flag.
		if (_doingButtonLogin) {
			if (this instanceof MoviePreviewActivity) {
				ScreenManager.getInstance().moviePreview = true;
			}
			String alertMessage = null;
			// Tags are matched exactly here; any other tag leaves the message null.
			if (callTag.equals("Login")) {
				alertMessage = Global.getStr("login_successful_message");
			}
			if (callTag.equals("Logout")) {
				alertMessage = Global.getStr("logout_successful_message");
			}
			Toast.makeText(this, alertMessage, Toast.LENGTH_LONG).show();
			ScreenManager.getInstance().reloadSelf(this);
		} else {
			// a non-button-initiated login request was successful
			removeBlock();
			Toast.makeText(this, Global.getStr("login_successful_again_message"), Toast.LENGTH_LONG).show();
		}
		
		_doingButtonLogin = false;
	}
	
	// show message
	@Override 
	public void failure(String callTag)
	{
		// Cleared first so a later success from a remember-login request is not treated as a
		// button login.
		_doingButtonLogin = false;
		Logger.write("BwainPOPLoginLogout","Failure: " + callTag);
		showLoadingScreen(false);
		// Tags are compared ignoring case. "RememberLogin" comes from the re-login in onResume,
		// and any unknown tag gets the generic could-not-connect text.
		if (callTag.equalsIgnoreCase("Logout")) {
			showErrorOnUi(Global.getStr("logout_error_dialog_title"), 
						  Global.getStr("logout_error_dialog_unknown_reason_message"));
		} else if (callTag.equalsIgnoreCase("Login")) {
			String loginErrorMessage;
			// The message held by the profile manager is preferred; the generic unknown-error text
			// is used only when it is null.
			if (ProfileManager.getInstance().message != null) {
				loginErrorMessage = ProfileManager.getInstance().message;
			} else {
				loginErrorMessage = Global.getStr("error_unknown_message");
			}
			showErrorOnUi(Global.getStr("login_error_dialog_title"), 
						  loginErrorMessage);
		} else if (callTag.equalsIgnoreCase("RememberLogin")) {
			// non-button-request haven't been able to log back in
			String loginErrorMessage;
			if (ProfileManager.getInstance().message != null) {
				loginErrorMessage = ProfileManager.getInstance().message;
			} else {
				loginErrorMessage = Global.getStr("error_unknown_message");
			}
			showErrorOnUi(Global.getStr("login_error_dialog_title"), 
					  Global.getStr("error_could_not_log_back_in") + loginErrorMessage);
		} else {
			showErrorOnUi(Global.getStr("login_error_dialog_title"), 
						  Global.getStr("error_could_not_connect_try_again_message"));			  
		} 
	}
	
	@Override
	public void showErrorOnUi(String title, String message)
	{
		// Both fields must be set before the runnable is posted, because error() reads them only
		// when the handler message is handled.
		this.error_title = title;
		this.error_message = message;
		runOnUiThread(showError);
        
	}
	
	public void logout() {
		// Marks the request as user-started so success() shows the logout toast and reloads the
		// screen.
		showLoadingScreen(true);
		_doingButtonLogin = true;
		ProfileManager.getInstance().logout(this);
	}
	
	// shows the login dialog with username and password fields
	public void login() {
		// Builds the dialog in code as a vertical stack: top spacer, username row, 10-high spacer,
		// password row, bottom spacer. In each row the label has weight 5, the field weight 10 and
		// a fixed 30-scaled pad sits at the right, so the label gets one third of the remaining
		// width and the field two thirds.
		AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.MyAlertDialogTheme);
		Logger.write("Doing login");
		LinearLayout dialogLayout = new LinearLayout(this);
		dialogLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		dialogLayout.setOrientation(LinearLayout.VERTICAL);
		
		LinearLayout usernameRow = new LinearLayout(this);
		// Zero height with weight 10 for both rows makes them split the free vertical space
		// equally.
		usernameRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 10f));
		usernameRow.setOrientation(LinearLayout.HORIZONTAL);
		TextView usernameLabel = new TextView(this);
		usernameLabel.setTextColor(getResources().getColor(R.color.black));
		usernameLabel.setText(Global.getStr("login_dialog_username_label") + ":");
		final EditText usernameField = new EditText(this);
		usernameField.getBackground().mutate().setColorFilter(getResources().getColor(R.color.light), PorterDuff.Mode.SRC_ATOP);
		usernameField.setSingleLine(true);
		LinearLayout.LayoutParams usernameLabelParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 5f);
		usernameLabelParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
		usernameLabelParams.topMargin = Global.getPx(12);
		usernameLabelParams.leftMargin = Global.getPx(30);
		// The negative right margin pulls the field 60 scaled units back into the label's share,
		// so the field starts before the label's third ends.
		usernameLabelParams.rightMargin = Global.getPx(-60);
		usernameLabel.setLayoutParams(usernameLabelParams);
		usernameField.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 10f));
		// The visible-password variation with no suggestions keeps the keyboard from offering
		// completions for the username while the text stays readable.
		usernameField.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		LinearLayout usernameRightPadding = new LinearLayout(this);
		usernameRightPadding.setLayoutParams(new LinearLayout.LayoutParams(Global.getPx(30), LinearLayout.LayoutParams.MATCH_PARENT, 0f));
		usernameRow.addView(usernameLabel);
		usernameRow.addView(usernameField);
		usernameRow.addView(usernameRightPadding);
		
		LinearLayout passwordRow = new LinearLayout(this);
		passwordRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 10f));
		passwordRow.setOrientation(LinearLayout.HORIZONTAL);
		TextView passwordLabel = new TextView(this);
		passwordLabel.setText(Global.getStr("login_dialog_password_label") + ":");
		passwordLabel.setTextColor(getResources().getColor(R.color.black));
		final EditText passwordField = new EditText(this);
		passwordField.getBackground().mutate().setColorFilter(getResources().getColor(R.color.light), PorterDuff.Mode.SRC_ATOP);
		passwordField.setSingleLine(true);
		// Masking comes from this transformation method; the input type below only affects the
		// keyboard.
		passwordField.setTransformationMethod(new PasswordTransformationMethod());
		LinearLayout.LayoutParams passwordLabelParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 5f);
		passwordLabelParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
		passwordLabelParams.topMargin = Global.getPx(12);
		passwordLabelParams.leftMargin = Global.getPx(30);
		passwordLabelParams.rightMargin = Global.getPx(-60);
		passwordLabel.setLayoutParams(passwordLabelParams);
		passwordField.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 10f));
		passwordField.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		LinearLayout passwordRightPadding = new LinearLayout(this);
		passwordRightPadding.setLayoutParams(new LinearLayout.LayoutParams(Global.getPx(30), LinearLayout.LayoutParams.MATCH_PARENT, 0f));
		passwordRow.addView(passwordLabel);
		passwordRow.addView(passwordField);
		passwordRow.addView(passwordRightPadding);
		
		LinearLayout rowSpacer = new LinearLayout(this);
		rowSpacer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 10, 0f));
		LinearLayout bottomSpacer = new LinearLayout(this);
		bottomSpacer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 10, 0f));
		LinearLayout topSpacer = new LinearLayout(this);
		topSpacer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Global.getPx(30), 0f));
		dialogLayout.addView(topSpacer);
		dialogLayout.addView(usernameRow);
		dialogLayout.addView(rowSpacer);
		dialogLayout.addView(passwordRow);
		dialogLayout.addView(bottomSpacer);
		
		builder.setView(dialogLayout);
		builder.setTitle(Global.getStr("login_dialog_title"));
		builder.setIcon(R.drawable.android_icon);
		// AlertDialog dismisses itself after a button click, so the handler only plays the click
		// and starts the request with the typed values.
		builder.setPositiveButton(Global.getStr("login_dialog_login_button_title"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Global.getInstance().playClick();
				login(usernameField.getText().toString(), passwordField.getText().toString());
			}
		});
		// The empty listener still gets the default dismissal.
		builder.setNegativeButton(Global.getStr("login_dialog_close_button_title"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		// Shows a Go key on the keyboard; the editor-action listener below handles it.
		passwordField.setImeOptions(EditorInfo.IME_ACTION_GO);
		((InputMethodManager) EvveNixApp.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(passwordField, InputMethodManager.SHOW_IMPLICIT);
		passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
				// The listener acts only when a key event is present and is a key-down. With no
				// event it does nothing. It has to dismiss the dialog itself because no dialog
				// button was used, and it returns false so default handling still runs.
				if (event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
					login_dialog.dismiss();
					Global.getInstance().playClick();
					login(usernameField.getText().toString(), passwordField.getText().toString());
				}
				return false;
			}
		});
		// The editor listener reads login_dialog, so it must be assigned before the dialog is
		// shown.
		login_dialog = builder.create();
		login_dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		login_dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		// prefill the last username and go straight to the password
		String username = ProfileManager.getInstance().getUsername();
		// When a username is stored the field is prefilled and focus goes to the password;
		// otherwise focus starts on the username.
		if (username != null) {
			usernameField.setText(username);
			passwordField.requestFocus();
		} else {
			usernameField.requestFocus();
		}
		// getButton only returns the buttons once the dialog is showing, so the recolouring is
		// done here. This callback also replaces the 700 by 300 window size set before show with a
		// getPx(500) width and a wrap-content height.
		login_dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialogInterface) {
				AlertDialog dialog = (AlertDialog) dialogInterface;
				dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.brown));
				dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.brown));
				dialog.getWindow().setLayout(Global.getPx(500), LinearLayout.LayoutParams.WRAP_CONTENT);
			}
		});
		login_dialog.getWindow().setLayout(700, 300);
		login_dialog.show();
	}
	
	/**
	 * Marks the request as user-started and shows the overlay. If the profile manager returns
	 * false, the overlay is hidden again at once; otherwise success or failure hides it.
	 */
	public void login(String username, String password) {
		_doingButtonLogin = true;
		showLoadingScreen(true);
		if (!ProfileManager.getInstance().login(username, password, this)) {
			showLoadingScreen(false);
		}
	}
	
	@Override
	public void updatedPrice()
	{
		
	}
	@Override
	public void purchasedFull()
	{
		// Purchase callbacks may come off the UI thread, so both hiding the overlay and going back
		// use the on-UI variants.
		hideLoadingScreenOnUi(false); // invoke on UI Thread
		ScreenManager.getInstance().goBackOnUi(this);
	}
	@Override
	public void purchasedExplorer()
	{
		hideLoadingScreenOnUi(false); // invoke on UI Thread
		UpgradeManager.getInstance().justPurchasedExplorer = true;
		// Having Explorer without Full, when the purchase did not start from the related screen,
		// opens the related movies for the featured topic and sets shouldRemovePrevious. Any other
		// combination just goes back. onCreate resets shouldRemovePrevious to false on every new
		// screen.
		if (!UpgradeManager.getInstance().hasFull && 
			UpgradeManager.getInstance().hasExplorer && 
		    !UpgradeManager.getInstance().fromRelated) {
			UpgradeManager.getInstance().shouldRemovePrevious = true;
			Content.Topic featuredTopic = ContentManager.getInstance().content.featuredTopic;
			ContextDataItem cdi = new ContextDataItem("related_movies", new Item(featuredTopic.title,featuredTopic.iconUrl,featuredTopic.dataUrl), true, false);
			ScreenManager.getInstance().gotoScreenOnUi(this, cdi);
		} else {
			ScreenManager.getInstance().goBackOnUi(this);
		}
	}
	@Override
	public void purchaseCancelled()
	{
		hideLoadingScreenOnUi(false);
	}
	
	/**
	 * Three cases: the play screen gets nothing, the main menu gets a plain image at the logo
	 * rect, and every other screen gets a button whose action is "main_menu".
	 */
	public void setLogo() {
		if (this instanceof PlayTheMovieActivity) {
			// no logo in PlayTheMovieActivity
		} else if (this instanceof MainMenuActivity) {
			EvveNixApp.UI().addImageView(VIEWRECT_COMMON_LOGO,"android_bpjr_button_home",false);			
		} else {
			EvveNixApp.UI().addButton(VIEWRECT_COMMON_LOGO,"android_bpjr_button","main_menu",false);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Only the scores screen reports a menu; every other screen returns false, so no menu is
		// shown there.
		if (this instanceof SeeYourScoresActivity) {
			getMenuInflater();
		    return true;
		}
		
	    return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Logger.write(item.getItemId() + " item id");
	    // Handle item selection
		if (item.getItemId() == R.id.menu_reset_highscores) {
			HighScoreManager.getInstance().reset();
			ScreenManager.getInstance().reloadSelf(this);
			return true;
		}
	    return true;
	}
	
	// puts the appropriate button for the given nav button name to the UI
	public void addEvveNixButton(CGRect frame, String name) {
		// Maps a nav action name to the suffix of its image key. The names are distinct, so at
		// most one branch matches; "play_the_movie" and "featured_movie" share the "playmovie"
		// image. An unknown name leaves buttonType null, which the concatenation turns into the
		// text "null". The original name is still passed as the button's action.
		String buttonType = null;
		if (name.equalsIgnoreCase("back"))
			buttonType = "back";
		if (name.equalsIgnoreCase("play_the_movie"))
			buttonType = "playmovie";
		if (name.equalsIgnoreCase("featured_movie"))
			buttonType = "playmovie";
		if (name.equalsIgnoreCase("more_evvenix"))
			buttonType = "more";
		if (name.equalsIgnoreCase("more_evvenix2"))
			buttonType = "more2";
		if (name.equalsIgnoreCase("see_your_scores"))
			buttonType = "scores";
		if (name.equalsIgnoreCase("features"))
			buttonType = "features";
		if (name.equalsIgnoreCase("related_movies"))
			buttonType = "relatedtopics";
		if (name.equalsIgnoreCase("browse_movies"))
			buttonType = "allmovies";
		if (name.equalsIgnoreCase("search"))
			buttonType = "search";
		if (name.equalsIgnoreCase("free_movies"))
			buttonType = "freemovies";
		if (name.equalsIgnoreCase("restore"))
			buttonType = "restore";
		if (name.equalsIgnoreCase("faq"))
			buttonType = "faq";
		EvveNixApp.UI().addButton(frame,"android_button_" + buttonType,name,false);
	}
	
	// in app store - upgrade screen purchase
	public void purchaseExplorer() {
		// The purchase starts only if the age gate calls success; the other two purchase methods
		// follow the same pattern.
		ageGate(new AgeGateDialog.AgeGateSuccessHandler() {
			@Override
			public void success() {
				doPurchaseExplorer();
			}
		});
	}
	
	public void doPurchaseExplorer() {
		// The overlay goes up before the request, and a purchase callback hides it through
		// hideLoadingScreenOnUi. The product id string is passed through unchanged.
		showLoadingScreen(true);
		if (purchaseManager != null)
		{
			purchaseManager.purchaseProduct("evvenix_jr_explorer_2.99",this);
		}
	}
	
	public void purchaseFull() {
		ageGate(new AgeGateDialog.AgeGateSuccessHandler() {
			@Override
			public void success() {
				doPurchaseFull();
			}
		});
	}
	
	public void doPurchaseFull() {
		showLoadingScreen(true);
				
		if (purchaseManager != null)
		{
			purchaseManager.purchaseProduct("evvenix_jr_full_access_6.99",this);
		}
	
	}
	
	// in app store - yearly full access purchase
	public void purchaseFullYear() {
		ageGate(new AgeGateDialog.AgeGateSuccessHandler() {
			@Override
			public void success() {
				doPurchaseFullYear();
			}
		});
	}
	
	public void doPurchaseFullYear() {
		showLoadingScreen(true);
		if (purchaseManager != null)
		{
			purchaseManager.purchaseProduct("evvenix_jr_full_access_yearly",this);
		}
	
	}
	
	public void ageGate(AgeGateDialog.AgeGateSuccessHandler successHandler) {
	
		// The gate is added as a child of the top-level RelativeLayout, so it needs setContentView
		// from onCreate to have run, and it draws over the existing content.
		AgeGateDialog ageGateDialog = new AgeGateDialog(this, successHandler);
		
        RelativeLayout baseLayout = (RelativeLayout) findViewById(R.id.baselayout_top_level);
        baseLayout.addView(ageGateDialog);
	}
	
	/**
	 * Starts or stops the spinner animation and shows or hides it, then brings the holder and
	 * spinner to the front so they cover views added after them. blockEvents is set last, so
	 * touches are blocked exactly while the spinner shows. The holder's own visibility is never
	 * changed here.
	 */
	public void showLoadingScreen(boolean shouldBlock) {
		final ImageView loadingIndicator = (ImageView)findViewById(R.id.loadingIndicator);
		LinearLayout background = (LinearLayout)findViewById(R.id.loading_screen_holder);
		Logger.write("showLoadingScreen(" + shouldBlock + ") in " + this);
		if (shouldBlock) {
			Global.setupLoadingView(loadingIndicator);
		} else {
			loadingIndicator.clearAnimation();
		}
		loadingIndicator.setVisibility(shouldBlock?View.VISIBLE:View.INVISIBLE);
		background.bringToFront();
		loadingIndicator.bringToFront();
		blockEvents = shouldBlock;
   }
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent touchEvent) {
	    // Returning true marks the touch as consumed before any child view sees it.
	    if (blockEvents)
	        return true;
	    else
	        return super.dispatchTouchEvent(touchEvent);
	}
	
	
	/**
	 * With no current topic (after a failed first load) nothing is featured. The first matching
	 * instanceof wins. Only play,
	 * quiz and related get the "F" suffix, e.g. a featured topic in PlayTheMovieActivity gives
	 * "playF", logged as "jr_view_playF".
	 */
	public String getScreenName() {
		Content.Topic topic = ContentManager.getInstance().content.currentTopic;
		boolean shouldAppendF = topic != null && topic.isFeatured;
		String suffix = "";
		if (shouldAppendF)
			suffix = "F";
		
		if (this instanceof MainMenuActivity) 
			return "mainmenu";
		if (this instanceof EndScreenActivity) 
			return "endscreen";
		if (this instanceof SearchTopicsActivity) 
			return "search";
		if (this instanceof PlayTheMovieActivity) 
			return "play" + suffix;
		if (this instanceof MoviePreviewActivity)
			return "preview";
		if (this instanceof SeeYourScoresActivity)
			return "scores";
		if (this instanceof BellyUpActivity)
			return "bellyup";
		if (this instanceof BrowseMoviesActivity)
			return "subjects";
		if (this instanceof FeaturesActivity)
			return "features";
		if (this instanceof MoreEvveNixActivity)
			return "more";
		if (this instanceof FreeMoviesActivity)
			return "freemovies";
		if (this instanceof BrowseTopicsActivity)
			return "topics";
		if (this instanceof BrowseUnitsActivity)
			return "units";
		if (this instanceof UpgradeActivity)
			return "upgrade";
		if (this instanceof TakeTheQuizActivity)
			return "quiz" + suffix;
		if (this instanceof RelatedMoviesActivity)
			return "related" + suffix;
		
		// Any subclass not listed above is reported as "unknown".
		return "unknown";
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // Runs before the early returns below, so a screen view is logged even when the app is
        // reset.
        FirebaseLogger.getInstance().logScreenView("jr_view_" + getScreenName(), this);
        
        // Every screen opens its own purchase connection; onPause stops it once the activity is
        // finishing.
        purchaseManager = PurchaseManager.getPurchaseManager();
        purchaseManager.startConnection(this);
        UpgradeManager.getInstance().shouldRemovePrevious = false;
		// On a device whose model string matches this one, the fullscreen flag hides the status
		// bar.
		if (Build.MODEL.equalsIgnoreCase("KINDLE FIRE")) {
			// hide the status bar
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
                    WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		}
		
        // When the app was not started properly, the screen hands off to resetApp and returns
        // before any layout or dialog is built.
        if (!Global.isStarted) {
        	ScreenManager.getInstance().resetApp(this);
        	return;
        }
        
        Global.detectScreenSize(this, 0 , 0);
        // Cancels pending image downloads queued by the previous screen so they do not land on the
        // new one.
        BitmapAjaxCallback.cancel();
                
        
        // The kill timer is started in onPause when the app goes to the background; a new screen
        // stops it, as onResume does.
        ScreenManager.getInstance().stopKillAppTimer();
        
        // starting from the top again, so reset app
        if (Global.startingTop) {
        	ScreenManager.getInstance().resetApp(this);
        	return;
        }
        // onPause finishes the activity when this flag is set, so it must be cleared once the new
        // screen exists, or this screen would finish itself on its next pause.
        ScreenManager.getInstance().startingNewScreen = false;
        _activityHasBeenKilled = false;
        Global.lastStopped = null;
        if (Global.MANUAL_GC)
        	System.gc();
        // Preloaded content is handed to this screen here; onStop cancels any left over when the
        // screen is torn down.
        ContentManager.getInstance().assignPreloaded(this);

        
        // error dialog shown by error()
        error_dialog = new AlertDialog.Builder(this,R.style.MyAlertDialogTheme).setMessage(error_message)
       	.setTitle(error_title) 
		.setNeutralButton(Global.getStr("error_dialog_close_button_title"),
				   new DialogInterface.OnClickListener() {
					  public void onClick(DialogInterface dialog,int whichButton) {
							         error_dialog.dismiss();
					         	 }
					 }).create();

		// alive is raised here and lowered in onDestroy, while totalScreens only grows. After
		// three screens are created and two destroyed, alive is 1 and total is 3.
		Logger.write("BwainPOPLife","onCreate: " + this + " alive = " + ++Global.alive + " total = " + ++Global.totalScreens);
		Logger.logMemory();
        
        // EvveNixApp.UI() must target this activity before setLogo and addImageView run, so this
        // order is required.
        setContentView(R.layout.base_layout);	
        EvveNixApp.UI().setActivity(this);
        
        // make space to display loading animation
        RelativeLayout innerContentLayout = (RelativeLayout) findViewById(R.id.inner_content_layout);
        LinearLayout innerSectionLayout = (LinearLayout) findViewById(R.id.inner_section_layout);
        LinearLayout.LayoutParams innerContentParams = ((LinearLayout.LayoutParams)innerContentLayout.getLayoutParams());
        LinearLayout.LayoutParams innerSectionParams = ((LinearLayout.LayoutParams)innerSectionLayout.getLayoutParams());
 
        // Only the play screen is rotated, so its width and height are swapped: a 600 by 986
        // screen gives that screen a content area 986 wide and 600 high.
        int absoluteWidth;
        int absoluteHeight;
        // only Play Movie activity is rotated, so width and height are swapped there
        if (this instanceof PlayTheMovieActivity) {
        	absoluteWidth = Global.get_H(); 
        	absoluteHeight = Global.get_W();
        } else {
        	absoluteWidth = Global.get_W();
        	absoluteHeight = Global.get_H();         	
        	
        }
        innerContentParams.width = absoluteWidth;
        innerContentParams.height = absoluteHeight; 
        // Only the height of the section layout is forced; its width keeps whatever the layout
        // file gives it.
        innerSectionParams.height = absoluteHeight;
        
        innerContentLayout.setLayoutParams(innerContentParams);
        innerSectionLayout.setLayoutParams(innerSectionParams);
        if (this instanceof PlayTheMovieActivity) {
        	// Keeps the content layout from painting over what lies beneath it on the play screen.
        	innerContentLayout.setBackgroundColor(Color.TRANSPARENT);
        }
        
        // set up the spacers above and below the content
        if (DeviceManager.shouldStickToTopForCurrentDevice()) {
			ImageView topSpacer = (ImageView) findViewById(R.id.top_shim);
			ImageView bottomSpacer = (ImageView) findViewById(R.id.bottom_shim);
			 LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) topSpacer.getLayoutParams();
		     layoutParams.weight = 1f; // has to be FLOAT!
		     layoutParams.height = 0;
			 topSpacer.setLayoutParams(layoutParams);
			 layoutParams = (LinearLayout.LayoutParams) bottomSpacer.getLayoutParams();
			 layoutParams.weight = 1f;
			 layoutParams.height = 0;
			 bottomSpacer.setLayoutParams(layoutParams);
			 
		 
        } else {
			ImageView topSpacer = (ImageView) findViewById(R.id.top_shim);
			ImageView bottomSpacer = (ImageView) findViewById(R.id.bottom_shim);
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) topSpacer.getLayoutParams();
			layoutParams.weight = 1f; // has to be FLOAT!
			layoutParams.height = 0;
			topSpacer.setLayoutParams(layoutParams);
			layoutParams = (LinearLayout.LayoutParams) bottomSpacer.getLayoutParams();
			layoutParams.weight = 1f;
			layoutParams.height = 0;
			bottomSpacer.setLayoutParams(layoutParams);
	
		}
		
     	// Screens other than the play screen get a full-size background at 600 by 986 on the
     	// shared layout grid.
     	if (this instanceof PlayTheMovieActivity) {
          	// need to pass through the touch and add rectangular movie as subview
      	} else {
             // the background image
             EvveNixApp.UI().addImageView(new CGRect(0,0,600,986), R.color.background);
         }

		// set up the logo button
		setLogo();
	
	    // Four preference keys drive the update prompt: a Y/N force flag, the version that force
	    // targets, the last target version seen, and how many times this block has run for it.
	    SharedPreferences _sharedPreferences = EvveNixApp.getContext().getSharedPreferences(Global.EvveNixPreferences,Context.MODE_PRIVATE);
	    boolean forceUpgrade = _sharedPreferences.getString("last_upgrade_force", "N").equalsIgnoreCase("Y");
	    int forceUpgradeToVersion = _sharedPreferences.getInt("last_upgrade_force_version", 0);
	    // A stored force is dropped once the installed version reaches its target. For a force to
	    // version 40, installed 40 clears it and installed 39 keeps it.
	    if (forceUpgradeToVersion <= Global.appVersionCode) {
	    	if (forceUpgrade) {
	    		SharedPreferences.Editor edit = _sharedPreferences.edit();
	    		edit.putString("last_upgrade_force", "N");
	    		edit.putInt("last_upgrade_force_version", 0);
	    		edit.commit();
	    		forceUpgrade = false;
	    	}
	    }
	    
	    // The sticky global flag keeps a forced update active for the rest of this run, even on
	    // screens that read a cleared preference.
	    if (forceUpgrade) 
	    	Global.forceUpgrade = true;
		    // only popup the upgrade dialog if the version has changed from before
	    if (Global.shouldUpgrade || forceUpgrade || Global.forceUpgrade) {
			// Cleared so later screens in this run only prompt when an update is forced.
			Global.shouldUpgrade = false;

			if (_sharedPreferences != null) {	    
			    // -1 means no target version was ever stored; in that case the count is taken as
			    // 0.
			    int lastUpgradeVcode = _sharedPreferences.getInt("last_upgrade_version_code", -1);
			    int lastUpgradeVcount = 0;
			    if (lastUpgradeVcode != -1) {
			    	lastUpgradeVcount = _sharedPreferences.getInt("last_upgrade_version_count", 0);
			    }
			    
			    // A newer target version restarts the count. With upgradeCount 3 and an unchanged
			    // target, the prompt shows at counts 0, 1 and 2, then stops at 3.
			    if (lastUpgradeVcode < Global.upgradeToVersion) {
			    	lastUpgradeVcount = 0; //reset count
			    }
			    if (lastUpgradeVcount < Global.upgradeCount || forceUpgrade || Global.forceUpgrade) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.MyAlertDialogTheme);
					builder.setTitle(Global.getStr("update_dialog_title") + " (v " + Global.upgradeToVersionName + ")");
					builder.setMessage(Global.upgradeMessage + " " + Global.getStr("update_dialog_message") );
					builder.setIcon(R.drawable.android_icon);
					// OK opens the update page. With a forced update, both OK and Cancel also kill
					// the app, and setCancelable(false) blocks back and outside taps, so the
					// prompt cannot be dismissed back into the app.
					builder.setPositiveButton(Global.getStr("update_dialog_OK"), new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialog, int which) {
					    	gotoMarket();
					        Logger.write("OK");
					        if (Global.forceUpgrade)
					         	  ScreenManager.getInstance().killTheApp(EvveNixActivity.this);
					    }
					});
					builder.setNegativeButton(Global.getStr("update_dialog_cancel"),new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialog, int which) {
					    	Logger.write("Cancelled");
					        if (Global.forceUpgrade)
					         	  ScreenManager.getInstance().killTheApp(EvveNixActivity.this);					        
					    }
					});
					builder.setCancelable(false);
					builder.show();
				}
	
			    SharedPreferences.Editor editor = _sharedPreferences.edit();
			    if (editor != null) {
			    	// A forced update stores Y with its target version, so the next launch prompts
			    	// again until the installed version reaches that target. Otherwise the stored
			    	// force is cleared only when its target is already met.
			    	if (Global.forceUpgrade) {
				    	editor.putString("last_upgrade_force", "Y");
						editor.putInt("last_upgrade_force_version", Global.upgradeToVersion);			    		
			    	} else {
			    		if (forceUpgradeToVersion <= Global.appVersionCode) {
			    	    	editor.putString("last_upgrade_force", "N");
			    			editor.putInt("last_upgrade_force_version", 0);
			    		}
			    	}
			    	// The count is raised every time this block runs, whether or not the prompt
			    	// was shown.
			    	editor.putInt("last_upgrade_version_code", Global.upgradeToVersion);
			    	editor.putInt("last_upgrade_version_count", lastUpgradeVcount + 1);
			     	editor.commit();
			    }
			}
		}
	
	}
	
	public void subscribe() {
		String url = "https://store.example/store/step1/";
		// Opens the subscription page through ACTION_VIEW, so the system chooses the app that
		// handles the link.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
	
	public void gotoMarket(){ 
		// Opens whatever update link is held globally, again through ACTION_VIEW.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Global.upgradeUrl)));
	
	}
	
	public void setHeader(String header) {
		// Does nothing here; subclasses may override it.
		return;
		
	}
	
	// so we can navigate to the main menu
	public void clickedLogo(View t) {
		// Tapping the logo on the main menu does nothing. Elsewhere it opens the main menu with a
		// null item, unlike the "main_menu" nav button, which passes the featured topic.
		if (!(this instanceof MainMenuActivity)) {
			Global.getInstance().playClick();
			ScreenManager.getInstance().gotoScreen(this,new ContextDataItem("main_menu",null,true,false));
		}
	}
	
	// goes back, or asks whether to leave the app when at the start or on the main menu
	@Override
	public void onBackPressed() {
		// Back is ignored entirely while the loading overlay blocks input.
		if (blockEvents) {
			return;
		}
		Logger.write("Back Pressed");
		ContextData currentItem = HistoryManager.getInstance().getCurrentItem();
		boolean atMainMenu = currentItem != null && currentItem.screen.equalsIgnoreCase("main_menu");
		// Goes back unless history sits at index 1 or the current screen is the main menu. In
		// those cases a leave dialog is shown instead: Yes kills the app, and No, with a null
		// listener, only dismisses.
		if (HistoryManager.getInstance().historyIndex != 1 && !atMainMenu) {
			ScreenManager.getInstance().goBack(this);
		} else {
			DialogInterface.OnClickListener leaveListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					ScreenManager.getInstance().killTheApp(EvveNixActivity.this);
				}
			};
			AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.MyAlertDialogTheme);
			builder.setTitle(Global.getStr("confirm_dialog_leave_app_title"));
			builder.setMessage(Global.getStr("confirm_dialog_leave_app_message"));
			builder.setIcon(R.drawable.android_icon);
			builder.setPositiveButton(Global.getStr("confirm_dialog_yes"), leaveListener);
			builder.setNegativeButton(Global.getStr("confirm_dialog_no"), null);
			AlertDialog dialog = builder.create();
			// Drops the dim flag so the screen behind stays at full brightness.
			dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			dialog.show();
		}
	}
	
	public void goForward() {
		ScreenManager.getInstance().goForward(this);
	}
	
	/**
	 * These default hooks do nothing or return neutral values; subclasses may override them.
	 */
	public void cancelLeave() {
		return;
	}
	public boolean canLeave() {
		return true;
	}
	
	public void tryingLeave() {
		return;
	}
	
	public String leaveTitle() {
		return "";
	}
	public String leaveDescription() {
		return "";
	}
	public void loadContent(int from,int to) {
		return;
	}
	public void blockButtons() {
		// Called from onPause and onResume; it blocks nothing unless a subclass overrides it.
		return;
	}
	public void removeBlock() {
		return;
	}
	
	
	public void setButton(int placement,String topic_id) {
		return;

	}
	
	// replaces the child at index 2 * position of the given layout with a EvveNixButton of the given type
	public void setButton(int placement,int position,String type) {
		// The old child's id is copied to the new button so findViewById, such as the lookup in
		// testNavButton, finds the replacement. The child at that index must be an EvveNixButton
		// or the cast fails. Position 2 replaces index 4.
		LinearLayout layout = (LinearLayout) findViewById(placement);
		EvveNixButton bp_button = new EvveNixButton(this);
		bp_button.setType(type);
		int target_position = position * 2;
		bp_button.setId(((EvveNixButton)layout.getChildAt(target_position)).getId());
		layout.removeViewAt(target_position);
		layout.addView(bp_button,target_position);
		return;

	}

	public void restore() {
		return;
	}
	
	// navigates to the screen for the pressed nav button
	public void pressedNavButton(String button_name) {
		
		// Matches the name against each literal in turn. Log out and restore are handled directly;
		// every other name becomes a ContextData of the matching kind that is passed to
		// gotoScreen.
		if (button_name == "log_out") {
			logout();
		} else if (button_name == "restore") {
			restore();
		} else {

			ContextData cd;
			if (button_name == "featured_movie") {
				Content.Topic t = ContentManager.getInstance().content.featuredTopic;
				cd = new ContextDataMovie("featured_movie",
						new Item(t.title,t.plainIconUrl,t.dataUrl), true, false);
			} else
			if (button_name == "play_the_movie") {
				// On the main menu, "play the movie" means the featured topic, built exactly like
				// the "featured_movie" case.
				if (this instanceof MainMenuActivity) {
					Content.Topic t = ContentManager.getInstance().content.featuredTopic;
					cd = new ContextDataMovie("featured_movie",
							new Item(t.title,t.plainIconUrl,t.dataUrl), true, false);
				} else {
					cd = new ContextDataMovie(button_name,null,true,false);	
				}
			} else
			if (button_name == "take_the_quiz") {
				// Quiz and related screens are built from the current history entry, which must be
				// a ContextDataItem for the cast to succeed.
				ContextDataItem cdi = (ContextDataItem) HistoryManager.getInstance().getCurrentItem();
				cd = new ContextDataQuiz(cdi);	
				cd.screen = "take_the_quiz";
			} else
			if (button_name == "related_movies"){
				ContextDataItem cdi = (ContextDataItem) HistoryManager.getInstance().getCurrentItem();
				cd = new ContextDataItem(cdi);
				cd.screen = "related_movies";
			} else if (button_name == "main_menu") {
				Content.Topic t = ContentManager.getInstance().content.featuredTopic;
				cd = new ContextDataItem("main_menu",new Item(t.title,t.plainIconUrl,t.dataUrl),true,false);
			} else if (button_name == "search") {
				cd = new ContextDataSearch(button_name);
			} else {
				cd = new ContextData(button_name);
			}
			
			ScreenManager.getInstance().gotoScreen(this, cd);
		}
		
	}
	
	public int delay(int time) {
		// Schedules the next test step and returns the same wait, so callers can write return
		// delay(n).
		testHandler.postDelayed(testStep, time);
		return time;
	}
	
	public int testNavButton() {
		// nav/nav
		// return 0 if did 
		// return time to wait before try again if not
		int which = Global.getRndInt() % 4 + 1;
		int n;
		if (Global.getRndInt() % 4 == 0) {
			if (Global.rnd.nextBoolean()) {
				// Back is tried only when there is history to return to, and forward only when the
				// index is below the history size; otherwise the step is retried after 100 ms.
				if (HistoryManager.getInstance().historyIndex > 1) {
					didTest("Back pressed");
					onBackPressed();
					return 0;
				} else {
					return delay(100);
				}
				
			} else {
				if (HistoryManager.getInstance().historyIndex < HistoryManager.getInstance().historySize()) {
					didTest("Go forward");
					goForward();
					return 0;
				} else {
					return delay(100);
				}
				
			}
		} else {
			// On the main menu, when logged out, half the steps log in with the fixed test account
			// instead of pressing a button.
			if (MainMenuActivity.class.isInstance(this)) {
				if (Global.rnd.nextBoolean() && MainMenuActivity.class.isInstance(this) && !ProfileManager.getInstance().loggedIn) {
					login("YOUR_TEST_USERNAME","YOUR_TEST_PASSWORD");
					didTest("Logging in");
					return 0;
				} else {
					// Logged-out screens and the main menu use the "mainmenu_button" ids;
					// logged-in screens use the "button" ids.
					n = Global.getResId("mainmenu_button" + which,R.id.class);
				}
			} else if (!ProfileManager.getInstance().loggedIn) {
				n = Global.getResId("mainmenu_button" + which,R.id.class);
			} else {
				n = Global.getResId("button" + which,R.id.class);
			}
			// While the overlay blocks input, the step waits 5 seconds instead of pressing.
			if (blockEvents) {
				return delay(5000);
			}
			EvveNixButton button = (EvveNixButton) findViewById(n);
			// A found button is pressed through its type, the same way a real nav press is
			// handled; a missing one is retried after 100 ms.
			if (button != null) {
				pressedNavButton(button.getType());
				didTest("Pressed Nav Button: " + button.getType());
				return 0;
			} else {
				return delay(100);
			}
		}
	}
	
	
	public void toastMemory() {
		// Shows version, scaled size, screen metrics and memory in a toast. An unknown package
		// name leaves the version blank.
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		ActivityManager activityManager = (ActivityManager) EvveNixApp.getContext().getSystemService(ACTIVITY_SERVICE);
		activityManager.getMemoryInfo(mi);
		
		String name;
	  try {
	    PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
	    name = "v " + pInfo.versionName;
	    
	} catch (PackageManager.NameNotFoundException e) {
	    e.printStackTrace();
	    name = "";
	}
	    Toast.makeText(this, "Version: " + name + "\n getPx: " + Global.getPx(100) + "\n w,h,t = " + Global.getScreenwidth() + " " + Global.getScreenheight() + " " + Global.getTaskbarHeight() + " memory: " + Logger.memoryString(), 1500).show();
	}
	
	public int getInitialDelay() {
		// For a non-negative draw this gives 2000 to 7994 ms; a draw of 1234 gives 234 * 6 + 2000
		// = 3404.
		return (Global.getRndInt() % 1000) * 6 + 2000;
	}
	
	public void didTest(String message) {
		Logger.write("BwainPOPTest","Test in " + this + ": " + message);
	}
	
	// override if need
	public int localTest() {
		return testNavButton();
	}
	
	public Handler testHandler = new Handler();
	public Runnable testStep = new Runnable() {

	       @Override
	       public void run() {
	    	   // Removes any other queued copy first, so at most one step is pending. While
	    	   // blocked it waits 2 seconds instead of acting.
	    	   testHandler.removeCallbacks(this);
	    	   if (blockEvents) {
	    		   // try again later - can't process clicks
	    		   delay(2000);
	    	   } else {
		    	   localTest();
	    	   }
	       }
	};
	
	public void toggleAutoTest() {
		// Turning auto-test off cancels the pending step; turning it on schedules a fresh start
		// through doTest.
		Global.getInstance().AUTOTEST = !Global.getInstance().AUTOTEST;
		if (!Global.getInstance().AUTOTEST)
			testHandler.removeCallbacks(testStep);
		else
			doTest();
	}
	
	public void doTest() {
		// The delay that is posted comes from a second draw; inTime only decides whether testing
		// starts.
		int inTime = getInitialDelay(); // some random delay during startup
		if (inTime > 0 && Global.getInstance().AUTOTEST) {
			didTest("doTest()");
			testHandler.postDelayed(testStep, getInitialDelay());
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	  super.onWindowFocusChanged(hasFocus);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Activity results go to the purchase manager when one exists; only without one does the
		// platform's default handling run.
		if (purchaseManager == null) {
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			purchaseManager.onActivityResult(requestCode, resultCode, data);
		}
	}
	public void error(String title, String message) {
		error_title = title;
		error_message = message;
		// The dialog built in onCreate is reused: its title and message are replaced and it is
		// shown without dimming.
		error_dialog.setTitle(error_title);
		error_dialog.setMessage(error_message);
		error_dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		error_dialog.show();
	}
	

	/**
	 * ImageButton whose look comes from its type. setType stores the type and rebuilds the
	 * drawables, so the type must be set before the button is shown.
	 */
	public static class EvveNixButton extends ImageButton{
		private String _type;
		Context context;
		 
		public EvveNixButton(Context context) {
		    super(context);
		    this.context=context;
		}
		public EvveNixButton(Context context, AttributeSet attrs) {
		    super(context, attrs);
		    this.context=context;
		}
		public EvveNixButton(Context context, AttributeSet attrs, int defStyleAttr) {
		    super(context, attrs, defStyleAttr);
		    this.context=context;
		}

		public void setType(String type) {
			_type = type;
			setupDesign();
		}
		public String getType() {
			return _type;
		}
		public void setupDesign() {
			// Zero width with weight 147 sizes the button by its share of the parent LinearLayout,
			// so it must sit in one.
			setLayoutParams(new android.widget.LinearLayout.LayoutParams(
				    0,
				    android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
				    147));
			
			// Image names are the current language, "_button_", the type, then "_pressed" or
			// "_normal", each scaled to 147 by 170.
			Bitmap pressed = Global.getScaledBitmap(context,Global.language + "_button_" + _type + "_pressed",147,170);
			Bitmap normal = Global.getScaledBitmap(context,Global.language + "_button_" + _type + "_normal",147,170);
			BitmapDrawable pressedDrawable = new BitmapDrawable(context.getResources(), pressed);
			BitmapDrawable normalDrawable = new BitmapDrawable(context.getResources(), normal);
			StateListDrawable drawable = new StateListDrawable();
			// The pressed state is added before the wildcard because StateListDrawable uses the
			// first matching entry; reversed, the wildcard would always win.
			drawable.addState(new int[] {android.R.attr.state_pressed}, pressedDrawable);
			drawable.addState(StateSet.WILD_CARD, normalDrawable);
			setBackgroundDrawable(drawable);	
			// The platform click sound is off; handlers in this class play their own click through
			// playClick.
			setSoundEffectsEnabled(false);// SILENCE!
		}
	}

	public void saveScreenState() {
	}
	
	
	
	@Override
    protected void onStart()
    {
		Logger.write("BwainPOPLife","onStart: " + this);

        super.onStart();
    }
	@Override
	protected void onPause()
	{
        super.onPause();

        // Drops any pending profile request so its callback does not reach a screen that is
        // leaving.
        ProfileManager.getInstance().cancelRequest();

        Global.lastStoppedTime = System.currentTimeMillis();
        // When a new screen is starting, this one finishes and is marked killed so onStop frees
        // its views. Otherwise the app is going to the background: buttons are blocked, the quick
        // logout runs and the kill timer starts, to be stopped by the next onResume or onCreate.
        if (ScreenManager.getInstance().startingNewScreen) {
    		finish();
    		_activityHasBeenKilled = true;
            Logger.write("FINISHING!");
        } else {
        	blockButtons();
        	ProfileManager.getInstance().quickLogout();
        	ScreenManager.getInstance().startKillAppTimer(this);
        	
        }
     	// The purchase connection opened in onCreate is closed only for a finishing activity.
     	if (isFinishing()) {
     		if (purchaseManager != null) {
     			purchaseManager.stopConnection();
     		}
     	}

		// Stops any queued auto-test step from firing on a paused screen.
		testHandler.removeCallbacks(testStep);
		Logger.write("BwainPOPLife","onPause: " + this);

 	}
	@Override
	protected void onStop()
	{
		Logger.write("BwainPOPLife","onStop: " + this);
        super.onStop();
        
        // A killed screen releases its view tree, its leftover preloaded content and the bitmaps
        // tied to it. A screen only stopped is remembered as lastStopped, which onCreate clears
        // and onDestroy clears if it still points here.
        if (_activityHasBeenKilled) {
    		unbindDrawables(findViewById(R.id.baselayout_top_level));
    		// cleanup any created preloaded movies that might get left behind
    		ContentManager.getInstance().cancelPreloaded(this);
        	if (Global.MANUAL_GC)
        		System.gc();
    		EvveNixApp.getBitmapManager().recycleBitmapsForContext(this);
        } else {
            Global.lastStopped = this;
        }
    	
}
	@Override
	protected void onDestroy()
	{
		// Lowers the alive count raised in onCreate.
		Logger.write("BwainPOPLife","onDestroy: " + this + " alive = " + --Global.alive + " total = " + Global.totalScreens);

        super.onDestroy();
        if (Global.lastStopped == this)
        	Global.lastStopped = null;


	}
	
	
	
	/**
	 * Drops the image and background drawables, then flushes the resources' layout cache and the
	 * view's drawing cache.
	 */
	public static void stripImageButton(ImageButton v) {
		v.setImageDrawable(null);	
		v.setBackgroundDrawable(null);

		v.getResources().flushLayoutCache();
		v.destroyDrawingCache();
	}
	
	public static void stripImageView(ImageView v) {
		v.setImageDrawable(null);	
		v.setBackgroundDrawable(null);
		v.getResources().flushLayoutCache();
		v.destroyDrawingCache();
	}

	/**
	 * Walks the tree depth-first. It detaches each background's callback, strips image views and
	 * image buttons, recurses into children and then empties each group. An ImageButton is also an
	 * ImageView, so both strip calls run on it; the second finds nothing left. AdapterView groups
	 * throw on removeAllViews, so that exception is caught and the children stay attached.
	 */
	private void unbindDrawables(View view)
    {
         if (view ==  null) return;
         
         if (view.getBackground() != null)
              view.getBackground().setCallback(null);
         
         if (view instanceof ImageView) {
        	 stripImageView((ImageView)view);
         }
         
         if (view instanceof ImageButton) {
        	 stripImageButton((ImageButton)view);
         }
         
         if (view instanceof ViewGroup)
         {
              for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                   unbindDrawables(((ViewGroup) view).getChildAt(i));
              try {
                   ((ViewGroup) view).removeAllViews();
              } catch (UnsupportedOperationException e) {
                   //AdapterViews, ListViews and potentially other ViewGroups don't
                   //support the removeAllViews operation
              }
         }
    }
	
	@Override
    protected void onRestart()
    {
        Logger.write("BwainPOPLife","onRestart: " + this);

        super.onRestart();
    }
	@Override
	protected void onResume()
	{
        Logger.write("BwainPOPLife","onResume: " + this);

        super.onResume();
        
        // Crash reporting is registered on every resume with the app id and a fixed description.
        CrashManager.register(this, Language.getHockeyappID(), new CrashManagerListener() {
   			@Override
   			public String getDescription() {
   				return "Junior Android Amazon";
   			}
    	 }); 
        
        ScreenManager.getInstance().stopKillAppTimer();
        
        if (purchaseManager != null)
        	purchaseManager.onResume();
        
        if (_didAlreadyResumeOnce) { // don't process when called for the first time
        	// On a later resume, an index that is no longer fresh resets the app, unless the
        	// featured title is null. Otherwise the overlay goes up and a remember-login request
        	// runs, whose callbacks carry the "RememberLogin" tag. A false return hides the
        	// overlay at once.
        	if (!ContentManager.getInstance().isIndexFresh() && (ContentManager.getInstance().content.featuredTopic.title != null)) {
        		ScreenManager.getInstance().resetApp(this);
        		return;
        	} else {
        		// put up loading screen here
        		showLoadingScreen(true);
    			blockButtons();
        		if (!ProfileManager.getInstance().rememberLogin(this)) {
        			showLoadingScreen(false);
        		}
        	}
        }

        // Cleared here so the reset check in onCreate only fires before the first resume clears
        // it.
        Global.startingTop = false;
        _didAlreadyResumeOnce = true;
        // Fade is used for the screen reloaded after a login from the preview screen; every other
        // entry uses the quick transition and clears doSplash.
        if (ScreenManager.getInstance().moviePreview) {
    		overridePendingTransition(R.anim.fade_in, R.anim.fade_out); 
    		ScreenManager.getInstance().moviePreview = false;
		} else {
    		overridePendingTransition(R.anim.quick_in, R.anim.quick_out); 
    		ScreenManager.getInstance().doSplash = false; // do for all possible return entrances to activity (after finishing splash)
		}
    	

	}
	
	/**
	 * Set in onPause when the screen is finished for navigation and read in onStop to decide
	 * whether to free its resources; onCreate sets it to false.
	 */
	private boolean _activityHasBeenKilled;
}
