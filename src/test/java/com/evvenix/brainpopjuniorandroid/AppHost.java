package com.evvenix.brainpopjuniorandroid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import contentserver.ContentServer;

/**
 * Runs the app in its host as a device would: the stand-in server answers on this machine, the
 * main looper is idled while the answers come back, and each activity that the app starts is
 * built in turn. Between tests the app's static state goes back to how a fresh process has it.
 */
public class AppHost {

	private static ContentServer server;
	private static final Map<Field, Object> pristine = new LinkedHashMap<Field, Object>();

	public static ActivityController<? extends Activity> current;
	/** The screens that went to the back without finishing, as Android keeps them. */
	private static final List<ActivityController<? extends Activity>> stopped = new ArrayList<ActivityController<? extends Activity>>();
	/** The class names of the screens reached, in order. */
	public static final List<String> reached = new ArrayList<String>();
	/** The intents that the app sent out of itself (links, mail), in order. */
	public static final List<Intent> external = new ArrayList<Intent>();
	/** Set when the app ends its process. */
	public static boolean exited;

	/** Thrown where the app calls System.exit, so that the host can tell that the app ended. */
	public static class AppExit extends SecurityException {
	}

	public static synchronized void stopServer() {
		if (server != null) {
			server.stop();
			server = null;
		}
	}

	public static synchronized ContentServer server() throws Exception {
		if (server == null) {
			server = new ContentServer(Paths.get(System.getProperty("stubs.data")));
			server.start(System.getProperty("stubs.keystore"), "changeit".toCharArray());
		}
		return server;
	}

	/** Called before each test: the server is up with its own data, media plays, and the statics are noted. */
	public static void prepare() throws Exception {
		server().useData(null);
		server().requests.clear();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		connectWifi();
		if (pristine.isEmpty()) {
			snapshotStatics();
			System.setSecurityManager(new SecurityManager() {
				@Override
				public void checkPermission(java.security.Permission perm) {
				}

				@Override
				public void checkExit(int status) {
					for (StackTraceElement frame : Thread.currentThread().getStackTrace()) {
						if (frame.getClassName().startsWith("com.evvenix.brainpopjuniorandroid.")
								&& !frame.getClassName().startsWith(AppHost.class.getName())) {
							throw new AppExit();
						}
					}
				}
			});
		}
		current = null;
		stopped.clear();
		reached.clear();
		external.clear();
		exited = false;
	}

	/** Called after each test. */
	public static void reset() throws Exception {
		idle(300);
		resetStatics(false);
	}

	/** The app's statics as a new process has them; the application object's own may stay. */
	private static void resetStatics(boolean keepApplication) throws Exception {
		for (Map.Entry<Field, Object> e : pristine.entrySet()) {
			Field f = e.getKey();
			if (!keepApplication || f.getDeclaringClass() != EvveNixApp.class) {
				f.set(null, f.getType().getName().startsWith("com.evvenix.brainpopjuniorandroid.") ? null : copy(e.getValue()));
			}
		}
	}

