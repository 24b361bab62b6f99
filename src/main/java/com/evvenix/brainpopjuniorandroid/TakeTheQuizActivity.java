/*
 * Builds a quiz screen. It adds header buttons, an easy or hard banner chosen by whether the
 * screen type is "easyquiz", a breadcrumb bar and a white quiz area. The quiz area and a shared
 * click listener go to QuizManager, together with the easy flag and the matching quiz of the
 * current topic. A "you did it" image is added hidden above the breadcrumb row. canLeave allows
 * leaving only at question 0 or 5, and onStop releases QuizManager's animations when the activity
 * is finishing.
 */
package com.evvenix.brainpopjuniorandroid;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class TakeTheQuizActivity extends EvveNixActivity 
{
	public CGRect VIEWRECT_QUIZ_HEADER = new CGRect(4, 172, 592, 94);
	public CGRect VIEWRECT_QUIZ_BREADCRUMB = new CGRect(4, 270, 592, 30);
	/**
	 * This rectangle covers the breadcrumb row at y 270 but is 41 high instead of 30.
	 */
	public CGRect VIEWRECT_QUIZ_YOUDIDIT = new CGRect(4, 270, 592, 41);
	/**
	 * The quiz area starts at y 270+34 = 304, under the breadcrumb bar.
	 */
	public CGRect VIEWRECT_QUIZ_QUIZAREA = new CGRect(4, 270+34, 592, 678);
	
	ImageView congrats;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		// Set up the header
		addEvveNixButton(VIEWRECT_COMMON_BUTTON1, "back");
		addEvveNixButton(VIEWRECT_COMMON_BUTTON2, "play_the_movie");
		addEvveNixButton(VIEWRECT_COMMON_BUTTON3, "search");
		EvveNixApp.UI().addImageView(VIEWRECT_QUIZ_HEADER, 
				ScreenManager.getInstance().getType().equals("easyquiz") ? "android_easy_quiz_banner" : "android_hard_quiz_banner", false);
		// Set up the breadcrumbs 
		EvveNixApp.UI().addImageView(VIEWRECT_QUIZ_BREADCRUMB, "android_breadcrumbs_bar", false);
		Global.getBreadCrumbTrail(VIEWRECT_QUIZ_BREADCRUMB, this);
		
		// Add the quiz area
		RelativeLayout layout = EvveNixApp.UI().getRelativeLayout(this, 592, 678, 0);
		layout.setClipToPadding( false );
		EvveNixApp.UI().setGridRealPosition(layout, VIEWRECT_QUIZ_QUIZAREA);
		layout.setBackgroundColor(getResources().getColor(R.color.white));
		EvveNixApp.UI().addCustomView(layout);
		
        View.OnClickListener listener = new View.OnClickListener() 
        {
            @Override
            public void onClick(View view) 
            {
            	// Each answer view's tag is parsed as an int and halved with integer division.
            	// Tags 0 and 1 both give answer 0, and tags 4 and 5 both give answer 2. A
            	// non-numeric tag throws NumberFormatException.
            	Integer val = Integer.parseInt(view.getTag().toString());
            	QuizManager.getInstance().answer(val/2);
            }
        };
		
		// The easy flag uses the same "easyquiz" test as the banner choice, so the banner, flag
		// and chosen quiz always agree.
		QuizManager.getInstance().easy = ScreenManager.getInstance().getType().equals("easyquiz");
        QuizManager.getInstance().quiz = ScreenManager.getInstance().getType().equals("easyquiz") 
        		? ContentManager.getInstance().content.currentTopic.easyquiz
        		: ContentManager.getInstance().content.currentTopic.hardquiz;
		
		QuizManager.getInstance().reset(this, layout, listener);
		
		congrats = EvveNixApp.UI().addImageView(VIEWRECT_QUIZ_YOUDIDIT, "android_quiz_youdidit", false);
		congrats.setVisibility(View.INVISIBLE);
		
		QuizManager.getInstance().setQuizScreen();

		Global.trackPage("quiz");
	}
	
	@Override
	public boolean canLeave() {
		// Returns true only when currentQuestion is exactly 0 or 5. Any other value, for example
		// 3, returns false.
		return (QuizManager.getInstance().state.currentQuestion == 0 ||
				QuizManager.getInstance().state.currentQuestion == 5);
	}
	
	@Override
	public void cancelLeave() {
	}
	
	@Override
	public String leaveTitle() {
		return "";
	}
	
	@Override
	public void tryingLeave() {
	}
	
	@Override
	public String leaveDescription() {
		
		return Global.getStr("confirm_exit_quiz_message");
	}
	
	@Override
	public void saveScreenState() 
	{
	}
	
	@Override
	protected void onStop() 
	{
		super.onStop();		
		// Animations are released only when the activity is finishing, not when it is merely
		// stopped in the background.
		if( isFinishing() )
		{
			QuizManager.getInstance().releaseAnimations();
					
		}
	}
	
}
