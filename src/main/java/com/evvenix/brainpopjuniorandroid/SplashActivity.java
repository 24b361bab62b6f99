/*
 * Launch activity. onCreate handles relaunch cases: a non-root launcher start finishes at once,
 * and a stop less than 30 s ago brings the stopped activity back to the front. Otherwise it sets
 * up managers and sounds and loads the base layout. The first window focus runs startApp, which
 * sizes the layouts, shows the popping logo with a sound 300 ms in, and posts readyToGo after 3000
 * ms. readyToGo asks ForceUpdateManager for update data, and the success/failure callbacks chain
 * onward. A non-empty link shows a blocking upgrade dialog; otherwise device info is fetched, then
 * tryLogin runs, and finally resumeScreen opens history or the main menu.
 */
package com.evvenix.brainpopjuniorandroid;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.Calendar;

public class SplashActivity extends BPActivity implements LoadCallback{
	
	CGRect VIEWRECT_SPLASH_BACKGROUND = new CGRect(4, 4, 592, 978);
	CGRect VIEWRECT_SPLASH_LOGO = new CGRect(64, 288, 472, 411);
	CGRect VIEWRECT_SPLASH_LOADING = new CGRect(100, 720, 400, 21);
	CGRect VIEWRECT_SPLASH_COPYRIGHT = new CGRect(100, 745, 400, 21);
	CGRect VIEWRECT_SPLASH_VERSION = new CGRect(250, 946, 100, 21);
	
	
	Handler popSoundHandler;
	LinearLayout layout;
	
	/**
	 * Posted 300 ms after startApp lays out the splash, close to the end of the 400 ms logo
	 * animation. onPause removes it if it has not yet run.
	 */
	Runnable popSound = new Runnable() {
		public void run() 
		{
			popsoundplayer.start();
		}
	};
	Handler nextScreenHandler;
	
	MediaPlayer popsoundplayer;
	
	/**
	 * Keeps startApp to one run per onCreate, since the window can gain focus many times.
	 */
	private boolean started = false;
	public PurchaseManager purchaseManager;

	// Starts the forced update check once the splash delay has passed
	private final Runnable readyToGo = new Runnable() {
		public void run()
		{
			// Once the check has started, a later resume does not post it again.
			nextScreenHandler = null;
			getForceUpdateInfo();
		}
	};
		
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		FirebaseLogger.getInstance().logScreenView("splash", EvveNixApp.getContext());

