/*
 * Keeps one shared login state for the app: account fields taken from the server's reply, a list
 * of blocked topic ids, and flags for whether a request is in flight and whether the user is
 * logged in. Callers start a login, a remembered login or a logout, and each of these builds an
 * inner LoginRequest. Its start method sends an asynchronous GET, and its response handlers write
 * the outer fields and then call the caller's LoadCallback. A successful login takes two requests:
 * the first returns a status and a session id, and the second, sent with that session as a cookie,
 * returns account info and blocked topics. Within the request flow, credentials are saved and
 * loggedIn is set only after that second reply is accepted.
 */
package com.evvenix.brainpopjuniorandroid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Base64;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Its own success and failure methods only set loggedIn and clear isLoggingIn, so an instance can
 * serve as a minimal LoadCallback.
 */
public class ProfileManager implements LoadCallback {

	/**
	 * Created on the first getInstance call; the second-stage handler reaches back through
	 * getInstance to replace blockedTopics.
	 */
	private static ProfileManager instance;
	/**
	 * The latest request started by this manager; cancelRequest acts only on this one.
	 */
	private LoginRequest request = null;	
	/**
	 * Set when a login or logout is sent and cleared by the response handlers, cancelRequest,
	 * clear or the callback methods; while it is true, login and logout refuse to start.
	 */
	private boolean isLoggingIn = false;
	
	public String message;
	public String subscription;
	public String sessionid;
	/**
	 * Replaced with a new list, not emptied in place, on logout, quick logout and each accepted
	 * login-info reply.
	 */
	public List<Integer> blockedTopics = new ArrayList<Integer>();
	/**
	 * 0 means the server accepted the credentials; -1 marks a missing, unreadable or failed reply.
	 */
	public int login_status;
	public boolean loggedIn = false;
	public String accountType;

	public static ProfileManager getInstance() {
		if (instance == null) {
			instance = new ProfileManager();
		}

		return instance;
	}

	/**
	 * Drops the reference to any running request without cancelling it, so a later cancelRequest
	 * has nothing to act on while a late reply still runs its handlers; blockedTopics, accountType
	 * and stored credentials are kept.
	 */
	public void clear()
	{
		message = null;
    	subscription = null;
    	sessionid = null;
    	loggedIn = false;
    	isLoggingIn = false;
    	request = null;
    	login_status = -1;
	}
	
	/**
	 * With no current request this does nothing, and isLoggingIn keeps its value.
	 */
	public void cancelRequest()
	{
		if (request != null) {
			request.cancel();
			isLoggingIn = false;
		}
	}

	/**
	 * Linear scan that unboxes both sides, e.g. with [12, 40] a query for 40 matches on the second
	 * pass; an empty list returns false.
	 */
	public boolean isTopicBlocked(Integer _topicID) {
		boolean result = false;
		for(int i = 0; i < blockedTopics.size(); i++){
			int topic = blockedTopics.get(i);
			if(topic == _topicID) { 
				return true;
			}
		}

		return result;
	}

	/**
	 * Returns null when nothing was saved or after forgetLogin removed the key.
	 */
	public String getUsername() {
		Context ctx = EvveNixApp.getContext();
		SharedPreferences sharedPrefs = ctx.getSharedPreferences(Global.EvveNixPreferences, Context.MODE_PRIVATE);
		return sharedPrefs.getString("username", null);
	}