	/** The device is on a connected Wi-Fi network, and its networks carry their type names as a device's do. */
	private static void connectWifi() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				NetworkInfo.State.CONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setActiveNetworkInfo(wifi);
		for (NetworkInfo info : cm.getAllNetworkInfo()) {
			String name = info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : info.getType() == ConnectivityManager.TYPE_MOBILE ? "MOBILE" : "OTHER";
			ReflectionHelpers.setField(info, "mTypeName", name);
		}
	}

	private static void snapshotStatics() throws Exception {
		ClassLoader loader = Global.class.getClassLoader();
		List<String> names = new ArrayList<String>();
		classNames(new File(System.getProperty("app.classes")), "", names);
		for (String name : names) {
			Class<?> c = Class.forName(name, true, loader);
			for (Field f : c.getDeclaredFields()) {
				int m = f.getModifiers();
				if (Modifier.isStatic(m) && !Modifier.isFinal(m) && !f.isSynthetic()) {
					f.setAccessible(true);
					pristine.put(f, copy(f.get(null)));
				}
			}
		}
	}

	private static void classNames(File dir, String pkg, List<String> out) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				classNames(f, pkg + f.getName() + ".", out);
			} else if (f.getName().endsWith(".class") && !pkg.startsWith("androidx.")) {
				out.add(pkg + f.getName().substring(0, f.getName().length() - 6));
			}
		}
	}

	private static Object copy(Object value) {
		if (value != null && value.getClass().isArray()) {
			Object out = Array.newInstance(value.getClass().getComponentType(), Array.getLength(value));
			System.arraycopy(value, 0, out, 0, Array.getLength(value));
			return out;
		}
		return value;
	}

	// ---- running the app ----

	/** Starts the app from its launcher screen and lets the splash wait its three seconds. */
	public static SplashActivity startApp() {
		return startApp(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
	}

	public static SplashActivity startApp(Intent intent) {
		return startApp(intent, 3000);
	}

	/** Starts the app from the intent and lets the splash wait for the millis given. */
	public static SplashActivity startApp(Intent intent, long waitMillis) {
		intent.setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
		orientFor(SplashActivity.class);
		if (current != null && !current.get().isDestroyed() && !stopped.contains(current)) {
			current.pause();
			current.stop();
			stopped.add(current);
		}
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, intent).setup();
		soundsLoaded();
		if (!splash.get().isFinishing()) {
			splash.windowFocusChanged(true);
		}
		current = splash;
		reached.add(SplashActivity.class.getSimpleName());
		System.out.println("screen: SplashActivity");
		try {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(waitMillis));
		} catch (AppExit e) {
			exited = true;
		}
		return splash.get();
	}

	/** Idles the app until it starts another activity, builds that one and returns it. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Class<T> expected) {
		Intent intent = waitForStart(20000);
		if (intent == null) {
			throw new AssertionError("no screen started after " + reached + "; expected " + expected.getSimpleName());
		}
		Activity opened = open(intent);
		if (!expected.isInstance(opened)) {
			throw new AssertionError("opened " + opened.getClass().getSimpleName() + ", expected " + expected.getSimpleName());
		}
		return (T) opened;
	}

	/** The intents sent out of the app so far, after idling a little. */
	public static List<Intent> external() {
		waitForStart(100);
		return external;
	}

	/** The requests that reached the stand-in server and hold the part, after idling a little. */
	public static List<String> requests(String part) throws Exception {
		idle(300);
		List<String> out = new ArrayList<String>();
		for (String r : new ArrayList<String>(server().requests)) {
			if (r.contains(part)) {
				out.add(r);
			}
		}
		return out;
	}

	/** Idles the main looper for up to millis of real time, until the app starts an activity. */
	public static Intent waitForStart(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (intent != null && intent.getComponent() != null) {
				return intent;
			}
			if (intent != null) {
				external.add(intent);
				continue;
			}
			idle(10);
		}
		return null;
	}

	/** Lets millis of the app's time pass at once, for waits that need no answer from the server. */
	public static void waitFor(long millis) {
		try {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		} catch (AppExit e) {
			exited = true;
		}
		idle(20);
	}

	/** The app's process ends and starts again: its statics start afresh, its saved data stays. */
	public static void restartProcess() throws Exception {
		resetStatics(true);
		RuntimeEnvironment.getApplication().onCreate();
		current = null;
	}

	/** Idles the main looper for about millis of real time, letting the clock run as fast. */
	public static void idle(long millis) {
		long end = System.currentTimeMillis() + millis;
		do {
			try {
				ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.MILLISECONDS);
			} catch (AppExit e) {
				exited = true;
				return;
			}
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		} while (System.currentTimeMillis() < end);
	}

	/** Builds the activity that the intent names, moving the current one to the back as Android does. */
	public static Activity open(Intent intent) {
		Class<? extends Activity> cls;
		try {
			cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
		ActivityController<? extends Activity> previous = current;
		if (previous != null && !previous.get().isDestroyed()) {
			previous.pause();
		}
		orientFor(cls);
		ActivityController<? extends Activity> next = null;
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0) {
			for (ActivityController<? extends Activity> c : stopped) {
				if (c.get().getClass() == cls && !c.get().isFinishing()) {
					next = c;
				}
			}
		}
		if (next != null) {
			stopped.remove(next);
			next.restart().start().resume();
		} else {
			next = Robolectric.buildActivity(cls, intent).setup();
			next.windowFocusChanged(true);
		}
		current = next;
		reached.add(cls.getSimpleName());
		System.out.println("screen: " + cls.getSimpleName());
		if (previous != null && !previous.get().isDestroyed()) {
			previous.stop();
			if (previous.get().isFinishing()) {
				previous.destroy();
			} else {
				stopped.add(previous);
			}
		}
		idle(50);
		return next.get();
	}

	/** The device's sound pool finishes loading the sounds that the app gave it. */
	private static void soundsLoaded() {
		android.media.SoundPool pool = ReflectionHelpers.getField(Global.getInstance(), "soundPool");
		if (pool != null) {
			for (Field sound : R.raw.class.getFields()) {
				shadowOf(pool).notifyResourceLoaded(ReflectionHelpers.getStaticField(R.raw.class, sound.getName()), true);
			}
		}
	}

	/** The device turns to the orientation that the manifest asks of the activity. */
	private static void orientFor(Class<? extends Activity> cls) {
		try {
			android.content.pm.ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager()
					.getActivityInfo(new android.content.ComponentName(RuntimeEnvironment.getApplication(), cls), 0);
			boolean landscape = info.screenOrientation == android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
					|| info.screenOrientation == android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			RuntimeEnvironment.setQualifiers(landscape ? "+land" : "+port");
		} catch (android.content.pm.PackageManager.NameNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	// ---- reading what a screen shows ----

	/** The topmost control that a screen placed at the frame (design units), as its UIEngine places it. */
	public static View control(Activity activity, CGRect frame) {
		ViewGroup base = activity.findViewById(R.id.inner_content_layout);
		int gridX = Global.getPx(frame.x - 4) + Global.gridSize, gridY = Global.getPx(frame.y - 4) + Global.gridSize;
		for (int i = base.getChildCount() - 1; i >= 0; i--) {
			View v = base.getChildAt(i);
			if (!(v.getLayoutParams() instanceof RelativeLayout.LayoutParams)
					|| (v instanceof TextView && !(v instanceof Button)) || (v instanceof ImageView && !(v instanceof ImageButton))) {
				continue;
			}
			RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) v.getLayoutParams();
			if ((p.leftMargin == gridX && p.topMargin == gridY) || (p.leftMargin == Global.getPx(frame.x) && p.topMargin == Global.getPx(frame.y))) {
				return v;
			}
		}
		throw new AssertionError("no control at " + frame + " on " + activity.getClass().getSimpleName());
	}

	public static void tap(Activity activity, CGRect frame) {
		tap(control(activity, frame));
	}

	/** Touches the middle of the view as a finger would, unless the screen blocks touches, and lets the app answer. */
	public static void tap(View view) {
		idle(20);
		Activity activity = current != null ? current.get() : null;
		if (!(activity instanceof EvveNixActivity && ((EvveNixActivity) activity).blockEvents)) {
			float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
			long now = android.os.SystemClock.uptimeMillis();
			view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
			view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		}
		idle(50);
	}

	/** The shown view of the type that a screen gave the id (a subject button, a list row's button). */
	public static <V extends View> V withId(Activity activity, Class<V> type, int id) {
		idle(50);
		for (View v : views(activity.getWindow().getDecorView())) {
			if (type.isInstance(v) && v.getId() == id && v.isShown()) {
				return type.cast(v);
			}
		}
		throw new AssertionError("no " + type.getSimpleName() + " " + id + " on " + activity.getClass().getSimpleName());
	}

	/** From the main menu, browse movies, then the subject, then the unit: the unit's topics. */
	public static BrowseTopicsActivity browseTo(MainMenuActivity menu, int subject, int unit) {
		tap(menu, menu.VIEWRECT_COMMON_BUTTON1);
		BrowseMoviesActivity subjects = next(BrowseMoviesActivity.class);
		tap(withId(subjects, Button.class, subject));
		BrowseUnitsActivity units = next(BrowseUnitsActivity.class);
		tap(withId(units, UIEngine.PlayMovieButton.class, unit));
		return next(BrowseTopicsActivity.class);
	}

	/** From the main menu, the topic at the tile of the subject's unit: the screen that it opens. */
	public static <T extends Activity> T openTopic(MainMenuActivity menu, int subject, int unit, int tile, Class<T> screen) {
		tap(withId(browseTo(menu, subject, unit), UIEngine.PlayMovieButton.class, tile));
		return next(screen);
	}

	/** The device's player: the movie gets ready, then plays on for a second. */
	public static void play(android.widget.VideoView video) {
		shadowOf(video).getOnPreparedListener().onPrepared(null);
		video.seekTo(video.getCurrentPosition() + 1000);
		idle(300);
	}

	/** The user leaves the app for the home screen: the current screen is paused and stopped. */
	public static void toBackground() {
		current.pause();
		current.stop();
		if (!current.get().isFinishing()) {
			stopped.add(current);
		}
		idle(50);
	}

	/** The user comes back to the app's screen that was left in the background. */
	public static void toForeground() {
		stopped.remove(current);
		current.restart();
		current.start();
		current.resume();
		idle(50);
	}

	/** The device's back key. */
	public static void back() {
		current.get().onBackPressed();
		idle(50);
	}

	/** The dialog that the app shows, after idling until one is showing. */
	public static AlertDialog dialog() {
		for (int i = 0; i < 500; i++) {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			if (dialog != null && dialog.isShowing()) {
				return dialog;
			}
			idle(10);
		}
		throw new AssertionError("no dialog showing on " + reached);
	}

	public static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	public static String title(AlertDialog dialog) {
		return shadowOf(dialog).getTitle().toString();
	}

	/** Presses one of the dialog's buttons (DialogInterface.BUTTON_...) and lets the app answer. */
	public static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		idle(50);
	}

	public static List<View> views(View view) {
		List<View> out = new ArrayList<View>();
		out.add(view);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.addAll(views(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out;
	}

	public static TextView textView(Activity activity, String text) {
		for (View v : views(activity.getWindow().getDecorView())) {
			if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
				return (TextView) v;
			}
		}
		throw new AssertionError("no text " + text + " in " + texts(activity));
	}

	public static boolean showsBitmap(Activity activity, android.graphics.Bitmap bitmap) {
		for (View v : views(activity.getWindow().getDecorView())) {
			if (v instanceof ImageView && ((ImageView) v).getDrawable() instanceof android.graphics.drawable.BitmapDrawable
					&& ((android.graphics.drawable.BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap() == bitmap) {
				return true;
			}
		}
		return false;
	}

	public static List<String> texts(Activity activity) {
		List<String> out = new ArrayList<String>();
		for (View v : views(activity.getWindow().getDecorView())) {
			if (v instanceof TextView && ((TextView) v).getText() != null) {
				out.add(((TextView) v).getText().toString());
			}
		}
		return out;
	}
}
