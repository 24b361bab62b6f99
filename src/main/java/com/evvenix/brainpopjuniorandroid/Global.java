/*
 * Keeps app-wide state as statics plus one lazily created instance, and offers helpers for screen
 * scaling, language-prefixed resource lookup, building views, sound effects and network checks.
 * detectScreenSize fits a 600 by 986 design layout to the display and sets _W and _H; getPx,
 * getScalingFactor and the view builders all scale by _W / 600, so they give meaningful sizes only
 * after it has run. getInstance runs init once, which loads fonts, applies the current language
 * and clears a stored HLS error flag older than a week; hadHLSError sets that flag. The shared
 * preferences file named by EvveNixPreferences holds the saved width and height and the HLS error
 * state. Sound effects need loadSounds on the instance before playClick and the other play methods
 * make any sound.
 */
package com.evvenix.brainpopjuniorandroid;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;

import java.util.Random;

public class Global {

    public Global() {
    }

    public static final boolean DEBUG = true;
    public static boolean SHOULD_WRITE_LOG;
    public static boolean MANUAL_GC = true;
    public AQuery aq;

    public static boolean flip = false;
    public static boolean forceUpgrade = false;
    public static boolean shouldUpgrade = false;
    public static String upgradeUrl;
    public static String upgradeToVersionName;
    public static int upgradeToVersion = 0;
    public static int appVersionCode = 0;
    public static String appVersion;
    public static String upgradeMessage;
    public static String GoogleAnalyticsID;

    public static boolean isRestarting = false;
    public static boolean isStarted = false;
    public static long lastStoppedTime = 0;
    public static int upgradeCount = 0;

    public static boolean fullscreenEnabled = true;

    /**
     * init assigns only proxima_nova_bold and gotham_bold; if interstate_black is still null when
     * getTextBlock runs, setTypeface(null, BOLD) falls back to the default typeface in bold.
     */
    public static Typeface interstate_black;
    public static Typeface gotham_bold;
    public static Typeface interstate_black_condensed;
    public static Typeface proxima_nova_bold;
    public static Typeface arial;
    public static Typeface arialbold;

    /**
     * Distinct codes 0 to 9 naming the kinds of content load.
     */
    public static final int loadingMainMenuPlists = 0;
    public static final int loadingBrowseMovies = 1;
    public static final int loadingFreeMovies = 2;
    public static final int loadingMainMenuIcon = 3;
    public static final int loadingCurrentTopic = 4;
    public static final int loadingUnitsPlists = 5;
    public static final int loadingTopicsPlist = 6;
    public static final int loadingSearchTerms = 7;
    public static final int loadingSearchResults = 8;
    public static final int loadingQuizIcons = 9;
    /**
     * Quiz and TakeTheQuiz hold the same string, so equals() cannot tell them apart.
     */
    public static final String MoviePreview = "moviepreview";
    public static final String Quiz = "take_the_quiz";
    public static final String PlayTheAboutUsMovie = "about_us_movie";
    public static final String PlayTheMovie = "play_the_movie";
    public static final String TakeTheQuiz = "take_the_quiz";
    public static final String HighScores = "high_scores";
    public static final String PlayTheFeaturedMovie = "featured_movie";
    public static final String EasyQuiz = "easyquiz";
    public static final String HardQuiz = "hardquiz";
    public static final String MoreEvveNix = "more_evvenix";
    public static final String MoreEvveNix2 = "more_evvenix2";
    public static final String Features = "features";
    public static final String RelatedMovies = "related_movies";
    public static final String EndScreen = "endscreen";
    public static final String FAQ = "faq";
    public static final String Movie = "movie";
    public static final String Splash = "splash";
    public static final String BrowseUnits = "browse_units";
    public static final String BrowseTopics = "browse_topics";
    public static final String MainMenu = "main_menu";
    public static final String BrowseUnitsBack = "browse_units_back";
    public static final String SeeYourScores = "see_your_scores";
    public static final String Back = "back";
    public static final String Restore = "restore";
    public static final String Search = "search";
    public static final String BellyUp = "bellyup";
    public static final String Upgrade = "upgrade";
    public static final String FreeMovies = "free_movies";
    public static final String BrowseMovies = "browse_movies";
    public static final String LogOut = "log_out";
    /**
     * 60 * 5 * 1000 ms is 300000 ms, five minutes.
     */
    public static long killAppTimeInterval = 60 * 5 * 1000; //how long to wait before auto-killing app
    /**
     * Seconds since the epoch, as written by hadHLSError and read back by init.
     */
    public static long lastHLSCheck = 0;
    /**
     * Persisted under the key didHaveHLSError; shouldDisplayHLSMsg below is kept in memory only
     * and is set by hadHLSError.
     */
    public static boolean didHaveHLSError = false;
    public static boolean shouldDisplayHLSMsg = false;
    public static boolean shouldShowHLS = true;

    MediaPlayer clicksoundplayer;
    /**
     * _screenwidth and _screenheight are the raw display pixels; _W and _H are the design layout
     * fitted to the screen by detectScreenSize, and _W drives every getPx call.
     */
    public static int _screenwidth, _screenheight, _W, _H;
    /**
     * Display height minus the height the layout was fitted to, set at the end of
     * detectScreenSize.
     */
    private static int _taskbarheight;
    private static float _density;
    private static boolean _isCalledBySplash = false;
    public static int alive = 0;

