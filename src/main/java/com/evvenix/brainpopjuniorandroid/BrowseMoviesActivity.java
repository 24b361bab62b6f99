/*
 * Builds the subject chooser screen: the three common header buttons, a banner, and a column of
 * six subject buttons under the banner. Each button's view id is its subject index, so a tap hands
 * that index to gotoSubject, which opens the units screen for that subject.
 */
package com.evvenix.brainpopjuniorandroid;

import android.os.Bundle;
import android.view.View;

public class BrowseMoviesActivity extends EvveNixActivity {

	public CGRect VIEWRECT_BROWSE_HEADER = new CGRect(4, 172,  592, 94);

	/**
	 * Plays the click sound, then asks the screen manager to open the "browse_units" screen with
	 * the subject index wrapped in an Item.
	 */
	private void gotoSubject(int subjectIndex) {
		Global.getInstance().playClick();
		
		ContextDataItem data;
		data = new ContextDataItem("browse_units", new Item(subjectIndex), false, true);
		ScreenManager.getInstance().gotoScreen(this, data);
	}
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.addEvveNixButton(VIEWRECT_COMMON_BUTTON1, "back");
		this.addEvveNixButton(VIEWRECT_COMMON_BUTTON2, "more_evvenix");
		this.addEvveNixButton(VIEWRECT_COMMON_BUTTON3, "search");
		
		EvveNixApp.UI().addImageView(VIEWRECT_BROWSE_HEADER, "android_subjects_banner", false);
		
		for (int i=0; i<6; i++) {
			
			// calculate position
			int positionFudge = 0;
			if (i == 5) {
				positionFudge = 2; // last subject is slightly taller
			}
			// Rows are 115 tall with a 4 gap, so each starts 119 below the last: i = 0 gives 164 +
			// 12 = 176, and i = 1 gives 164 + 16 + 115 = 295.
			CGRect subjectPosition = new CGRect(4, 94 + 70 + 4*(i+3) + i*115, 592, 115 + positionFudge);
			
			EvveNixApp.UI().addButton(subjectPosition, "android_notebook_" +Global.getSubjectImageName(i), false, i, new View.OnClickListener() { 
				@Override
				public void onClick(View v) {
					gotoSubject(v.getId()); 
				}
			});
		}
	}
}