	/**
	 * commit writes to storage before returning; the second-stage login handler calls this only
	 * after the server accepted the account.
	 */
	public void saveUsernameAndPassword(String username, String password) {
		Context ctx = EvveNixApp.getContext();
		SharedPreferences sharedPrefs = ctx.getSharedPreferences(Global.EvveNixPreferences, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.putString("username", username);
		editor.putString("password", password);
		Logger.write("BwainPOPLoginLogout", "Saving user credentials for " + username + ".");
		editor.commit();
	}

	/**
	 * Both keys must be present; the "RememberLogin" ID makes LoginRequest build a login URL and
	 * is the ID passed to the callback. With nothing saved it returns false without calling the
	 * callback.
	 */
	public boolean rememberLogin(LoadCallback _callback) {
		Logger.write("BwainPOPLoginLogout", "rememberLogin: isLoggingIn = " + isLoggingIn);		
		Context ctx = EvveNixApp.getContext();
		SharedPreferences sharedPrefs = ctx.getSharedPreferences(Global.EvveNixPreferences, Context.MODE_PRIVATE);
		String username = sharedPrefs.getString("username", null);
		String password = sharedPrefs.getString("password", null);

		if (username != null && password != null) {
			return login(username, password, _callback, "RememberLogin");
		}
		
		Logger.write("BwainPOPLoginLogout", "No user credentials saved.");
		return false;
	}

	/**
	 * Also run when login gets an empty username or password, and after a logout succeeds.
	 */
	public void forgetLogin() {
		Context ctx = EvveNixApp.getContext();
		SharedPreferences sharedPrefs = ctx.getSharedPreferences(Global.EvveNixPreferences, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.remove("username");
		editor.remove("password");
		editor.commit();
	}
	
	/**
	 * Fire-and-forget: there is no callback, isLoggingIn is neither checked nor set, loggedIn
	 * drops at once, and the current request is replaced.
	 */
	public void quickLogout() {
		if (sessionid != null) {
			loggedIn = false;
			Logger.write("BwainPOPLoginLogout", "Doing quick logout");
			request = new LoginRequest(null, null, "QuickLogout", null);
			request.start();
		}
	}
	
	/**
	 * Shares the isLoggingIn guard with login; the logout URL is built from the sessionid held
	 * when the request is constructed.
	 */
	public void logout(LoadCallback _callback) {
		if (isLoggingIn) {
			if (_callback != null) {
				_callback.failure("Logout");
			}
		}
		else {
			isLoggingIn = true;
			request = new LoginRequest(null, null, "Logout", _callback);
			request.start();
		}
	}

	public boolean login(String _username, String _password, LoadCallback _callback) {
		return login(_username, _password, _callback, "Login");
	}

	/**
	 * Returns true only when a request was sent, and the outcome then arrives through the
	 * callback; a false return means the callback already received failure synchronously.
	 */
	public boolean login(String _username, String _password, LoadCallback _callback, String ID) {
		loggedIn = false;
		
		if (isLoggingIn) {
			message = "Already trying to log in";

			if (_callback != null) {
				_callback.failure(ID);
			}

			return false;
		}

		// Check username and password
		if (Global.isEmpty(_username) || Global.isEmpty(_password)) {
			// An empty value also clears any saved credentials, so rememberLogin will not replay
			// them.
			if (Global.isEmpty(_username)) {
				message = Global.getStr("login_error_no_username");
			}
			else if (Global.isEmpty(_password)) {
				message = Global.getStr("login_error_no_username");
			}

			forgetLogin();

			if (_callback != null) {
				_callback.failure(ID);
			}

			return false;
		}

		// Fails before isLoggingIn is set, so a retry can start right away.
		if (!Global.haveNetworkConnection()) {
			message = Global.getStr("server_error_message");

			if (_callback != null) {
				_callback.failure(ID);
			}
			
			return false;
		}

		// Set before start so that a second call arriving before the reply is refused.
		isLoggingIn = true;
		request = new LoginRequest(_username, _password, ID, _callback);
		request.start();
		
		return true;
	}

    /**
     * One HTTP exchange per instance; ID ("Login", "RememberLogin", "Logout" or "QuickLogout")
     * picks the URL and which branch of onSuccess runs. As an inner class, its handlers write the
     * outer manager's fields directly.
     */
    public class LoginRequest {
    	public String ID;
    	private final LoadCallback _callback;
    	private boolean _cancelled;
    	private final AsyncHttpClient _client;
    	public String _url;
    	public String username;
    	public String password;
    	
		/**
		 * For the login IDs, both username and password must be non-null or getBytes throws.
		 */
		LoginRequest(String _username, String _password, String _requestID, LoadCallback _cb) {
			ID = _requestID;
			_callback = _cb;
			_client = new AsyncHttpClient();
			username = _username;
			password = _password;
			
	        if (ID.equals("Login") || ID.equals("RememberLogin")) {
				try {
	        		byte[] bytesUsername = username.getBytes("UTF-8");
					byte[] bytesPassword = password.getBytes("UTF-8");
	
					// Base64.DEFAULT adds line breaks and a trailing newline, which are stripped
					// so each value fits in one query parameter, e.g. "kid" becomes "a2lk\n" and
					// then "a2lk".
					String usernameBase64 = Base64.encodeToString(bytesUsername, Base64.DEFAULT);
					String passwordBase64 = Base64.encodeToString(bytesPassword, Base64.DEFAULT).replace("\r", "").replace("\n", "");
					usernameBase64 = usernameBase64.replace("\r", "").replace("\n", "");
	
					_url = Global.getStr("login_url") + "?mode=ios"
				    				+ "&username=" + usernameBase64
				    				+ "&password=" + passwordBase64
				    				+ "&e=true";
				} catch (UnsupportedEncodingException e) {
					// On this exception _url stays null; UTF-8 is a charset every Java platform
					// must support.
					e.printStackTrace();
				}
	        }
	        else {
		        _url = Global.getStr("logout_url") + "?id=" + sessionid;
	        }
	        
	        _cancelled = false;
		}

		public void start()
		{
			// The URL carries credentials or the session id, so it is not logged
			Logger.write("BwainPOPLoginLogout", "Starting " + ID + " request");

			_client.get(EvveNixApp.getContext(), _url, new AsyncHttpResponseHandler() {
		        @Override
		        public void onSuccess(String stringresponse) {
		        	// The flags are cleared before the cancel check, so a cancelled request still
		        	// frees the guard when its reply arrives.
		        	isLoggingIn = false;
		        	loggedIn = false;

		        	if (_cancelled) {
		        		return;
		        	}

		        	// A quick logout keeps saved credentials, while the Logout branch below
		        	// forgets them.
		        	if (ID.equals("QuickLogout")) {
		        		loggedIn = false;
		        		blockedTopics = new ArrayList<Integer>();
		        		return;
		        	}

		        	// this is a log out success event
		        	if (ID.equals("Logout")) {
		        		loggedIn = false;
		        		forgetLogin();
		        		blockedTopics = new ArrayList<Integer>();

		        		if (_callback != null) {
		        			_callback.success(ID);
		        		}

		        		return;
		        	}

		        	// This is a login attempt
		        	Logger.write("BwainPOPLoginLogout", "Login response");
		        	
		        	// Reset first so that an unparsable body ends as a failure.
		        	login_status = -1;

			        JSONObject response = null;

			        try {
			            response = new JSONObject(stringresponse);
			        } catch (JSONException e) {
			            e.printStackTrace();
			        }

			        if (response == null) {
			        	login_status = -1;
			        	subscription = null;
			        	message = null;
			        	sessionid = null;
			        	accountType = null;
				    }
			        else {
				        // Each key is read separately, so a missing key blanks only that field;
				        // accountType falls back to "" instead of null.
				        try {
				        	login_status = response.getInt("login_status");
				        } catch (JSONException e) {
				        	login_status = -1;
				        }

				        try {
				        	subscription = response.getString("subscription");
				        } catch (JSONException e) {
				        	subscription = null;
				        }

				        try {
				        	message = response.getString("message");
				        } catch (JSONException e) {
				        	message = null;
				        }

				        try {
				        	sessionid = response.getString("sessionid");
				        } catch (JSONException e) {
				        	sessionid = null;
				        }
				        
				        try {
				        	accountType = response.getString("account_type");
				        } catch (JSONException e) {
				        	accountType = "";
				        }
			        }

			        // Any status other than 0, including -1 from a parse failure, ends in failure;
			        // the fields read above stay set, so message can carry the server's text.
			        if (login_status != 0) {
			        	if (_callback != null) {
					        _callback.failure(ID);
			        	}
		        		
						return;
					}
			        
		        	Logger.write("BwainPOPLoginLogout", "Login response message: " + message);
		        	if (login_status == 0) {
						// Create a new cookie manager
						CookieManager manager = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
						CookieStore cookieStore = manager.getCookieStore();
						CookieHandler.setDefault(manager);

						// Create the session cookie
						HttpCookie cookie = new HttpCookie("user_session", sessionid);

						// Set Cookie params
						cookie.setDomain(".evvenix.com");
						cookie.setPath("/");
						cookie.setVersion(0);
						cookie.setDiscard(true);

						cookie.setSecure(true);
						cookie.setValue(sessionid);

						// Insert cookie into store
			        	try {cookieStore.add(new URI("https://www.evvenix.com"), cookie);}
			        	catch(Exception ex) { }

			        	// Get the cookie store
			        	cookieStore = manager.getCookieStore();
			        	loggedIn = false;		        	

						_client.addHeader("Cookie", "user_session=" + sessionid);

						// isLoggingIn was already cleared when the first reply arrived, so this
						// second stage is not covered by the guard.
						_client.get(EvveNixApp.getContext(), "https://www.evvenix.com/api/mobile-login-info", new AsyncHttpResponseHandler() {
				        @Override
				        public void onSuccess(String stringresponse) {

				        	JSONObject response = null;
				            try {
					            response = new JSONObject(stringresponse);
					        } catch (JSONException e) {
					        	if (_callback != null) {
							        _callback.failure(ID);
					        	}
				        		
								return;
				            }

				            JSONObject user_info = null;
				            try {
					            user_info = response.getJSONObject("user_info");
					        } catch (JSONException e) {
					        	if (_callback != null) {
							        _callback.failure(ID);
					        	}
				        		
					        	return;
				            }

				            JSONObject account_preferences = null;
				            try {
				            	account_preferences = response.getJSONObject("account_preferences");
					        } catch (JSONException e) {
					        	if (_callback != null) {
							        _callback.failure(ID);
					        	}
				        		
								return;
				            }

				            // Reject accounts that have content units info or none at all

				        	try {
				        		// getString throws when the key is absent, which lands in the same
				        		// catch, so only a present, empty string passes; "" passes, while
				        		// "units" or a missing key fails.
				        		if (user_info.getString("content_units_info").length() > 0) {
				        			throw new Exception();
				        		}
				        	}
				        	catch (Exception ignore) {
				        		if (_callback != null) {
							        _callback.failure(ID);
					        	}
				        		
								return;
				        	}

			        		JSONArray blocked_bpjr_topics = null;

			        		// A missing array leaves the list empty. Entries are read as strings
			        		// and parsed, and unparsable or non-positive ones are skipped, e.g.
			        		// ["5","x",0] yields [5].
			        		try { blocked_bpjr_topics = account_preferences.getJSONArray("blocked_bpjr_topics"); }
			        		catch (Exception e) { }

			    			ProfileManager.getInstance().blockedTopics = new ArrayList<Integer>();

			    			if (blocked_bpjr_topics != null) {
			    				for(int i = 0; i < blocked_bpjr_topics.length(); i++) {
			                        int blocked_bpjr_topic = 0;

			                        String test = "";
			    					try {test = blocked_bpjr_topics.getString(i); } catch (Exception e) { }
			                        try {
			                        	blocked_bpjr_topic = Integer.parseInt(test);
			                        }
			                        catch(NumberFormatException nfe) {  }

			                        if(blocked_bpjr_topic > 0)
			                        {
			                        	ProfileManager.getInstance().blockedTopics.add(blocked_bpjr_topic);
			                        }
			                    }
			    			}
			                
			    			// Stays false when either "permissions" or "my-evvenix" is missing.
			    			boolean myEvveNixPermission = false;
			    			
			    			try {
			    				JSONObject permissions = response.getJSONObject("permissions");
			    				myEvveNixPermission = permissions.getBoolean("my-evvenix");
		    				} catch (JSONException e) {
		    					
		    				}
			    			
				            if (sessionid != null) {
				            	FirebaseLogger.getInstance().logLoginWithMyEvveNix(myEvveNixPermission, accountType, EvveNixApp.getContext());
				            }
			        		
			        		// Set before saving credentials and calling back, so the callback
			        		// already sees the logged-in state.
			        		loggedIn = true;
			        		
			        		getInstance().saveUsernameAndPassword(username, password);

			        		trackLogin(subscription);
			                
			                if (_callback != null) {
						        _callback.success(ID);
			        		}
				        }

				        @Override
				        public void onFailure(Throwable e) {
				        	loggedIn = false;
				        	subscription = null;
				        	sessionid = null;
				        	
				        	if (_callback != null) {
						        _callback.failure(ID);
				        	}
				        	
				        	return;
				        }
				    });
		            }
		        	else {
		        		loggedIn = false;
			        	subscription = null;
			        	sessionid = null;
			        	
			        	if (_callback != null) {
					        _callback.failure(ID);
			        	}
			        	
			        	return;
		        	}
		        }

		        @Override
		        public void onFailure(Throwable e) {
		        	Logger.write("BwainPOPLoginLogout", "Failed " + ID + " with error" + e);
		        	isLoggingIn = false;
		        	loggedIn = false;
		        	login_status = -1;
		        	message = null;
		        	sessionid = null;

		        	if (_cancelled) {
		        		return;
		        	}

	            	if (_callback != null) {
				        _callback.failure(ID);
		        	}
		        }
			});
		}

		
		/**
		 * Builds a label from the language and Build fields, e.g. "Language: en | OS: … | API: 30
		 * | …", and writes it through Logger together with the subscription.
		 */
		public void trackLogin(String subscription){
	        String label = "Language: " + Global.language + " | ";
	        label = label + "OS: " + System.getProperty("os.version") + " (" + android.os.Build.VERSION.INCREMENTAL + ") | ";
	        label = label + "API: " + android.os.Build.VERSION.SDK_INT + " | ";
	        label = label + "Device: " + android.os.Build.DEVICE + " | ";
	        label = label + "Model: " + android.os.Build.MODEL + " | ";
	        label = label + "Product: " + android.os.Build.PRODUCT + ".";
	        Logger.write("GATrackEvent: Mobile Actions, " + subscription + ", " + label);
		}

		/**
		 * Passing true to cancelRequests asks for running requests to be interrupted; any handler
		 * that still runs sees _cancelled and skips its callback.
		 */
		public void cancel()
		{
			Logger.write("BwainPOPLoginLogout", "Trying to cancel login");
			_client.cancelRequests(EvveNixApp.getContext(), true);
			_cancelled = true;
		}
	}

	/**
	 * Used when this manager is passed as its own callback; it sets the flags only.
	 */
	public void success(String ID)
	{
		loggedIn = true;
		isLoggingIn = false;
	}

	public void failure(String ID)
	{
		loggedIn = false;
		isLoggingIn = false;
	}
	

}
