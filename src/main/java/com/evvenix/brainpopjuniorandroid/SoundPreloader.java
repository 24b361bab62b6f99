/*
 * Wraps an HTTP download of one URL in the ImagePreloader lifecycle. The constructor creates a
 * SoundLoader that uses the URL as both address and ID, with this object as its callback. load()
 * starts the request, and release() cancels requests for the app context and drops the loader. The
 * response handlers set the inherited state field: 0 for a success, 2 for a failure or for a
 * success that arrives after cancel. A failure also reports the ID to failure(), which is empty
 * here.
 */
package com.evvenix.brainpopjuniorandroid;

import android.content.Context;
import android.util.Log;

import com.dd.plist.NSDictionary;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;

public class SoundPreloader extends ImagePreloader implements LoadCallback
{
	private SoundLoader soundLoader;
	
	public SoundPreloader(String url,ImagePreloadingHandler _handler)
	{
		super(url, _handler);
		soundLoader = new SoundLoader(EvveNixApp.getContext(), url, url, this);
	}
	
	@Override
	public void release()
	{
		super.release();
		soundLoader.cancel();
		// After release, soundLoader is null, so load() must not be called again.
		soundLoader = null;
	}
	
	//****************
	// Public API
	//****************
	
	public void load()
	{
		soundLoader.start();
	}
	
	private class SoundLoader
	{
		private final LoadCallback _callback;
		private final AsyncHttpClient _client;
		private final Context _context; 
		private final String _url; 
		/**
		 * cancel() sets this flag and the response handlers read it. A success delivered after
		 * cancel therefore ends with state 2 rather than 0.
		 */
		private boolean _cancelled;
		
		public String ID;
		public NSDictionary dictionary;
	    public String result;
	    
		SoundLoader(Context context, String url, String id, LoadCallback callback) 
		{
			ID = id;
			_callback=callback;
			_client = new AsyncHttpClient();
			_context = context;
			_url = url;
			_cancelled = false;
		}
		
		//****************
		// Public API
		//****************
		
		public void start()
		{
			Logger.write("Starting network call to "+_url+" from context "+_context);
			
			_client.get(_context, _url, new BinaryHttpResponseHandler() 
			{
				@Override
				public void onSuccess(byte[] _response) 
				{
					Logger.write("Success "+_url);
					// State is set to 0 first and then overwritten with 2 when the loader was
					// cancelled. The downloaded bytes are not stored.
					state = 0;
					if (_cancelled)
					{
						state = 2;
						return;
					}
					return;
				}
				
				@Override
				public void onFailure(Throwable error) 
				{
					state = 2;
					if (_cancelled)
					{
						state = 2;
					}
					Logger.write("Failed "+_url+" with error"+error);
					// The callback field is final but may be null. Only the failure path reports
					// back; a success calls nothing.
					if (_callback != null)
						_callback.failure(ID);
					return;
				}
			});
		}
		
		public void cancel()
		{
			Log.v("EvveNix","Trying to cancel all connections from context "+_context);	
			// Passing true lets loopj interrupt requests that are already running, not only queued
			// ones. All requests made with this context are affected.
			_client.cancelRequests(_context,true);
			_cancelled=true;
		}
	}

	@Override
	public void success(String ID) {
	}

	@Override
	public void failure(String ID) {
	}

	@Override
	public void setCallback() {
	}
	
	
}
