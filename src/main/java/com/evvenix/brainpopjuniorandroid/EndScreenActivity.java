/*
 * Builds the screen shown after a movie ends: the common navigation buttons, a breadcrumb bar, a
 * subject header, a play-again starburst, three related-movie tiles and four feature buttons. The
 * subject index comes from the current topic's default subject name and picks the header and blank
 * tile images. Each tile is layered in order: a blank placeholder, a spinner, an AQuery-loaded
 * icon, then a mask button whose tap calls gotoRelated. gotoRelated wraps the chosen related movie
 * in an Item and hands a ContextDataMovie to ScreenManager. All tile data is read from
 * ContentManager's current topic.
 */
package com.evvenix.brainpopjuniorandroid;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.androidquery.AQuery;

public class EndScreenActivity extends EvveNixActivity
{	
		/**
		 * Layout rects passed to EvveNixApp.UI(). The three topic tiles and the header form a 2x2
		 * grid of 145-unit squares with columns at x 302 and 451 and rows at y 206 and 355. Each
		 * gap is 4 units: 302 + 145 + 4 = 451.
		 */
		public CGRect VIEWRECT_ENDSCREEN_BREADCRUMB					= new CGRect(4,172,592,30);
		public CGRect VIEWRECT_ENDSCREEN_PLAYAGAIN					= new CGRect(4,206,294,294);
		public CGRect VIEWRECT_ENDSCREEN_HEADER						= new CGRect(302,206,145,145);
		public CGRect VIEWRECT_ENDSCREEN_TOPIC1						= new CGRect(451,206,145,145);
		public CGRect VIEWRECT_ENDSCREEN_TOPIC2						= new CGRect(302,355,145,145);
		public CGRect VIEWRECT_ENDSCREEN_TOPIC3						= new CGRect(451,355,145,145);
		/**
		 * The progress rects are 45-unit squares centred in their tiles. For example, 451 + 50 =
		 * 501 and 50 + 45 + 50 = 145, so tile 1's spinner sits at 501,256.
		 */
		public CGRect VIEWRECT_ENDSCREEN_TOPIC1_PROGRESS			= new CGRect(501,256,45,45);
		public CGRect VIEWRECT_ENDSCREEN_TOPIC2_PROGRESS			= new CGRect(352,405,45,45);
		public CGRect VIEWRECT_ENDSCREEN_TOPIC3_PROGRESS			= new CGRect(501,405,45,45);
		public CGRect VIEWRECT_ENDSCREEN_FEATURES					= new CGRect(4,504,592,478);
		public CGRect VIEWRECT_ENDSCREEN_EASYQUIZ					= new CGRect(113,543,217,210);
		public CGRect VIEWRECT_ENDSCREEN_HARDQUIZ					= new CGRect(366,543,217,210);
		public CGRect VIEWRECT_ENDSCREEN_BELLYUP					= new CGRect(113,757,217,210);
		public CGRect VIEWRECT_ENDSCREEN_POPAJOKE					= new CGRect(366,757,217,210);
		/**
		 * Bound to this activity in onCreate and used for the three icon loads. onStop drops it
		 * only when the activity is finishing.
		 */
		AQuery aq;
		
