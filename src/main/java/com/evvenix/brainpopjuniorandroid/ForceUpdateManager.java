/*
 * Checks whether a newer app version is required. It fetches a JSON file from a fixed URL and
 * compares its version with the installed versionCode. When an update is needed, the link from the
 * JSON is stored in the singleton's link field. The static isSending flag allows only one request
 * at a time. A busy client or no network fails the callback at once. A successful response always
 * ends in callback.success, even if the JSON does not parse. A failed request resets the Global
 * upgrade fields and calls callback.failure. cancel makes both handlers return before their
 * callbacks.
 */
package com.evvenix.brainpopjuniorandroid;

import android.content.pm.PackageManager;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class ForceUpdateManager 
{
	public static final String TAG = "ForceUpdateManager";
	private static ForceUpdateManager instance;
	/**
	 * This flag is static and shared. It is set before a request starts, and both handlers clear
	 * it before checking for cancellation, so a cancelled request that completes still clears it.
	 */
	private static boolean isSending;
	/**
	 * The link stays null until a response says an update is needed. After that it keeps its
	 * value; a later response that needs no update does not clear it.
	 */
	public String link = null;
	public static ForceUpdateManager getInstance()
	{
		if(instance == null)
		{
			instance = new ForceUpdateManager();
			instance.init();
		}
		
		return instance;
	}
	
	private ForceUpdateRequest request = null;
	/**
	 * The callback may be null; every call to it is guarded.
	 */
	public void getForcedUpdateInformation(LoadCallback callback)
	{
		if(isSending)
		{
			if (callback != null) callback.failure("ForceUpdate");
			return;
		}
		
		if(!Global.haveNetworkConnection())
		{
			if (callback != null) callback.failure("ForceUpdate");	
			return;
		}
		
		ForceUpdateManager.isSending = true;
		// A new request replaces the reference to the previous one.
		request = new ForceUpdateRequest(callback);
		request.start();
	}
	
	private void init() 
	{ 
		
	}
	
	public class ForceUpdateRequest
	{
		public String _url;
		public String _deviceInfo = null;
		private final LoadCallback _callback;
		private final AsyncHttpClient _client;
		private boolean _cancelled;
		
		ForceUpdateRequest(LoadCallback callback)
		{
			_callback = callback;
			_client = new AsyncHttpClient();
			_url = "https://www.app-updates.example/idevice/app_update.json";
			_cancelled = false;
		}
		
		public void start()
		{
			Logger.write("AppLoginLogout", "Starting ForceUpdateRequest to " + _url);
			
			_client.get(EvveNixApp.getContext(), _url,
			new AsyncHttpResponseHandler()
			{
				@Override
				public void onSuccess(String response)
				{
					ForceUpdateManager.isSending = false;
					
					if(_cancelled) return;
					try
					{
						JSONObject json = new JSONObject(response);
						  
						// If the "jrAndroid" key is missing, the link stays null.
						String forcedUpdateLink = null;
						try
						{
							forcedUpdateLink = json.getString("jrAndroid");
						}
						catch(JSONException e)
						{
							forcedUpdateLink = null;
						}
						
						String forcedAndroidUpdateVersionString = null;
						int version = 0;
						
						try
						{
							forcedAndroidUpdateVersionString = json.getString("jrAndroidVersion");
						}
						catch(JSONException e)
						{
						}
						
						try 
						{
							version = EvveNixApp.getContext().getPackageManager().getPackageInfo(EvveNixApp.getContext().getPackageName(), 0).versionCode;
						} 
						catch (PackageManager.NameNotFoundException e) 
						{
							version = 0;
						}
						
						int forcedAndroidUpdateVersion = 0;
						// An update counts as necessary unless a version string is present and
						// parses to a value at or below the installed code. For example, "42" with
						// versionCode 45 means no update. A missing string means an update, and a
						// non-numeric string becomes 0, which means no update for any code of 0 or
						// more.
						boolean isUpdateNecessary = true;
						if(forcedAndroidUpdateVersionString != null)
						{
							try
							{
								forcedAndroidUpdateVersion = Integer.parseInt(forcedAndroidUpdateVersionString);
							}
							catch(Exception e)
							{
								forcedAndroidUpdateVersion = 0;
							}
							
							if(forcedAndroidUpdateVersion <= version)
							{
								isUpdateNecessary = false;
							}
						}
						
						if(isUpdateNecessary)
						{
							ForceUpdateManager.getInstance().link = forcedUpdateLink;							
						}
					} 
					catch (JSONException e) 
					{
						e.printStackTrace();
					}
					// This is reached after a JSON parse error too, so callers get success even
					// when nothing was read.
					if(_callback != null) _callback.success("ForceUpdate");
				}
				
				@Override
				public void onFailure(Throwable error)
				{
					Logger.write("AppLoginLogout", "Failed sending ForceUpdateRequest with error" + error);
					ForceUpdateManager.isSending = false;
					
					if(_cancelled) return;
					
					// Clears every Global upgrade field before reporting failure.
					Global.shouldUpgrade = false;
				    Global.upgradeCount = 0;
				    Global.upgradeToVersion = 0;
				    Global.upgradeMessage = null;
				    Global.upgradeUrl = null;
				    Global.upgradeToVersionName = null;
				    Global.forceUpgrade = false;
				    if(_callback != null) _callback.failure("ForceUpdate");
				}
			});
			
		}
		
		public void cancel()
		{
			Logger.write("AppLoginLogout", "Trying to cancel ForceUpdateRequest");
			// Cancels every request this client has open for the app context, interrupting any
			// that are running. The flag then stops the handlers from acting on a late response.
			_client.cancelRequests(EvveNixApp.getContext(), true);
			_cancelled = true;
		}
	}
}