    public static Activity lastStopped = null;
    public static final int TextName = 3;
    public static final int TextDate = 4;
    public static final int TextScore = 5;
    public static final int TextHighScore = 6;
    public static final int TextLastScore = 7;
    public static final int TextEasyScore = 6;
    public static final int TextHardScore = 7;
    public static final int TextAverageScore = 8;
    public static final int ButtonScoreId = 8;



    public static final int Image = 0;
    public static final int Text = 1;
    public static final int Loader = 2;
    public static final int StatusFailed = 0;
    public static final int StatusSuccess = 1;
    public static final int StatusIdle = 2;
    public static final int StatusWorking = 3;

    public static final int LOG_VERBOSE = 1;
    public static final int LOG_DEBUG = 2;
    public static final int LOG_INFO = 3;
    public static final int LOG_WARNING = 4;
    public static final int LOG_ERROR = 5;


    /**
     * Set once by getInstance.
     */
    private static Global instance = null;

    //Screen measurements of the design layout:
    public static final float appWidth = 600;
    /**
     * Design layout units; getScalingFactor divides _W by appWidth, so a value given for a
     * 600-wide design maps to screen pixels.
     */
    public static final float appHeight = 986;
    public static int totalScreens = 0;

    /**
     * detectScreenSize compares the screen ratio with appWidth / minAppHeight; while this equals
     * appHeight, that bound and the fixed 0.60851926 bound coincide up to float rounding, so wider
     * screens take the branch that keeps the full height.
     */
    public static float minAppHeight = appHeight;
    /**
     * detectScreenSize lowers this default of 170 by however much design height the screen cannot
     * show.
     */
    public static float headerHeight = 170;

    /**
     * Per-app heap limit in megabytes, as reported by ActivityManager.getMemoryClass in init.
     */
    public static int memoryClass = 0;

    public static String LanguageEnglish = "en";
    public static String LanguageMexican = "mx";
    /**
     * Prefix for string and drawable names in getStr, getLanguageDrawable and setScaledBitmap;
     * change it through switchLanguage so dependent state is reset.
     */
    public static String language = LanguageEnglish;
    public static boolean startingTop = false;

    /**
     * Replaced by getPx(4) at the end of detectScreenSize, e.g. 5 pixels when _W is 720.
     */
    public static int gridSize = 4;
    public static float imageScaling = 1f;

    /**
     * getTextBlock tags its image holder, image and text with these, so callers can find those
     * children with findViewWithTag.
     */
    public static int TextViewId = -100;
    public static int ImageViewId = -101;
    public static int BackgroundId = -102;
    public static int ButtonId = -103;
    public static String movieType = "iphone";

    //user settings:
    public static String EvveNixPreferences = "EvveNix Junior Preferences";

    //RND
    public static Random rnd = new Random();

    public static final int ANIMDELAY = 125;
    public static final int ANIMSPEED = 250;

    /**
     * Order matches the indexes 0 to 5 used by getSubjectName and getSubjectImageName.
     */
    public static String[] subjectNames = {"Science", "Health", "Reading and Writing", "Social Studies", "Math", "Arts and Technology"};
    public static final String[] subjectImageNames = {"science", "health", "reading_writing", "social_studies", "math", "arts_tech"};

    /**
     * Looks up the field named language + "_" + s in R.string by reflection, e.g. "en_title" for s
     * "title" in English; an unknown name gives -1 from getResId, and Resources.getString throws
     * NotFoundException for an id it doesn't know.
     */
    public static String getStr(String s) {
        Context c = EvveNixApp.getContext();
        int stringID = getResId(Global.language + "_" + s, R.string.class);
        return(c.getResources().getString(stringID));
    }

    /**
     * Plain equals on the current language; a null language throws NullPointerException.
     */
    public static boolean isLanguage(String lang) {
        if(Global.language.equals(lang)) {
            return true;
        }
        return false;
    }

    /**
     * Maps indexes 0 to 5 to display names, e.g. 2 gives "Reading and Writing"; any other index,
     * or a language other than the two checked, returns null.
     */
    public static String getSubjectName(int subject) {
        String name = null;

        if(isLanguage(Global.LanguageMexican)) {
            if(subject == 0) {
                name = "Science";
            }
            if(subject == 1) {
                name = "Health";
            }
            if(subject == 2) {
                name = "Reading and Writing";
            }
            if(subject == 3) {
                name = "Social Studies";
            }
            if(subject == 4) {
                name = "Math";
            }
            if(subject == 5) {
                name = "Arts and Technology";
            }
        }
        if(isLanguage(Global.LanguageEnglish)) {
            if(subject == 0) {
                name = "Science";
            }
            if(subject == 1) {
                name = "Health";
            }
            if(subject == 2) {
                name = "Reading and Writing";
            }
            if(subject == 3) {
                name = "Social Studies";
            }
            if(subject == 4) {
                name = "Math";
            }
            if(subject == 5) {
                name = "Arts and Technology";
            }
        }

        return name;
    }

