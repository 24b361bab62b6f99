/*
 * Shows a locked preview of the current topic: breadcrumbs, a preview image, the description and a
 * block saying a subscription or an upgrade is needed. Two buttons follow. Login calls login(),
 * and the other button records whether the current topic is listed among the featured topic's
 * related movies before it moves to the upgrade screen. The hasExplorer and hasFull flags, read
 * once while the screen is built, choose the block image and the second button's image. Both
 * buttons log a tap, adding "_featured" when the current topic is featured.
 */
package com.evvenix.brainpopjuniorandroid;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;

public class MoviePreviewActivity extends EvveNixActivity {
	

	
	/**
	 * Rows stack with 4-unit gaps: 172 + 94 + 4 = 270, 270 + 30 + 4 = 304, 304 + 392 + 4 = 700 and
	 * 700 + 103 + 4 = 807. DESCR shares DESCRIPTION's vertical span but is inset by 15 on each
	 * side.
	 */
	public CGRect VIEWRECT_MOVIEPREVIEW_HEADER = 		        new CGRect(4, 172, 592, 94);
	public CGRect VIEWRECT_MOVIEPREVIEW_BREADCRUMB =  	        new CGRect(4, 270, 592, 30);	
	public CGRect VIEWRECT_MOVIEPREVIEW_PREVIEW =		        new CGRect(4, 304, 592, 392);
	public CGRect VIEWRECT_MOVIEPREVIEW_DESCRIPTION = 	        new CGRect(4, 700, 592, 103);
	public CGRect VIEWRECT_MOVIEPREVIEW_BLOCK = 	        new CGRect(4, 807, 592, 175);
	public CGRect VIEWRECT_MOVIEPREVIEW_DESCR = 	                        new CGRect(19, 700, 562, 103);     
	
	public CGRect VIEWRECT_MOVIEPREVIEW_LOGIN = 	                        new CGRect(67, 887, 200, 51); 
    public CGRect VIEWRECT_MOVIEPREVIEW_SUBSCRIBE =                      new CGRect(333, 887, 200, 51); 
    public CGRect VIEWRECT_MOVIEPREVIEW_LOGIN_MIDDLE = 	        new CGRect(200, 887, 200, 51);
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	     addEvveNixButton(VIEWRECT_COMMON_BUTTON1, "back");
	     addEvveNixButton(VIEWRECT_COMMON_BUTTON2, "free_movies");	
	     addEvveNixButton(VIEWRECT_COMMON_BUTTON3, "search");
		
		 EvveNixApp.UI().addImageView(VIEWRECT_MOVIEPREVIEW_HEADER, "android_movie_banner", false);	   
	     EvveNixApp.UI().addImageView(VIEWRECT_MOVIEPREVIEW_BREADCRUMB, "android_breadcrumbs_bar", false);
		 
	     // Draws the breadcrumb trail onto the bar placed just above it.
	     Global.getBreadCrumbTrail(VIEWRECT_MOVIEPREVIEW_BREADCRUMB, this);
	     
	     
	     Content.Topic topic = ContentManager.getInstance().content.currentTopic;
	     
		 EvveNixApp.UI().addImageView(VIEWRECT_MOVIEPREVIEW_DESCRIPTION, "android_white_area", false);
		 
	 
		
		 
		 // Passing this activity gives getBitmapForUrl a context for loading the bitmap of the
		 // preview icon URL.
		 Bitmap preview = ContentManager.getInstance().getBitmapForUrl(ContentManager.getInstance().content.currentTopic.moviePreviewIconUrl, this);
		 
		 EvveNixApp.UI().addImageView(VIEWRECT_MOVIEPREVIEW_PREVIEW, preview);
		
		 EvveNixApp.UI().addTextView(VIEWRECT_MOVIEPREVIEW_DESCR, topic.description, Global.proxima_nova_bold, 27, Typeface.NORMAL, 19, R.color.description);
		 
		 
		 
		// Explorer holders see the upgrade-required block, and everyone else sees the
		// subscription-required block.
		if (UpgradeManager.getInstance().hasExplorer) {
			
			EvveNixApp.UI().addImageView(VIEWRECT_MOVIEPREVIEW_BLOCK, "android_upgrade_required", false);
		}
		else {
		 
			EvveNixApp.UI().addImageView(VIEWRECT_MOVIEPREVIEW_BLOCK, "android_subscription_required", false);
		}
		 
		EvveNixApp.UI().addButton(VIEWRECT_MOVIEPREVIEW_LOGIN, "android_log_in", false, 1, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                
                // go back to login view
                
                login();
                
                Content.Topic topic = ContentManager.getInstance().content.currentTopic;
                
                // The suffix is empty for a topic that is not featured, so the logged name is
                // "login" or "login_featured".
                String trackingTopic = topic.isFeatured ? "_featured" : "";
                
                FirebaseLogger.getInstance().logButtonTap("preview", "login"+trackingTopic, EvveNixApp.getContext());
                
                Global.getInstance().playClick();
            }
		    
		});
		 
	   // If hasFull is true, the button is "subscribe". If hasFull is false and hasExplorer is
	   // true, it is "upgrade". If neither flag is set, it is "subscribe".
	   String button = "android_subscribe";
	   
	   
	   
	   
       if (!UpgradeManager.getInstance().hasFull) {
           
           if (UpgradeManager.getInstance().hasExplorer) {
               
               button = "android_button_upgrade";
           }
       }
	   
	   EvveNixApp.UI().addButton(VIEWRECT_MOVIEPREVIEW_SUBSCRIBE, button, false, 1, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                
                Content.Topic topic = ContentManager.getInstance().content.currentTopic;
                Content.Topic featTopic = ContentManager.getInstance().content.featuredTopic;
                
                boolean contains = false;
                // The loop compares titles and names case-insensitively and stops at the first
                // match. An empty related list leaves contains false.
                for (int i=0; i<featTopic.relatedMovies.size(); i++) {
                    
                    if (topic.title.equalsIgnoreCase(featTopic.relatedMovies.get(i).name)) {
                        contains = true;
                        break;
                    }
                }
                
                // should be found in featured->related movies
                UpgradeManager.getInstance().fromRelated = contains;
                
                // fromRelated is stored before gotoScreen runs, so it is already set when the
                // upgrade screen starts.
                ScreenManager.getInstance().gotoScreen(MoviePreviewActivity.this, "upgrade");
                
                Global.getInstance().playClick();
                
                // The current topic is read again after navigation to build the tracking name
                // "upgrade" or "upgrade_featured".
                Content.Topic topic2 = ContentManager.getInstance().content.currentTopic;
                
                String trackingTopic = topic2.isFeatured ? "_featured" : "";
                
                FirebaseLogger.getInstance().logButtonTap("preview", "upgrade"+trackingTopic, EvveNixApp.getContext());
            }
            
        });
	   	
	   
	     
		
	}
    
}