		if (!isTaskRoot())
		{
			// Main Activity is not the root.  Don't bother with this.
			// Launched from an ACTION_MAIN intent, but not the launcher.  No need to launch the app again.
			Intent intent = getIntent();
			String action = intent.getAction();
			// Only an intent with the launcher category and the MAIN action finishes here. Any
			// other intent to a non-root instance carries on with normal start-up.
			if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action != null)
			{
				if (action.equals(Intent.ACTION_MAIN))
				{
					Logger.write("BUG", "Main Activity is not the root.  Finishing Main Activity instead of launching.");
					finish();
					return;
				}
			}
		}
		
		UriHandler.getInstance().checkUri(this);

		// Only for the one model matched here.
		if( Build.MODEL.equalsIgnoreCase("KINDLE FIRE"))
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		//Make sure we have a High Score Manager instance running
		HighScoreManager.getInstance();
		
		purchaseManager = PurchaseManager.getPurchaseManager();
		purchaseManager.startConnection(this);
		// The next line casts this activity back to BPActivity to mark its purchasesChecked flag.
		purchaseManager.activity = this;
		((BPActivity) purchaseManager.activity).purchasesChecked = true;
		
		UpgradeManager.getInstance();
		
		Logger.write("BwainPOPLife","onCreate: "+this);

		started = false;
		
		ProfileManager.getInstance().clear();
		ContentManager.getInstance().cancel();

		
		// This is the main activity, and has been freshly launched if this variable is null
		// (if it was killed by the system, it would be non-null)
		
		if (Global.lastStopped != null && Global.isRestarting == false)
		{		
			//The global dimensions have somehow been lost, we can no longer restore windows
			if( Global._W < 100 || Global._H < 100 )
			{
				// Saved sizes are read back with defaults of 600 x 986 for both layout and screen,
				// and 170 for the header height.
				SharedPreferences pref = EvveNixApp.getContext().getSharedPreferences(Global.EvveNixPreferences, Context.MODE_PRIVATE);
				Global._W = pref.getInt("width", 600);
				Global._H = pref.getInt("height", 986);
				Global._screenwidth = pref.getInt("screenwidth", 600);
				Global._screenheight = pref.getInt("screenheight", 986);
				Global.headerHeight =  pref.getFloat("header",170.f);
			}
			
			// 30000 ms is 30 s. If the last stop was 45 s ago, that activity is finished and this
			// splash starts fresh. If it was 12 s ago, the stopped activity's class is reordered
			// to the front and this splash finishes without showing.
			if (System.currentTimeMillis() - Global.lastStoppedTime > 30000)
			{
				Global.lastStopped.finish();
			}
			else
			{
				Global.startingTop = true;
				Intent intent = new Intent(SplashActivity.this, Global.lastStopped.getClass());
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				finish();
				Logger.write("HERE ITS HAPPENING!!!");
				return;
			}
		}
		// Reached on a fresh start, or after an old stopped activity was finished above.
		Global.isRestarting = false;
		Global.isStarted = true;
		
		// Released in onDestroy and played by the popSound runnable.
		popsoundplayer = MediaPlayer.create(this, R.raw.pop);
		
		Global.getInstance().loadSounds(this);
		
		setContentView(R.layout.base_layout);
		// The UI engine must hold this activity before startApp adds views through it.
		EvveNixApp.UI().setActivity(this);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		
		// Losing focus does nothing. Repeat gains are ignored inside startApp through the started
		// flag.
		if (!hasFocus) return;
		
		RelativeLayout topLevel = (RelativeLayout)findViewById(R.id.baselayout_top_level);
		// The top-level layout has been measured by the time the window gains focus, so its width
		// and height are real pixel sizes for detectScreenSize.
		startApp(topLevel.getWidth(),topLevel.getHeight());
	}
	
	public void startApp(int actualWidth, int actualHeight)
	{
		if (started) return;
		started = true;
		
		Logger.write("Starting app");
	    
		Global.detectScreenSize(this, actualWidth, actualHeight);
		
		RelativeLayout inContent = (RelativeLayout) findViewById(R.id.inner_content_layout);
		LinearLayout inSection = (LinearLayout) findViewById(R.id.inner_section_layout);
		
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) inContent.getLayoutParams();
		LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) inSection.getLayoutParams();
		
		// The content gets both Global dimensions, while the section layout only takes the height.
		params.height = Global.get_H();
		params.width = Global.get_W();
		params2.height = Global.get_H();
		
		inContent.setLayoutParams(params);
		inSection.setLayoutParams(params2);
		
		
		// Both branches give each shim weight 1 and height 0. The two shims therefore split the
		// layout's leftover space equally around the content.
		if(DeviceManager.shouldStickToTopForCurrentDevice())
        {
        	
    		ImageView topShim = (ImageView) findViewById(R.id.top_shim);
    		ImageView bottomShim = (ImageView) findViewById(R.id.bottom_shim);
    		
    		LinearLayout.LayoutParams params3 = (LinearLayout.LayoutParams) topShim.getLayoutParams();
    		params3.weight = 1f;
    		params3.height = 0;
    		topShim.setLayoutParams(params3);
    		

    		LinearLayout.LayoutParams params4 = (LinearLayout.LayoutParams) bottomShim.getLayoutParams();
    		params4.weight = 1f;
    		params4.height = 0;
    		bottomShim.setLayoutParams(params4);
        }
        else {
        	
    		ImageView topShim = (ImageView) findViewById(R.id.top_shim);
    		ImageView bottomShim = (ImageView) findViewById(R.id.bottom_shim);
            
        	LinearLayout.LayoutParams params3 = (LinearLayout.LayoutParams) topShim.getLayoutParams();
    		params3.weight = 1f;
    		params3.height = 0;
    		topShim.setLayoutParams(params3);
    		
    		LinearLayout.LayoutParams params4 = (LinearLayout.LayoutParams) bottomShim.getLayoutParams();
    		params4.weight = 1f;
    		params4.height = 0;
    		bottomShim.setLayoutParams(params4);
		}
		
		// Layout the view

		EvveNixApp.UI().addImageView(new CGRect(0, 0, 600, 986), R.color.background);
		EvveNixApp.UI().addImageView(VIEWRECT_SPLASH_BACKGROUND, "android_intro_background", false);
		ImageView logoView = EvveNixApp.UI().addImageView(VIEWRECT_SPLASH_LOGO, "android_bpjr_logo_for_popping", false );
		logoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		
		// The scale runs from 0 to 1 on both axes. The pivot at 236, 205 is half of the 472 x 411
		// logo rectangle, so the logo grows from its centre.
		ScaleAnimation logoAnimation = new ScaleAnimation(0, 1, 0, 1, Global.getPx(236), Global.getPx(205));

        logoAnimation.setInterpolator(new EvveNixOvershootInterpolator(1.1f));
			
        logoAnimation.setAnimationListener(new Animation.AnimationListener() 
        {
			@Override
			public void onAnimationEnd(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
        });

        // Fill-after keeps the logo at its final scale once the 400 ms animation ends.
        logoAnimation.setFillAfter(true);
        logoAnimation.setStartTime(0);
        logoAnimation.setDuration(400);
		logoView.startAnimation(logoAnimation);
			
		popSoundHandler = new Handler();
		popSoundHandler.postDelayed(popSound, 300);
		
		ImageView loadingView = EvveNixApp.UI().addImageView(VIEWRECT_SPLASH_LOADING, null);
		// The loading animation is a drawable background and must be started explicitly through
		// its AnimationDrawable.
		loadingView.setBackgroundResource( R.drawable.android_splash_loading_animation );		
		((AnimationDrawable) loadingView.getBackground()).start();
		

		EvveNixApp.UI().addTextView(VIEWRECT_SPLASH_COPYRIGHT, String.format(Global.getStr("splash_copyright"),
				Calendar.getInstance().get(Calendar.YEAR)), UIEngine.interstate_black, 15, Typeface.NORMAL, Gravity.CENTER, R.color.black);
		
		// Add the version number/build number
		EvveNixApp.UI().addTextView(VIEWRECT_SPLASH_VERSION, "v "+Global.appVersion+" (#"+Global.appVersionCode+")", 
				UIEngine.interstate_black_condensed, 11, Typeface.NORMAL, Gravity.CENTER, R.color.version);
		
		nextScreenHandler = new Handler();
		// readyToGo runs 3000 ms after the splash is laid out, unless onPause or onBackPressed
		// removes it first.
		nextScreenHandler.postDelayed(readyToGo, 3000);
	}

	@Override
	public void onBackPressed()
	{
		// Back cancels any pending update check, then finishes and ends the whole process.
		if( nextScreenHandler != null ) {
			nextScreenHandler.removeCallbacks(readyToGo);
		}

		finish();
		System.exit(0);
	    
	}
	
	
    @Override
    protected void onResume() {
        super.onResume();
        // purchaseManager is still null when onCreate returned early for a non-root launch.
        if (purchaseManager != null) {
        	purchaseManager.onResume();
        }

        Logger.write("BwainPOPLife","onResume: "+this);
        // A pause before the check ran removed it; it waits its delay again.
        if (nextScreenHandler != null) {
        	nextScreenHandler.postDelayed(readyToGo, 3000);
        }
    } 
    
	@Override
	protected void onPause() 
	{
		super.onPause();
        Logger.write("BwainPOPLife","onPause: "+this);

		if( nextScreenHandler != null ) {
			// A pause before the 3000 ms delay drops the check. onResume posts it again, and
			// onStop finishes this activity, so it never runs after a stop.
			nextScreenHandler.removeCallbacks(readyToGo);
		}
		
		// popSoundHandler exists only after startApp ran, so the purchase connection is stopped
		// here only for a finishing splash that got that far.
		if( popSoundHandler != null && popSound != null) {
			popSoundHandler.removeCallbacks(popSound);
			if (this.isFinishing()) {
				purchaseManager.stopConnection();
			}
		}
	}
	
	@Override
	protected void onStop() 
	{
		super.onStop();
        Logger.write("BwainPOPLife","onStop: "+this);
        // The splash finishes on every stop, so a return to the app goes through onCreate again
        // rather than resuming this instance.
        finish();
	}

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
        Logger.write("BwainPOPLife","onDestroy: "+this);
        // popsoundplayer is null when onCreate returned before creating it.
        if (popsoundplayer != null) {
        	popsoundplayer.release();
        }
	}
	
	@Override
	protected void onRestart() 
	{
		super.onRestart();
        Logger.write("BwainPOPLife","onRestart: "+this);
	}
	
	public static class SplashLinearLayout extends LinearLayout {

		public SplashLinearLayout(Context context) 
		{
			super(context);
		}
		
		public SplashLinearLayout(Context context, AttributeSet attrs) 
		{
			super(context, attrs);
		}
		
		@Override
		protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec) 
		{
			
			// The values logged are packed MeasureSpec ints (mode plus size), not pixel sizes.
			Logger.write("Measure width = "+widthMeasureSpec+" height = "+heightMeasureSpec);
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
    
    public void tryLogin() {
    	// Called after device info, whether that request succeeded or failed. resumeScreen runs
    	// only when rememberLogin returns false.
    	if (ProfileManager.getInstance().rememberLogin(this)) return;
    	resumeScreen();
    }
    
    public void resumeScreen() {

    	HistoryManager.getInstance().clear();

    	FirebaseLogger.getInstance().logAppLaunch(EvveNixApp.getContext());

    	ScreenManager.getInstance().doSplash = true;

        ScreenManager._request_pending = false;

    		ContextDataItem mainMenu = new ContextDataItem("main_menu", null, true, false);
        	Logger.write( "BwainPOPHistory", "resumeScreen");


    		// A positive historyIndex with a current item steps the index back by one and then
    		// calls goForward. With no current item, or an index of 0 or less, the main-menu item
    		// built above is opened.
    		if (HistoryManager.getInstance().historyIndex > 0) 
    		{
        		Logger.write( "BwainPOPHistory", "historyIndex = "+HistoryManager.getInstance().historyIndex);
    			if (HistoryManager.getInstance().getCurrentItem() != null)
    			{
    	    		HistoryManager.getInstance().historyIndex--;
    				ScreenManager.getInstance().goForward(SplashActivity.this);
    			}
    			else
    			{
        			ScreenManager.getInstance().gotoScreen(SplashActivity.this,mainMenu);
    			}
    		} 
    		else 
    		{
    			ScreenManager.getInstance().gotoScreen(SplashActivity.this,mainMenu);
    		}

    }  
   
    public void getDeviceInfo() {
    	DeviceManager.getInstance().getDeviceSettings(this);
    }
    
    public void getForceUpdateInfo() {
    	ForceUpdateManager.getInstance().getForcedUpdateInformation(this);
    }
    
    public void gotoMarket() {
    	
    	// Opens ForceUpdateManager's link with ACTION_VIEW. It is called only from the upgrade
    	// dialog, which is shown only when that link is non-empty.
    	Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(ForceUpdateManager.getInstance().link));
    	startActivity(intent);
    	
    }
    
    public void showUpgrade() {
    	
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(Global.getStr("forced_upgrade_title"));
		builder.setMessage(Global.getStr("forced_upgrade_message"));
		builder.setIcon(Global.getLanguageDrawable("icon"));
		
		builder.setPositiveButton(Global.getStr("forced_upgrade_upgrade_button"), new AlertDialog.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which) {
				gotoMarket();
				Logger.write("OK");
				ScreenManager.getInstance().killTheApp(SplashActivity.this);
			}
		});

		// A non-cancelable dialog ignores Back. The upgrade button, which opens the link and then
		// kills the app, is the only way out.
		builder.setCancelable(false);
		builder.show();
    }
    
	@Override
	public void failure(String ID) {
		
		// A DeviceInfo failure still goes on to tryLogin. Any other failed ID, ForceUpdate
		// included, goes straight to resumeScreen and skips device info.
		if (ID.equals("DeviceInfo")) 
		{
			tryLogin();
		} 
		else 
		{
			resumeScreen();
		}
	}

	@Override
	public void success(String ID) {
		
		if(ID.equals("ForceUpdate"))
		{
			// A null or empty link means no forced update, so start-up continues with the
			// device-info request. Any other link shows the blocking dialog.
			if( ForceUpdateManager.getInstance().link == null || ForceUpdateManager.getInstance().link.length() == 0 )
			{
				getDeviceInfo();
			}
			else
			{
				showUpgrade();
			}
		}
		else if (ID.equals("DeviceInfo")) 
		{
			tryLogin();
		} 
		else 
		{
			resumeScreen();
		}
	}
}
