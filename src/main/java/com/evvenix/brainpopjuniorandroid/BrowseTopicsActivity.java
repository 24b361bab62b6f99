/*
 * Shows the topic list for the current unit: a banner, a side image fetched from the content's
 * vertGraphicUrl, and a list filled by TopicsAdapter. Tapping the side image returns to the units
 * of the current subject. getInitialDelay and localTest drive automated runs. These runs either
 * defer to the base behaviour or open the movie preview for a random topic.
 */
package com.evvenix.brainpopjuniorandroid;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

public class BrowseTopicsActivity extends EvveNixActivity{

	public CGRect VIEWRECT_TOPICS_HEADER = new CGRect(4, 172,  592, 94); 
	public CGRect VIEWRECT_TOPICS_SIDEHEADER = new CGRect(4, 270, 144, 712); 
	public CGRect VIEWRECT_TOPICS_TABLE = new CGRect(152, 270, 444, 712);

	private BListView listView;

	 @Override  
	  public void onStop() {
	    super.onStop();
	    TopicsAdapter adapter = (TopicsAdapter)listView.getAdapter();
	    // The adapter's AQuery is cleared only when the activity is finishing, so a screen that is
	    // merely stopped keeps its loaded state.
	    if (isFinishing()) {
	    	adapter.clearAQuery();
	    }
	  }

	
	@Override
	public  void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);	
		
		this.addEvveNixButton(VIEWRECT_COMMON_BUTTON1, "back");
		this.addEvveNixButton(VIEWRECT_COMMON_BUTTON2, "more_evvenix");
		this.addEvveNixButton(VIEWRECT_COMMON_BUTTON3, "search");
		
		Bitmap loadedImg = ContentManager.getInstance().getBitmapForUrl(ContentManager.getInstance().content.vertGraphicUrl, this);
		
		EvveNixApp.UI().addImageView(VIEWRECT_TOPICS_HEADER, "android_topics_banner", false);
		// FIT_XY stretches the downloaded graphic to fill the side rectangle whatever its aspect
		// ratio.
		EvveNixApp.UI().addImageView(VIEWRECT_TOPICS_SIDEHEADER, loadedImg).setScaleType(ImageView.ScaleType.FIT_XY);

		// This black button covers the same rectangle as the side image, so the image acts as a
		// link back to the units of the current subject.
		EvveNixApp.UI().addBlackButton(VIEWRECT_TOPICS_SIDEHEADER, new ActionHandler() {
			@Override
			public void doAction(View caller) {
				Global.getInstance().playClick();
				
				ContextDataItem data = new ContextDataItem("browse_units", new Item(ContentManager.getInstance().content.currentSubject), false, true);
				ScreenManager.getInstance().gotoScreen(BrowseTopicsActivity.this, data);
			}
		});
		
        this.listView = new BListView(this);
        listView.setBackgroundColor(getResources().getColor(R.color.border));
        listView.setCacheColorHint(0);
        listView.setVerticalFadingEdgeEnabled(false);
        listView.setDivider(null);
        listView.setItemsCanFocus(false);
        // With fewer than seven topics, scrolling is turned off both through canScroll and by
        // hiding the scroll bar.
        if (ContentManager.getInstance().content.items.size() < 7) {
        	listView.setVerticalScrollBarEnabled(false);
        	listView.canScroll = false;
        }else {
        	listView.setVerticalScrollBarEnabled(true);
        }
        
        EvveNixApp.UI().setRealPosition(listView, VIEWRECT_TOPICS_TABLE);
        TopicsAdapter adapter = new TopicsAdapter(this); 
        EvveNixApp.UI().addCustomView(listView);
        listView.setAdapter(adapter);
	}
	
	@Override
	public int getInitialDelay() {
		// Returns 1000 plus a multiple of 50. For a random value of 237: 37 * 50 + 1000 = 2850.
		return (Global.getRndInt() % 100) * 50 + 1000;
	}

	@Override
	public int localTest() {
		// About one call in eight falls back to the base test. Otherwise a random topic is picked,
		// looked up again by name and opened in "moviepreview", and 0 is returned.
		if (Global.getRndInt() % 8 == 0) {
			return super.localTest();
		}else {
			int index = Global.getRndInt() % ContentManager.getInstance().content.items.size();
			String newSelection =  ContentManager.getInstance().content.items.get(index).name;
			Item selectedItem;
			selectedItem = ContentManager.getInstance().content.getItemWithName(newSelection);
			
			ContextDataMovie data = new ContextDataMovie("moviepreview", new Item(selectedItem.name, selectedItem.iconUrl, selectedItem.dataUrl), false, true);
			didTest("Selected topic " + newSelection);
			ScreenManager.getInstance().gotoScreen(this, data);
			
			return 0;
		}
	}	
}
