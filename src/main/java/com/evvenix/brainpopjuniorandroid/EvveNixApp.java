/*
 * Application subclass that creates the app-wide BitmapManager and UIEngine as statics when the
 * process builds it. On startup it starts purchase handling and records the package version in
 * Global.
 */
package com.evvenix.brainpopjuniorandroid;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.androidquery.callback.BitmapAjaxCallback;

public class EvveNixApp extends Application {

	private static EvveNixApp instance;
	public static boolean startedAppOnce = false;	
	
	private static BitmapManager _bitmapManager;
    public static BitmapManager getBitmapManager() {
      return _bitmapManager;
    }

    private static UIEngine _UIEngine;
    public static UIEngine UI() {
        return _UIEngine;
    }

	public EvveNixApp() {
		// Set in the constructor, before onCreate, so getContext and UI() work as soon as the
		// Application object exists.
		instance = this;
		_bitmapManager = new BitmapManager();
		_UIEngine = new UIEngine();
	}
	
	public void onLowMemory()
	{
		super.onLowMemory();
		Logger.write("BwainPOP", "Low Memory Warning");
	    // Frees AQuery's cached bitmaps when the system reports low memory.
	    BitmapAjaxCallback.clearCache();
	}
	
	public void onCreate()
	{
		super.onCreate();

		startedAppOnce = false;
		PurchaseManager.getInstance().startApp();
		Logger.write("EvveNixApp.onCreate: Starting EvveNix app");
		
	    PackageManager manager = this.getPackageManager();
	    
	    try {
	      PackageInfo info = manager.getPackageInfo(
	          this.getPackageName(), 0);
	      Global.appVersion = info.versionName;
	      Global.appVersionCode = info.versionCode;
	    }
	    catch (PackageManager.NameNotFoundException e) {
           // If the package can't be found, the version falls back to code 1 and name 1.0.
           Global.appVersionCode = 1;
           Global.appVersion = "1.0";
	      e.printStackTrace();
	    }
	}

    public static Context getContext() {
        return instance;
    }

}