	    @Override
	    public void onCreate(Bundle savedInstanceState) 
	    {        
	        super.onCreate(savedInstanceState);

	        // add common buttons
	        addEvveNixButton(VIEWRECT_COMMON_BUTTON1, "back");
	        addEvveNixButton(VIEWRECT_COMMON_BUTTON2, "browse_movies");
	        addEvveNixButton(VIEWRECT_COMMON_BUTTON3, "search");
	        
	        // display endscreen breadcrumb trail
	        EvveNixApp.UI().addImageView(VIEWRECT_ENDSCREEN_BREADCRUMB, "android_breadcrumbs_bar",false);
	        Global.getBreadCrumbTrail(VIEWRECT_ENDSCREEN_BREADCRUMB,this);
	        // This index picks the subject part of both the blank tile image names and the header
	        // image name.
	        int index = Global.getSubjectIndexForName(ContentManager.getInstance().content.currentTopic.defaultSubjectName);
	        aq = new AQuery(this);
	        // These placeholders stay visible on any tile whose related movie is missing, because
	        // that tile never gets an icon view on top.
	        EvveNixApp.UI().addImageView(VIEWRECT_ENDSCREEN_TOPIC1, "android_topic_" + Global.getSubjectImageName(index) + "_blank",false);
	        EvveNixApp.UI().addImageView(VIEWRECT_ENDSCREEN_TOPIC2, "android_topic_" + Global.getSubjectImageName(index) + "_blank",false);
	        EvveNixApp.UI().addImageView(VIEWRECT_ENDSCREEN_TOPIC3, "android_topic_" + Global.getSubjectImageName(index) + "_blank",false);
	        
	        // Each spinner is handed to AQuery's progress(), which shows it while its icon loads
	        // and hides it when the load ends.
	        ProgressBar progress1 = new ProgressBar(this);
	        progress1.setIndeterminateDrawable (getResources().getDrawable(R.drawable.android_evvenix_progress_indeterminate));
	        
	        EvveNixApp.UI().setRealPosition(progress1,VIEWRECT_ENDSCREEN_TOPIC1_PROGRESS);
	        EvveNixApp.UI().addCustomView(progress1);	    
	        
	        ProgressBar progress2 = new ProgressBar(this);
	        progress2.setIndeterminateDrawable (getResources().getDrawable(R.drawable.android_evvenix_progress_indeterminate));
	        
	        EvveNixApp.UI().setRealPosition(progress2,VIEWRECT_ENDSCREEN_TOPIC2_PROGRESS);
	        EvveNixApp.UI().addCustomView(progress2);	    
	        
	        ProgressBar progress3 = new ProgressBar(this);
	        progress3.setIndeterminateDrawable (getResources().getDrawable(R.drawable.android_evvenix_progress_indeterminate));
	        
	        EvveNixApp.UI().setRealPosition(progress3,VIEWRECT_ENDSCREEN_TOPIC3_PROGRESS);
	        EvveNixApp.UI().addCustomView(progress3);
	        
	        // image(url, false, false) turns off AQuery's memory and file caches, so every visit
	        // fetches the icons again. Tiles read relatedMovies by position 0–2, matching
	        // gotoRelated(0..2) below; a tile without a related movie stays blank.
	        if (ContentManager.getInstance().content.currentTopic.relatedMovies.size() > 0)
	        aq.id(EvveNixApp.UI().addImageView(VIEWRECT_ENDSCREEN_TOPIC1, null)).progress(progress1).image(ContentManager.getInstance().content.currentTopic.relatedMovies.get(0).iconUrl,false, false);
	        if (ContentManager.getInstance().content.currentTopic.relatedMovies.size() > 1)
	        aq.id(EvveNixApp.UI().addImageView(VIEWRECT_ENDSCREEN_TOPIC2, null)).progress(progress2).image(ContentManager.getInstance().content.currentTopic.relatedMovies.get(1).iconUrl,false, false);
	        if (ContentManager.getInstance().content.currentTopic.relatedMovies.size() > 2)
	        aq.id(EvveNixApp.UI().addImageView(VIEWRECT_ENDSCREEN_TOPIC3, null)).progress(progress3).image(ContentManager.getInstance().content.currentTopic.relatedMovies.get(2).iconUrl,false, false);
	        
	        // Mask buttons go on all three tiles whatever the related-movie count. A tap on an
	        // empty tile still reaches gotoRelated, which ignores an index past the list's end.
	        EvveNixApp.UI().addMaskButton(VIEWRECT_ENDSCREEN_TOPIC1, R.drawable.android_topic_black_mask, new ActionHandler() 		
	        {
	        	@Override
	        	void doAction(View senderButton) 
	        	{
	        		gotoRelated(0);
	        	};
	        });

	        EvveNixApp.UI().addMaskButton(VIEWRECT_ENDSCREEN_TOPIC2, R.drawable.android_topic_black_mask, new ActionHandler() 		
	        {
	        	@Override
	        	void doAction(View senderButton) 
	        	{
	        		gotoRelated(1);
	        	};
	        });
	        
	        EvveNixApp.UI().addMaskButton(VIEWRECT_ENDSCREEN_TOPIC3, R.drawable.android_topic_black_mask, new ActionHandler() 		
	        {
	        	@Override
	        	void doAction(View senderButton) 
	        	{
	        		gotoRelated(2);
	        	};
	        });

	        
	        // Uses the same subject index as the blank tiles, so the header and tiles always show
	        // the same subject's images.
	        EvveNixApp.UI().addImageView(VIEWRECT_ENDSCREEN_HEADER, "android_endscreen_" + Global.getSubjectImageName(index),false);
	        
	        EvveNixApp.UI().addImageView(VIEWRECT_ENDSCREEN_PLAYAGAIN, "android_starburst",false);
	        // The play-again button uses the same "play_the_movie" action string that
	        // FeaturesActivity gives its second common button.
	        EvveNixApp.UI().addButton(VIEWRECT_ENDSCREEN_PLAYAGAIN, "android_play_again", "play_the_movie",false);

	        // add feature buttons
	        EvveNixApp.UI().addImageView(VIEWRECT_ENDSCREEN_FEATURES, "android_features_board",false);
	        // These four reuse the feature-board image and action strings from FeaturesActivity.
	        // Pop-a-joke is the exception: its action is "features", so it opens the whole
	        // features screen.
	        EvveNixApp.UI().addButton(VIEWRECT_ENDSCREEN_EASYQUIZ, "android_easy_quiz", "easyquiz",false);
	        EvveNixApp.UI().addButton(VIEWRECT_ENDSCREEN_HARDQUIZ, "android_hard_quiz", "hardquiz",false);
	        EvveNixApp.UI().addButton(VIEWRECT_ENDSCREEN_BELLYUP, "android_belly_up", "bellyup",false);
	        EvveNixApp.UI().addButton(VIEWRECT_ENDSCREEN_POPAJOKE, "android_pop_a_joke", "features",false);
	        
	        // The flag is cleared right after the error is shown, so the message appears once each
	        // time the flag is raised.
	        if(Global.shouldDisplayHLSMsg)
	        {
		        error("Live Streaming Error","Please tap 'play again' to retry playing the video");
		        Global.shouldDisplayHLSMsg = false;
	        }
		}
		
		@Override
		public void onStop()
		{
			super.onStop();
			
			// A stop that is not part of finishing keeps the AQuery reference for when the
			// activity returns.
			if(isFinishing())
			{
				aq = null;
			}    			
		}
		
		/**
		 * The index is 0, 1 or 2, one for each tile. If the current topic has fewer related movies
		 * than index + 1, nothing happens. For example, with two related movies, gotoRelated(2)
		 * does nothing.
		 */
		public void gotoRelated(int index)
		{
			Content.Topic topic = ContentManager.getInstance().content.currentTopic;
			if(topic.relatedMovies.size() > index)
			{
				gotoMovie(new Item(topic.relatedMovies.get(index).name,topic.relatedMovies.get(index).iconUrl,topic.relatedMovies.get(index).dataUrl));
			}
		}
		
		public void gotoMovie(Item item)
		{
			// The "related_movies" source label and the two false flags go to ScreenManager along
			// with the item. ScreenManager then chooses and opens the movie screen.
			ContextDataMovie context = new ContextDataMovie("related_movies",item,false,false);			
			ScreenManager.getInstance().gotoScreen(this,context);			
		}	
}
