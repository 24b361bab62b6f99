/*
 * Reads the data URI of an activity's launch intent into a host, two path segments and a content
 * type, and later opens a quiz screen for that content. One shared instance keeps these fields
 * between calls: checkUri fills them and sets hasUri, and goUriLesson uses them once and clears
 * the flag.
 */
package com.evvenix.brainpopjuniorandroid;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.List;

public class UriHandler {
	
	public static UriHandler instance = null;

	public boolean startedApp = false;
	
	public String cat1, cat2, cat3, type;
	
	public int lesson, unit, level;
	
	public boolean hasUri;
	
	public static UriHandler getInstance(){
		if(instance == null)
			instance = new UriHandler();
		return instance;
	}
	

	public boolean checkUri(Activity a){

		Intent intent = a.getIntent();
		lesson = 0;
		unit = 0;
		level = 0;
		type = null;
		if(intent != null){

			Uri uri = intent.getData();
			if(uri == null) return false;
			List<String> params = uri.getPathSegments();
			if(params == null) 
				return false;
			if(params.size() < 2) return false;
			// Two segments carry no type, so the type defaults to movie: path /a/b gives movie,
			// and /a/b/easyquiz gives easyquiz.
			if(params.size() == 2){
				type = "movie";
			} else type = params.get(2);
			cat1 = uri.getHost();
			cat2 = params.get(0);
			cat3 = params.get(1);
			hasUri = true;
			Logger.write("Has Uri with params: " + cat1 + ":" + cat2 + ":" + cat3 + "->" + lesson);
		} 
		// Once the app has started, the activity that received the intent is finished.
		if(startedApp){
			a.finish();
			return hasUri;
		}
		return hasUri;
	}


	public void goUriLesson( EvveNixActivity parent ) {
		if(hasUri){
			//it has been processed, clear the flag
			hasUri = false;
			String url = "https://app.example/" + cat1 + "/" + cat2 + "/" + cat3 + "/ipad.plist";
			Logger.write("Lauching URI with type " + type + " and url " + url);
						
			// Only the two quiz types open a screen. Other types are dropped after the flag is
			// cleared.
			if(type.equalsIgnoreCase("easyquiz") || type.equalsIgnoreCase("hardquiz") ){
				
				String contextType = "hardquiz";
				if(type.equalsIgnoreCase("easyquiz") ) contextType = "easyquiz";
				Item movie = new Item("", "", url);
				ContextDataQuiz cq = new ContextDataQuiz(contextType, movie );
				ScreenManager.getInstance().gotoScreen(parent, cq);
			
			} 
		}

	}

}
