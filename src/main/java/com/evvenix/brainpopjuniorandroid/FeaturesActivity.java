/*
 * Shows a topic's features: buttons for the easy quiz, hard quiz and belly-up, plus a pop-a-joke
 * panel. The panel shows the topic's first joke. Arrow buttons and a larger hit area switch the
 * text between joke 1 and joke 2, and each switch plays a click. Tapping the text plays the MP3
 * for whichever joke is showing. Two MediaPlayers are prepared asynchronously in onCreate from the
 * topic's URLs, and ready and error flags track their state. onDestroy releases both players.
 */
package com.evvenix.brainpopjuniorandroid;

import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class FeaturesActivity extends EvveNixActivity
{
	public CGRect VIEWRECT_FEATURES_HEADER 					= new CGRect(4,172 ,592,94);
	public CGRect VIEWRECT_FEATURES_BREADCRUMB 				= new CGRect(4,270, 592,30);		
	public CGRect VIEWRECT_FEATURES_BOARD 					= new CGRect(4,304,592,678);

	public CGRect VIEWRECT_FEATURES_EASYQUIZ 				= new CGRect(32,331,217,210);
	public CGRect VIEWRECT_FEATURES_HARDQUIZ 				= new CGRect(348,316,217,210);
	public CGRect VIEWRECT_FEATURES_BELLYUP 				= new CGRect(189,520,217,210);
	/**
	 * The text view and the text button both use this rect, so the button covers the joke text
	 * exactly.
	 */
	public CGRect VIEWRECT_FEATURES_POPAJOKE 				= new CGRect(208,782,202,120);// text area
	public CGRect VIEWRECT_FEATURES_JOKEBUTTON 				= new CGRect(410,860,27,38);
	/**
	 * This 80x80 rect surrounds the 27x38 arrow and gives a larger tap target. It spans x 400 to
	 * 480, which contains 410 to 437, and y 850 to 930, which contains 860 to 898.
	 */
	public CGRect VIEWRECT_FEATURES_JOKEBUTTON_BIG 			= new CGRect(400,850,80,80);

	public UIEngine.TextButton textButton;
	public MediaPlayer jokeSound1,jokeSound2;
	public TextView jokeText;
	public Button jokeButton1,jokeButton2;
	/**
	 * A ready flag is set by onPrepared. An error flag is set if setDataSource or prepareAsync
	 * throws. The text tap plays a sound only when its ready flag is true and its error flag is
	 * false.
	 */
	public boolean jokeSound1Ready = false;
	public boolean jokeSound2Ready = false;
	public boolean jokeSound1Error = false;
	public boolean jokeSound2Error = false;
	/**
	 * These two listeners point to each other. Each one installs the other on the view that was
	 * tapped, so the big hit area shows joke 2, then joke 1, then joke 2, and so on.
	 */
	View.OnClickListener showJoke2Listener = null;
	View.OnClickListener showJoke1Listener = null;

    public void onCreate(Bundle savedInstanceState) 
    {        
    	super.onCreate(savedInstanceState);

        // add common buttons
        addEvveNixButton(VIEWRECT_COMMON_BUTTON1, "back");
        addEvveNixButton(VIEWRECT_COMMON_BUTTON2, "play_the_movie");
        addEvveNixButton(VIEWRECT_COMMON_BUTTON3, "see_your_scores");
        
        EvveNixApp.UI().addImageView(VIEWRECT_FEATURES_HEADER, "android_features_banner",false);
        EvveNixApp.UI().addImageView(VIEWRECT_FEATURES_BREADCRUMB, "android_breadcrumbs_bar",false);
        Global.getBreadCrumbTrail(VIEWRECT_FEATURES_BREADCRUMB,this);
       
        EvveNixApp.UI().addImageView(VIEWRECT_FEATURES_BOARD, "android_features_bg",false);
        EvveNixApp.UI().addButton(VIEWRECT_FEATURES_EASYQUIZ, "android_easy_quiz", "easyquiz",false);
        EvveNixApp.UI().addButton(VIEWRECT_FEATURES_HARDQUIZ, "android_hard_quiz", "hardquiz",false);
        EvveNixApp.UI().addButton(VIEWRECT_FEATURES_BELLYUP, "android_belly_up", "bellyup",false);
         
        // pop-a-joke
        final Content.Topic topic = ContentManager.getInstance().content.currentTopic;
        // The panel starts on joke 1. That is why jokeButton2 is hidden and the big area starts
        // with showJoke2Listener.
        jokeText = EvveNixApp.UI().addTextView(VIEWRECT_FEATURES_POPAJOKE,topic.joke1Text,Global.proxima_nova_bold, 20,Typeface.NORMAL, Gravity.CENTER, R.color.description);        
        // This listener touches jokeButton2, which is assigned later in onCreate. That is fine
        // because the listener only runs on a tap, after onCreate has returned.
        jokeButton1 = EvveNixApp.UI().addButton(VIEWRECT_FEATURES_JOKEBUTTON, "android_arrow",false, 0, new View.OnClickListener() 		
		  {
		  	@Override
		  	public void onClick(View v) 
		  	{
		  		jokeButton1.setVisibility(View.INVISIBLE);
		  		jokeButton2.setVisibility(View.VISIBLE);
		  		jokeText.setText(topic.joke2Text);		
		  		Global.getInstance().playClick(); 	
		  	}

		  });       
        
        // Tapping the text plays the sound for whichever joke is showing. A case-insensitive match
        // with joke 1 plays sound 1, and any other text plays sound 2. A player that is not yet
        // prepared, or failed to load, is skipped.
        textButton = EvveNixApp.UI().addTextButton(VIEWRECT_FEATURES_POPAJOKE, jokeText, R.color.joketext, R.color.joketextselected, new ActionHandler() 		
			  {
			  	@Override
			  	void doAction(View senderButton) 
			  	{
			  		if(jokeText.getText().toString().equalsIgnoreCase(topic.joke1Text))
			  		{
			  			if(jokeSound1Ready && !jokeSound1Error)
			  				jokeSound1.start();
			  		}
			  		else 
			  		{
			  			if(jokeSound2Ready && !jokeSound2Error)
			  				jokeSound2.start();
			  		}
			  	};
			  });
        
        // showJoke2Listener is read from the field when the click happens, not when this listener
        // is created. So the later assignment below is the one that gets used.
        showJoke1Listener = new View.OnClickListener() 		
			  {
			  	@Override
			  	public void onClick(View v) 
			  	{
			  		jokeButton2.setVisibility(View.INVISIBLE);
			  		jokeButton1.setVisibility(View.VISIBLE);
			  		jokeText.setText(topic.joke1Text);
			  		v.setOnClickListener(showJoke2Listener);
			  		Global.getInstance().playClick();
		  	}
		  };
		  
        showJoke2Listener = new View.OnClickListener() 		
		  {
		  	@Override
		  	public void onClick(View v) 
		  	{
		  		jokeButton1.setVisibility(View.INVISIBLE);
		  		jokeButton2.setVisibility(View.VISIBLE);
		  		jokeText.setText(topic.joke2Text);
				v.setOnClickListener(showJoke1Listener);
		  		Global.getInstance().playClick();
		  	}
		  	
		  };

        
        // This shares its rect with jokeButton1, and only one of the two is visible at a time.
        // Tapping it goes back to joke 1.
        jokeButton2 = EvveNixApp.UI().addButton(VIEWRECT_FEATURES_JOKEBUTTON, "android_arrow_flip",false, 0, new View.OnClickListener() 		
		  {
		  	@Override
		  	public void onClick(View v) 
		  	{
		  		jokeButton2.setVisibility(View.INVISIBLE);
		  		jokeButton1.setVisibility(View.VISIBLE);
		  		jokeText.setText(topic.joke1Text);
		  		Global.getInstance().playClick();
		  	}	
		  });
        
        // The big area starts with showJoke2Listener because joke 1 is the text shown first.
        EvveNixApp.UI().addButton(VIEWRECT_FEATURES_JOKEBUTTON_BIG, showJoke2Listener);      
        
        jokeButton2.setVisibility(View.INVISIBLE);
        
        jokeSound1 = new MediaPlayer();
        jokeSound2 = new MediaPlayer();
        // A joke's ready flag is set once its player has prepared.
        MediaPlayer.OnPreparedListener prepared = new MediaPlayer.OnPreparedListener()
        {
        	@Override
        	public void onPrepared(MediaPlayer mp)
        	{
        		// Both players share this listener. It tells them apart by object identity.
        		if (mp == jokeSound1) jokeSound1Ready = true; else jokeSound2Ready = true;
        	}
        };
        jokeSound1.setOnPreparedListener(prepared);
        jokeSound2.setOnPreparedListener(prepared);
        	
        // setDataSource and prepareAsync can throw, and either failure marks the joke as an error.
        // prepareAsync returns at once; readiness comes later through onPrepared.
        try
        {
	        jokeSound1.setDataSource(topic.joke1Mp3Url);
	        jokeSound1.prepareAsync();
        }
        catch(Exception e)
        {
        	jokeSound1Error = true;
        }
        
        try
        {
	        jokeSound2.setDataSource(topic.joke2Mp3Url);
	        jokeSound2.prepareAsync();
        }
        catch(Exception e)
        {
        	jokeSound2Error = true;
        }
    }

    @Override
    protected void onDestroy()
    {
    	super.onDestroy();
    	// The joke players go with the screen.
    	jokeSound1.release();
    	jokeSound2.release();
    }
}