    /**
     * Same index mapping as getSubjectName but to image base names, e.g. 5 gives "arts_tech"; null
     * outside 0 to 5 or for other languages.
     */
    public static String getSubjectImageName(int subject) {
        String name = null;

        if(isLanguage(Global.LanguageMexican)) {
            if(subject == 0) {
                name = "science";
            }
            if(subject == 1) {
                name = "health";
            }
            if(subject == 2) {
                name = "reading_writing";
            }
            if(subject == 3) {
                name = "social_studies";
            }
            if(subject == 4) {
                name = "math";
            }
            if(subject == 5) {
                name = "arts_tech";
            }
        }
        if(isLanguage(Global.LanguageEnglish)) {
            if(subject == 0) {
                name = "science";
            }
            if(subject == 1) {
                name = "health";
            }
            if(subject == 2) {
                name = "reading_writing";
            }
            if(subject == 3) {
                name = "social_studies";
            }
            if(subject == 4) {
                name = "math";
            }
            if(subject == 5) {
                name = "arts_tech";
            }
        }

        return name;
    }

    //Looks up the drawable for the current language by prefixing the language code to the given name:
    public static int getLanguageDrawable(String s) {
        // Returns -1, via getResId, when no drawable carries the prefixed name.
        return getResId(Global.language + "_" + s, R.drawable.class);
    }

    /**
     * Sets the language first, because the isLanguage checks that follow read it, then picks the
     * analytics id and resets language-dependent content.
     */
    public static void switchLanguage(final String lang) {
        Global.language = lang;
        if(isLanguage(Global.LanguageEnglish)) {
            Global.GoogleAnalyticsID = "UA-XXXXXXXX-X";
        }
        if(isLanguage(Global.LanguageMexican)) {
            Global.GoogleAnalyticsID = "UA-XXXXXXXX-X";
        }
        // searchTerms may be null and is only cleared when present; content and featuredTopic are
        // used without a null check, so ContentManager must already hold them.
        if(ContentManager.getInstance().content.searchTerms!=null)
            ContentManager.getInstance().content.searchTerms.clear();
        ContentManager.getInstance().content.featuredTopic.purge();
    }

