/*
 * Builds the belly-up screen in onCreate. It adds three common buttons, then the header, bottom
 * and breadcrumb images and the breadcrumb trail, and last the current topic's belly-up cartoon,
 * loaded from its URL.
 */
package com.evvenix.brainpopjuniorandroid;

import android.graphics.Bitmap;
import android.os.Bundle;

/**
 * The BellyUp Activity.
 *
 */
public class BellyUpActivity extends EvveNixActivity {
	
	/**
	 * The rectangles stack down a single column at x=4, width 592: header 172–266, breadcrumb
	 * 270–300, cartoon 304–929 and bottom 933–986, each with a 4-unit gap.
	 */
	public CGRect VIEWRECT_BELLYUP_HEADER = new CGRect(4,172,592,94);
	public CGRect VIEWRECT_BELLYUP_BREADCRUMB = new CGRect(4,270,592,30);
	public CGRect VIEWRECT_BELLYUP_CARTOON = new CGRect(4,304,592,625);
	public CGRect VIEWRECT_BELLYUP_BOTTOM = new CGRect(4,933,592,53);
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		addEvveNixButton(VIEWRECT_COMMON_BUTTON1, "back");
		addEvveNixButton(VIEWRECT_COMMON_BUTTON2, "play_the_movie");
		addEvveNixButton(VIEWRECT_COMMON_BUTTON3, "see_your_scores");
		
		EvveNixApp.UI().addImageView(VIEWRECT_BELLYUP_HEADER, "android_belly_up_banner",false);
		
		EvveNixApp.UI().addImageView(VIEWRECT_BELLYUP_BOTTOM, "android_belly_up_bottom_bit",false);
		
		EvveNixApp.UI().addImageView(VIEWRECT_BELLYUP_BREADCRUMB, "android_breadcrumbs_bar",false);
		Global.getBreadCrumbTrail(VIEWRECT_BELLYUP_BREADCRUMB, this);
		
		Content.Topic currentTopic = ContentManager.getInstance().content.currentTopic;
		Bitmap bu = ContentManager.getInstance().getBitmapForUrl(currentTopic.bellyUpUrl, this);
		EvveNixApp.UI().addImageView(VIEWRECT_BELLYUP_CARTOON, bu);
	}

}
