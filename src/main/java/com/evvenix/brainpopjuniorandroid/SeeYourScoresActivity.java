/*
 * Builds the high-score screen: three header buttons, two banner images and a BListView filled by
 * a HighScoreAdapter, all placed through EvveNixApp.UI(). The list is sized to fill its parent and
 * then moved into the table rectangle. Scrolling is switched on or off by the number of content
 * items.
 */
package com.evvenix.brainpopjuniorandroid;

import android.os.Bundle;
import android.widget.RelativeLayout;

public class SeeYourScoresActivity extends EvveNixActivity 
{
	BListView listView;
	
	public CGRect VIEWRECT_SCORES_HEADER = new CGRect(4, 172, 592, 94);
	public CGRect VIEWRECT_SCORES_TABLEHEADER = new CGRect(4, 270, 592, 30);
	/**
	 * The table starts at y 270+34 = 304. The table header spans 270 to 300, so there is a 4-unit
	 * gap above the list.
	 */
	public CGRect VIEWRECT_SCORES_TABLE = new CGRect(4, 270+34, 592, 678);

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		addEvveNixButton(VIEWRECT_COMMON_BUTTON1, "back");
		addEvveNixButton(VIEWRECT_COMMON_BUTTON2, "browse_movies");
		addEvveNixButton(VIEWRECT_COMMON_BUTTON3, "search");
		EvveNixApp.UI().addImageView(VIEWRECT_SCORES_HEADER, "android_high_scores_banner", false);
		EvveNixApp.UI().addImageView(VIEWRECT_SCORES_TABLEHEADER, "android_quiz_score_banner", false);
		
		listView = new BListView(this);
		listView.setBackgroundColor(this.getResources().getColor(R.color.border));
		// A cache colour hint of 0 (transparent) keeps the list from drawing a solid colour behind
		// rows while it scrolls, so the border-colour background stays visible.
		listView.setCacheColorHint(0);	
		listView.setVerticalFadingEdgeEnabled(false);
		listView.setDivider(null);
		listView.setItemsCanFocus(false);
		
		// The test counts ContentManager's content items. Below 8 (for example 7), both the scroll
		// bar and the list's own canScroll flag are turned off. From 8 up, only the scroll bar is
		// enabled and canScroll keeps whatever value BListView gives it.
		if(ContentManager.getInstance().content.items.size() < 8)
		{
			listView.setVerticalScrollBarEnabled(false);
			listView.canScroll = false;
		}
		else
		{
			listView.setVerticalScrollBarEnabled(true);
		}
		
		HighScoreAdapter adapter = new HighScoreAdapter(this);
		listView.setAdapter(adapter);
		listView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		EvveNixApp.UI().setGridRealPosition(listView, VIEWRECT_SCORES_TABLE);
		EvveNixApp.UI().addCustomView(listView);
	}
	
	@Override
	public void onStop() 
	{
		super.onStop();
	}
}