    /**
     * Runs once from getInstance; needs EvveNixApp.getContext to return a live context, since
     * every step goes through it.
     */
    public void init() {
        aq = new AQuery(EvveNixApp.getContext());
        proxima_nova_bold = Typeface.createFromAsset(EvveNixApp.getContext().getAssets(), "fonts/ProximaNova-Bold.ttf"); //Bold

        gotham_bold = Typeface.createFromAsset(EvveNixApp.getContext().getAssets(), "fonts/GOTHAMboldSymbols_0.ttf");

        // Needs the ACTIVITY_SERVICE cast to succeed, which holds for the system service of that
        // name.
        memoryClass = ((ActivityManager) EvveNixApp.getContext().getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();

        // Reapplies the default language so the analytics id and content resets happen even before
        // any explicit switch.
        switchLanguage(language);

        SharedPreferences prefs = EvveNixApp.getContext().getSharedPreferences( EvveNixPreferences, Context.MODE_PRIVATE );
        if(prefs!=null) {
            Global.didHaveHLSError = prefs.getBoolean("didHaveHLSError", false);
            Global.lastHLSCheck = prefs.getLong("lastHLSCheck", 0);
            if(didHaveHLSError) {
                // Seconds, matching what hadHLSError stores in lastHLSCheck; week is 604800
                // seconds.
                long now = System.currentTimeMillis()/1000;
                long week = 60 * 60 * 24 * 7;
                long diff = now - lastHLSCheck;
                // E.g. an error stored at second 1000 is cleared once now passes 605800; only the
                // flag is rewritten, and lastHLSCheck keeps its old value.
                if(diff > week) {
                    didHaveHLSError = false;
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("didHaveHLSError", didHaveHLSError);
                    editor.commit();
                }
            }
        }
    }

    /**
     * Records a streaming error: the flag and the current time in seconds are persisted so init
     * can expire them after a week, and the message flag asks the UI to show a notice.
     */
    public static void hadHLSError() {
        Global.didHaveHLSError = true;
        Global.shouldDisplayHLSMsg = true;
        long now = System.currentTimeMillis()/1000;
        SharedPreferences prefs1 = EvveNixApp.getContext().getSharedPreferences( EvveNixPreferences, Context.MODE_PRIVATE );
        SharedPreferences.Editor editor = prefs1.edit();
        editor.putBoolean("didHaveHLSError", didHaveHLSError);
        editor.putLong("lastHLSCheck", now);
        // commit writes synchronously and returns only after the values are stored.
        editor.commit();
        // Both currentTopic and featuredTopic must be non-null here, as they are dereferenced
        // directly.
        ContentManager.getInstance().content.currentTopic.correctMovie();
        ContentManager.getInstance().content.featuredTopic.correctMovie();
    }

    /**
     * Creates the single instance on first use and runs init once. init needs
     * EvveNixApp.getContext to be ready.
     */
    public static Global getInstance() {
        if (instance == null) {
            instance = new Global();
            instance.init();
        }
        return instance;
    }

    /**
     * Sample ids stay 0 until loadSounds assigns the values returned by SoundPool.load.
     */
    private SoundPool soundPool;
    private int popID = 0;
    private int soundID = 0;
    private int rightID = 0;
    private int wrongID = 0;
    /**
     * Gate for playSound; set by the load-complete listener and never reset here.
     */
    boolean loaded = false;

    /**
     * Returns early once any sample has reported completion, so repeated calls do not rebuild the
     * pool.
     */
    public void loadSounds(Context ctx) {
        if(loaded) {
            return;
        }
        // A pool from an earlier call that has not finished loading is let go.
        if (soundPool != null) {
            soundPool.release();
        }
        // Up to 10 sounds can play at once on the music stream; the last argument is the
        // sample-rate quality, unused by SoundPool.
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        SoundPool.OnLoadCompleteListener listener = new SoundPool.OnLoadCompleteListener() {
            public void onLoadComplete(SoundPool soundPool, int sampleId,
                                       int status) {
                // Fires per sample, so loaded turns true as soon as the first of the four
                // finishes.
                loaded = true;
            }



        };
        soundPool.setOnLoadCompleteListener(listener);

        // Loads are asynchronous; the returned ids are valid at once, but playing them before
        // completion gives no sound.
        soundID = soundPool.load(ctx, R.raw.click, 1);

        rightID = soundPool.load(ctx, R.raw.right, 1);

        wrongID = soundPool.load(ctx, R.raw.wrong, 1);

        popID = soundPool.load(ctx, R.raw.pop, 1);
    }

    public void playClick() {
        playSound(soundID);
    }

    public void playRight() {
        playSound(rightID);
    }

    public void playWrong() {
        playSound(wrongID);
    }

    public void playPop() {
        playSound(popID);
    }

    /**
     * Does nothing until loaded is true; plays once at normal rate with priority 1.
     */
    public void playSound(int soundID) {
        if(loaded) {
            AudioManager mgr = (AudioManager)EvveNixApp.getContext().getSystemService(Context.AUDIO_SERVICE);
            float curVolume = (float)mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
            float maxVolume = (float)mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // Follows the music stream level, e.g. level 7 of 15 gives 0.4667 on both channels.
            float volume = curVolume/maxVolume;
            soundPool.play(soundID, volume, volume, 1, 0, 1f);
        }
    }

    /**
     * Result lies in 0 to Integer.MAX_VALUE from the shared rnd; 0 is slightly more likely, since
     * both 0 and MIN_VALUE map to it.
     */
    static public int getRndInt() {
        int res = rnd.nextInt();
        //If the random value is negative, we negate it to be positive; MIN_VALUE, which has no
        //positive, gives 0:
        return((res<0)?(-res):res) & Integer.MAX_VALUE;
    }

    /**
     * Fits the 600 by 986 design layout to the screen and stores the results; w and h are the
     * usable size from the caller, and zero for either makes it fall back to the saved size.
     */
    static public void detectScreenSize(Context context, int w, int h) {
        float savedW = (float)w;
        float savedH = (float)h;

        DisplayMetrics dm = new DisplayMetrics();


        ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
        int sw = dm.widthPixels;
        int sh = dm.heightPixels;

        // Used only to derive the default usable height when neither caller nor preferences supply
        // one.
        int taskbarheight = 25; //mdpi default

        switch(dm.densityDpi) {
            case(DisplayMetrics.DENSITY_LOW): {
                taskbarheight = 19;
                break;
            }
            case(DisplayMetrics.DENSITY_HIGH): {
                taskbarheight = 38;
                break;
            }
        }

        // A zero display size falls back to the design size so the ratio below never divides by
        // zero.
        if(sw==0) {
            sw = 600;
            Logger.write("Weird dw");
        }
        if(sh==0) {
            sh = 986;
            Logger.write("Weird dh");
        }

        int heightWithoutTaskbar = sh - taskbarheight;
        boolean fromPrefs = false;

        // With saved values present, fromPrefs stops them being written back; without a stored
        // entry the defaults are the display width and the height less the taskbar.
        if(savedW==0 || savedH==0) {

            Logger.write("Retreiving height/width");
            SharedPreferences prefs = EvveNixApp.getContext().getSharedPreferences( EvveNixPreferences, Context.MODE_PRIVATE );
            if(prefs!=null) {
                savedW = prefs.getInt("width", sw);
                savedH = prefs.getInt("height", (heightWithoutTaskbar));
                fromPrefs = true;
            } else {
                savedW = sw;
                savedH = heightWithoutTaskbar;
            }
        }

        // This one model always uses the design size exactly, whatever was measured or saved.
        if (android.os.Build.MODEL.equalsIgnoreCase("KINDLE FIRE")) {
            savedW = 600f;
            savedH = 986f;
        }

        Logger.write("Starting calc with w = " + savedW + " h = " + savedH);

        //Hack:
        if(savedH==985 || savedH==984) {
            // Snaps heights one or two pixels short of 986 to 986, so a 600 by 985 area gets
            // exactly the design ratio.
            savedH = 986;
        }
        // Wider than the design ratio goes to the first branch, taller to the else branch.
        float savedRatio = savedW / savedH;
        //0.60851926 is roughly appWidth / appHeight
        if(savedRatio>=0.60851926f) {
            // Only reachable when minAppHeight is below appHeight; then the width is kept and the
            // design height shrinks with the screen.
            if(savedRatio<=((float)((double)appWidth / minAppHeight))) {
                //Use the real value:
                double resultW = savedW;
                double resultH = (double)savedH * appWidth / savedW;
                // E.g. 600 by 970 gives resultH 970, so the header loses 16 units: 170 - (986 -
                // 970) = 154.
                headerHeight = 170 - (appHeight - (float)Math.floor(resultH));
                _W = (int)resultW;
                _H = (int)resultH;
            } else {
                // Keeps the full height and narrows the width, e.g. 800 by 1232 with minAppHeight
                // 986: _W = 1232 * 600 / 986 = 749, _H = 1232, header stays 170.
                headerHeight = 170 - (appHeight - minAppHeight);
                //Use h / x = appH/appW and sshh / x = appWidth / minAppHeight
                double resultW = (double)savedH * (double)appWidth / (double)minAppHeight;
                double resultH = savedH;
                _W = (int)resultW;
                _H = (int)resultH;
            }
        } else {
            // Taller screens keep the full width, e.g. 720 by 1280: _W = 720, _H = 720 * 986 / 600
            // = 1183, leaving space below the layout.
            _H = (int)((double)(savedW * appHeight) / appWidth);
            _W = (int)savedW;
        }

        // Stores the size used, so later calls passing zeros reuse it instead of re-measuring.
        if(!fromPrefs) {
            SharedPreferences prefs = EvveNixApp.getContext().getSharedPreferences( EvveNixPreferences, Context.MODE_PRIVATE );
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("width", (int)savedW);
            editor.putInt("height", (int)savedH);
            editor.commit();
            Logger.write("Saving width/height");
        }

        _screenwidth = sw;
        _screenheight = sh;
        // Difference between the full display height and the height the layout was fitted to.
        _taskbarheight = sh - (int)savedH;
        _density = dm.density;

        // Passes the raw display width but the fitted height.
        DeviceManager.getInstance().setupDevice(dm.widthPixels, (int)savedH);

        Logger.write("Screen width = " + _screenwidth + ", height = " + _screenheight + ", dip scaling = " + _density + ", taskbar = " + _taskbarheight);

        Logger.write("Calculated W = " + _W + ", H = " + _H);

        // Must follow the assignment of _W, since getPx reads it through getScalingFactor.
        gridSize = getPx(4);

        Logger.write("Gridsize = " + gridSize);
    }

    static public int get_H() {
        return _H;
    }

    static public int get_W() {
        return _W;
    }

    static public int getTaskbarHeight() {
        return _taskbarheight;
    }

    static public int getScreenwidth() {
        return _screenwidth;
    }

    static public float getDensity() {
        return _density;
    }

    static public int getScreenheight() {
        return _screenheight;
    }

    static public boolean isCalledBySplash() {
        return _isCalledBySplash;
    }

    static public void setCalledBySplash(boolean v) {
        _isCalledBySplash = v;
    }

    /**
     * _W / 600, e.g. 1.2 when _W is 720; 0 before detectScreenSize has run.
     */
    static public float getScalingFactor() {
        return (float)((double)_W / (double)appWidth);
    }

    /**
     * E.g. 18 at scale 1.2 gives round(21.6) = 22.
     */
    static public int getPx(int px) {
        //Scales a value given for the design layout width to screen pixels:
        return Math.round((float)px * getScalingFactor());
    }

    /**
     * Reads a public static int field of a generated R class by reflection; any failure, such as a
     * missing name, is logged and turned into -1.
     */
    static public int getResId(String variableName, Class<?> c) {
        try {
            java.lang.reflect.Field idField = c.getField(variableName);
            return idField.getInt(null);
        } catch (Exception e) {
            Log.e("EvveNix", "Failure to get drawable id for " + variableName);
            return -1;
        }
    }

    /**
     * Width and height go in unscaled, and the params are LinearLayout ones, so the view belongs
     * inside a LinearLayout.
     */
    static public FrameLayout getFrameLayout(Context context, int width, int height, int weight) {
        FrameLayout fl = new FrameLayout(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height, weight);
        fl.setLayoutParams(params);
        return fl;
    }

    /**
     * Only the text size is scaled with getPx; width and height pass through unchanged, e.g. size
     * 18 becomes 22 pixels at scale 1.2.
     */
    static public TextView getTextPiece(Context context, String text, int width, int height, int weight, Typeface tf, int size, int color) {
        TextView tv = new TextView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height, weight);
        tv.setText(text);
        tv.setTypeface(tf, Typeface.NORMAL);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,Global.getPx(size));
        tv.setGravity(Gravity.CENTER_VERTICAL);
        tv.setTextColor(color);
        tv.setLayoutParams(params);
        return tv;
    }

    static public RelativeLayout getRelativeLayout(Context context, int width, int height, int weight) {
        RelativeLayout rl = new RelativeLayout(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height, weight);
        rl.setLayoutParams(params);
        return rl;
    }

    static public LinearLayout getLinearLayout(Context context, int width, int height, int weight, int orientation) {
        LinearLayout l = new LinearLayout(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height, weight);
        l.setOrientation(orientation);
        l.setLayoutParams(params);
        return l;
    }

    /**
     * The view must already carry RelativeLayout params, or the cast throws ClassCastException; a
     * null view is returned unchanged, as instanceof fails for null.
     */
    public static TextView scalePixels(TextView tv) {
        if(tv instanceof TextView) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tv.getLayoutParams();
            params.topMargin = (int)((float)params.topMargin * getScalingFactor());
            params.leftMargin = (int)((float)params.leftMargin * getScalingFactor());
            params.rightMargin = (int)((float)params.rightMargin * getScalingFactor());
            params.bottomMargin = (int)((float)params.bottomMargin * getScalingFactor());
            tv.setLayoutParams(params);

            // getTextSize is in pixels while setTextSize(float) takes sp, so dividing by density
            // converts back, e.g. 30 px at density 2 and scale 1.2 becomes 18 sp, 36 px at default
            // font scale; each call scales again.
            tv.setTextSize(tv.getTextSize() * getScalingFactor() / _density);
        }
        return tv;
    }

    /**
     * Scales width and height only; margins are left as they are. Same RelativeLayout params and
     * null rules as the TextView version.
     */
    public static ImageView scalePixels(ImageView tv) {
        if(tv instanceof ImageView) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tv.getLayoutParams();
            params.width = (int)((float)params.width * getScalingFactor());
            params.height = (int)((float)params.height * getScalingFactor());
            tv.setLayoutParams(params);
        }
        return tv;
    }

    /**
     * Same scaling as scalePixels, for views whose params are LinearLayout ones.
     */
    public static TextView scalePixelsInLinearLayout(TextView tv) {
        if(tv instanceof TextView) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tv.getLayoutParams();
            params.topMargin = (int)((float)params.topMargin * getScalingFactor());
            params.leftMargin = (int)((float)params.leftMargin * getScalingFactor());
            params.rightMargin = (int)((float)params.rightMargin * getScalingFactor());
            params.bottomMargin = (int)((float)params.bottomMargin * getScalingFactor());
            tv.setLayoutParams(params);
            tv.setTextSize(tv.getTextSize()*getScalingFactor()/_density);
        }
        return tv;
    }

    /**
     * Builds a horizontal row of a left frame holding a centered image, a middle column holding
     * the text, and an empty right frame; widths are design units, widgetHeight is raw pixels.
     */
    public static LinearLayout getTextBlock(final Context context, int leftWidth, int midWidth, int rightWidth, int widgetHeight, int fontSize, int color) {
        // The total is scaled from the summed width, so it can differ from the scaled parts by
        // rounding, e.g. 1 + 1 + 1 at scale 1.2 gives 4 total but 1 + 1 + 1 for the parts.
        LinearLayout ll = getLinearLayout(context, getPx(leftWidth + midWidth + rightWidth), widgetHeight, 0, LinearLayout.HORIZONTAL);
        FrameLayout fl = getFrameLayout(context, Global.getPx(leftWidth), LinearLayout.LayoutParams.MATCH_PARENT, 0);
        ll.addView(fl);
        fl.setTag(Global.ButtonId);
        ImageView iv = new ImageView(context);
        iv.setScaleType(ImageView.ScaleType.CENTER);
        LinearLayout.LayoutParams pm = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        iv.setLayoutParams(pm);
        iv.setTag(Global.ImageViewId);
        fl.addView(iv);

        LinearLayout ll2 = getLinearLayout(context, Global.getPx(midWidth), LinearLayout.LayoutParams.MATCH_PARENT, 0, LinearLayout.VERTICAL);
        ll2.setGravity(Gravity.CENTER_VERTICAL);
        TextView tv = new TextView(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        tv.setTag(Global.TextViewId);
        tv.setLayoutParams(params);
        tv.setTypeface(Global.interstate_black, Typeface.BOLD);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,Global.getPx(fontSize));
        tv.setTextColor(color);
        ll2.addView(tv);
        ll.addView(ll2);

        FrameLayout fl2 = getFrameLayout(context, getPx(rightWidth), LinearLayout.LayoutParams.MATCH_PARENT, 0);
        ll.addView(fl2);

        return ll;
    }

    /**
     * Case-insensitive match against getSubjectName, e.g. "math" gives 4; index 6 yields null and
     * is skipped, and no match gives -1.
     */
    static public int getSubjectIndexForName(String name) {

        for(int i = 0; i <= 6; i ++) {
            String subjectName = getSubjectName(i);
            if(subjectName != null && subjectName.equalsIgnoreCase(name)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Regular trail for the current topic, not the about-us variant.
     */
    static public void getBreadCrumbTrail(CGRect pos, final Context context) {
        Global.getBreadCrumbTrail(pos, context, false);
    }

    /**
     * context is cast to Activity, so a non-Activity context throws ClassCastException.
     */
    static public void getBreadCrumbTrail(CGRect pos, final Context context, boolean isAboutUs) {
        final Activity activity = (Activity)context;

        FrameLayout fl = new FrameLayout(context);

        // Changes the caller's CGRect, shifting the trail down one unit; a reused rect moves
        // further on each call.
        pos.y+=1;
        EvveNixApp.UI().setGridRealPosition(fl, pos);
        EvveNixApp.UI().addCustomView(fl);

        if(isAboutUs == true) {
            LinearLayout lay = getLinearLayout(context, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 0, LinearLayout.HORIZONTAL);
            int aboutUsTextColor = EvveNixApp.getContext().getResources().getColor(R.color.breadcrumb_topic);
            TextView aboutText = getTextPiece(context, "ABOUT EVVENIX", LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1, Global.proxima_nova_bold, 13, aboutUsTextColor);

            FrameLayout fl2 = new FrameLayout(context);
            LinearLayout.LayoutParams prms = new LinearLayout.LayoutParams(getPx(8), LinearLayout.LayoutParams.MATCH_PARENT);
            fl2.setLayoutParams(prms);
            lay.addView(fl2);

            lay.addView(aboutText);


            fl.addView(lay);
        }
        else {
            // When defaultSubjectName matches no subject, subject is -1 and the subject label gets
            // null text.
            final Content.Topic topic = ContentManager.getInstance().content.currentTopic;
            final int subject = getSubjectIndexForName(topic.defaultSubjectName);
            final Item unit = new Item(topic.defaultUnitName, topic.defaultUnitIcon, topic.defaultUnitUrl);

            // Shared by the subject and unit labels and told apart by their tags; the topic label
            // gets no listener.
            View.OnClickListener listener = new View.OnClickListener() {
                public void onClick(View view) {

                    Global.getInstance().playClick();

                    if(view.getTag().equals("subject")) {
                        ContextDataItem cd = new ContextDataItem(Global.BrowseUnits, new Item(subject), false, false);
                        ScreenManager.getInstance().gotoScreen(context, cd);
                    }
                    if(view.getTag().equals("unit")) {
                        ContextDataItem cd = new ContextDataItem(Global.BrowseTopics, unit, false, false);
                        cd.subject = subject;
                        ScreenManager.getInstance().gotoScreen(context, cd);
                    }
                }
            };

            LinearLayout lay = getLinearLayout(context, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 0, LinearLayout.HORIZONTAL);
            int subjectTextColor = EvveNixApp.getContext().getResources().getColor(R.color.breadcrumb_subject);
            int unitTextColor = EvveNixApp.getContext().getResources().getColor(R.color.breadcrumb_unit);
            int topicTextColor = EvveNixApp.getContext().getResources().getColor(R.color.breadcrumb_topic);
            int dividerColor = EvveNixApp.getContext().getResources().getColor(R.color.breadcrumb_divider);
            TextView subjectText = getTextPiece(context, getSubjectName(subject), LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 0, Global.proxima_nova_bold, 18, subjectTextColor);
            subjectText.setTag("subject");
            TextView divider = getTextPiece(context, " > ", LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 0, Global.proxima_nova_bold, 18, dividerColor);
            TextView unitText = getTextPiece(context, topic.defaultUnitName, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 0, Global.proxima_nova_bold, 18, unitTextColor);
            unitText.setTag("unit");
            TextView secondDivider = getTextPiece(context, " > ", LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 0, Global.proxima_nova_bold, 18, dividerColor);
            // Weight 1 plus single line lets the topic title take the rest of the row width.
            TextView topicText = getTextPiece(context, topic.title, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1, Global.proxima_nova_bold, 18, topicTextColor);
            topicText.setTag("topic");

            subjectText.setTypeface(Global.proxima_nova_bold);
            unitText.setTypeface(Global.proxima_nova_bold);
            topicText.setTypeface(Global.proxima_nova_bold, Typeface.NORMAL);
            topicText.setSingleLine(true);


            subjectText.setOnClickListener(listener);
            unitText.setOnClickListener(listener);

            // Spacer of 8 design units before the first label, as in the about-us branch.
            FrameLayout fl2 = new FrameLayout(context);
            LinearLayout.LayoutParams prms = new LinearLayout.LayoutParams(getPx(8), LinearLayout.LayoutParams.MATCH_PARENT);
            fl2.setLayoutParams(prms);
            lay.addView(fl2);

            lay.addView(subjectText);
            lay.addView(divider);
            lay.addView(unitText);
            lay.addView(secondDivider);
            lay.addView(topicText);

            fl.addView(lay);
        }
    }

    /**
     * The box is sized and offset in design units through getPx; the given TextView fills its
     * width, wraps its height and is centered vertically.
     */
    static public LinearLayout getTextBox(final Context context, int offsetX, int offsetY, int width, int height, final TextView tv) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(getPx(width), getPx(height));
        params2.leftMargin = getPx(offsetX);
        params2.topMargin = getPx(offsetY);


        LinearLayout ll = new LinearLayout(context);
        ll.setLayoutParams(params2);
        ll.setGravity(Gravity.CENTER_VERTICAL);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        tv.setLayoutParams(params);
        ll.addView(tv);

        return ll;
    }

    /**
     * Design units: x and y always go through getPx, and w and h do too unless MATCH_PARENT, e.g.
     * x 100 becomes a 120 left margin at scale 1.2.
     */
    static public void setPosition(View view, int x, int y, int w, int h) {
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(w, h);
        params2.leftMargin = getPx(x);
        params2.topMargin = getPx(y);
        if(w==RelativeLayout.LayoutParams.MATCH_PARENT) {
            params2.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        } else {
            params2.width = getPx(params2.width);
        }
        if(h==RelativeLayout.LayoutParams.MATCH_PARENT) {
            params2.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        } else {
            params2.height = getPx(params2.height);
        }
        view.setLayoutParams(params2);
    }

    /**
     * Same as setPosition but with screen pixels taken as given.
     */
    static public void setRealPosition(View view, int x, int y, int w, int h) {
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(w, h);
        params2.leftMargin = x;
        params2.topMargin = y;
        if(w==RelativeLayout.LayoutParams.MATCH_PARENT) {
            params2.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        }
        if(h==RelativeLayout.LayoutParams.MATCH_PARENT) {
            params2.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        }
        view.setLayoutParams(params2);
    }

    /**
     * Only null and "" count as empty; whitespace does not.
     */
    static public boolean isEmpty(String s) {
        if(s==null) {
            return true;
        }
        if(s.equals("")) {
            return true;
        }
        return false;
    }

    /**
     * Scales a size with getPx but leaves MATCH_PARENT and WRAP_CONTENT as they are, e.g. 100
     * becomes 120 at scale 1.2 while -1 stays -1.
     */
    static public int getWH(int val) {
        return((val!=RelativeLayout.LayoutParams.MATCH_PARENT) && (val!=LinearLayout.LayoutParams.MATCH_PARENT) && (val!=LinearLayout.LayoutParams.WRAP_CONTENT))?getPx(val):val;
    }

    /**
     * Two thirds of the scaled width, e.g. 300 at scale 1.2 gives 240; w * 2 is computed in int
     * before the widening.
     */
    static public int getRealWidth(int w, int h) {
        return (int)((double)(w * 2) * getScalingFactor() / 3d);
    }

    /**
     * Two thirds of getScalingFactor, e.g. 0.8 at scale 1.2, logged on each call.
     */
    static public float getScaling() {
        Logger.write("BwainPOPBitmapManager", "Scaling: " + getScalingFactor());
        return (float)((double)getScalingFactor() * 2.0 / 3.0);
    }

    /**
     * Decodes the drawable named language + "_" + filename at the size BitmapFactory produces and
     * puts it into the ImageView.
     */
    static public void setScaledBitmap(Context c, ImageView iv, String filename, String alternate, int w, int h) {
        int resId = getResId(Global.language + "_" + filename, R.drawable.class);
        Bitmap bm = BitmapFactory.decodeResource(c.getResources(), resId);
        iv.setImageBitmap(bm);
    }

    /**
     * Same decode as setScaledBitmap but with the name used as given, without the language prefix.
     */
    static public Bitmap getScaledBitmap(Context c, String filename, int w, int h) {
        int resId = getResId(filename, R.drawable.class);
        Bitmap bm = BitmapFactory.decodeResource(c.getResources(), resId);
        return bm;
    }

    /**
     * Builds a page path from the topic's data URL and only writes it through Logger: "http:/" is
     * cut out, everything after the last slash is dropped, then page and "android.plist" are
     * added. E.g. a path /a/b/x.plist on host h gives /h/a/b/quiz/android.plist for page "quiz".
     */
    public static void trackPage(String page){
        Content.Topic topic = ContentManager.getInstance().content.currentTopic;
        String url = topic.isFeatured ? DeviceManager.getFeaturedPlist() : topic.dataUrl;
        url = url.replace("http:/", "");
        url = url.substring(0, url.lastIndexOf("/")+1);
        if(!Global.isEmpty(page)) {
            url += page + "/";
        }
        String plistSuffix = "android.plist";
        url += plistSuffix;
        Logger.write("GATrackPageView: " + url);
    }

    /**
     * True when any Wi-Fi or mobile network reports connected; other network types are ignored,
     * and an empty list gives false.
     */
    static public boolean haveNetworkConnection() {

        ConnectivityManager connMgr = (ConnectivityManager) EvveNixApp.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo[] allNetInfo = connMgr.getAllNetworkInfo();
        boolean haveConnectedWifi = false;
        boolean haveConnectedMobile = false;
        for (NetworkInfo nf : allNetInfo) {
            if (nf.getTypeName().equalsIgnoreCase("WIFI"))
                if (nf.isConnected()) {
                    haveConnectedWifi = true;
                }
            if (nf.getTypeName().equalsIgnoreCase("MOBILE"))
                if (nf.isConnected()) {
                    haveConnectedMobile = true;
                }
        }

        if (haveConnectedWifi || haveConnectedMobile) {
            return true;
        }

        return false;
    }

    /**
     * Sizes the spinner to 70 design units and spins it about its center, 35 units in, once every
     * 700 ms, linearly and without end; the view must already have layout params.
     */
    static public void setupLoadingView(ImageView iv) {
        ViewGroup.LayoutParams prms = iv.getLayoutParams();
        prms.width = Global.getPx(70);
        prms.height = Global.getPx(70);
        iv.setLayoutParams(prms);

        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.ABSOLUTE, Global.getPx(35),  Animation.ABSOLUTE, Global.getPx(35));
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setDuration(700);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setFillAfter(true);
        iv.setAnimation(rotate);
    }

    public boolean AUTOTEST=false;

    /**
     * Needs at least four characters, or substring throws StringIndexOutOfBoundsException;
     * anything starting with "http" in any case, https included, is returned unchanged.
     */
    static public String addHTTP(String url){
        if(!url.substring(0,4).equalsIgnoreCase("http")){
            url = "http://"+url;
        }
        return url;
    }

    /**
     * Returns the same type on every device, independent of the movieType field.
     */
    static public String getMovieTypeForCurrentDevice() {
        return "ipad";
    }
}
