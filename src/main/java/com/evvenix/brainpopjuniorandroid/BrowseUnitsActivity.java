/*
 * Shows the units of the current subject: a banner, a side image chosen by the subject's image
 * name, and a grid-positioned list filled by UnitsAdapter. getInitialDelay and localTest drive
 * automated runs. These runs either defer to the base behaviour or open the topics screen for a
 * random unit.
 */
package com.evvenix.brainpopjuniorandroid;

import android.os.Bundle;

public class BrowseUnitsActivity extends EvveNixActivity {

	private BListView listView;
	
	public CGRect VIEWRECT_UNITS_HEADER = new CGRect(4, 172,  592, 94); 
	public CGRect VIEWRECT_UNITS_SIDEHEADER = new CGRect(4, 270, 144, 712); 
	public CGRect VIEWRECT_UNITS_TABLE = new CGRect(152, 270, 444, 712);

	 @Override  
	  public void onStop() {
	    super.onStop();
	    UnitsAdapter adapter = (UnitsAdapter)listView.getAdapter();
	    // The adapter's AQuery is cleared only when the activity is finishing, not on every stop.
	    if (isFinishing()) {
	    	adapter.clearAQuery();
	    }
	  }
	
	@Override
	public  void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);	
		
		int currentSubject = ContentManager.getInstance().content.currentSubject;
		
        this.addEvveNixButton(VIEWRECT_COMMON_BUTTON1, "back");
		this.addEvveNixButton(VIEWRECT_COMMON_BUTTON2, "more_evvenix");

		this.addEvveNixButton(VIEWRECT_COMMON_BUTTON3, "search");        

		EvveNixApp.UI().addImageView(VIEWRECT_UNITS_HEADER, "android_units_banner", false);
        // The image name joins "android_units_" with the image name of the subject index read at
        // the start of onCreate.
        EvveNixApp.UI().addImageView(VIEWRECT_UNITS_SIDEHEADER, "android_units_" + Global.getSubjectImageName(currentSubject), false);
        
        
        this.listView = new BListView(this);
        listView.setBackgroundColor(getResources().getColor(R.color.border));
        listView.setCacheColorHint(0);
        listView.setVerticalFadingEdgeEnabled(false);
        listView.setDivider(null);
        
        EvveNixApp.UI().setGridRealPosition(listView, VIEWRECT_UNITS_TABLE);
        UnitsAdapter adapter = new UnitsAdapter(this); 
        EvveNixApp.UI().addCustomView(listView);
        
        // Scrolling is turned off below five units, a lower threshold than the topics screen's
        // seven.
        if (ContentManager.getInstance().content.items.size() < 5) {
        	listView.canScroll = false;
        	listView.setVerticalScrollBarEnabled(false);
        }else {
        	listView.setVerticalScrollBarEnabled(true);
        }
        
        // The adapter is attached only after the list has been positioned and added to the layout.
        listView.setAdapter(adapter);
        listView.setSelected(false);
	}
	
	@Override
	public int getInitialDelay() {
		return (Global.getRndInt() % 100) * 50 + 1000;
	}

	@Override
	public int localTest() {
		if (Global.getRndInt() % 8 == 0) {
			return super.localTest();
		}else {
			// The index is the random value modulo the item count, so it lands inside the list
			// when that value is non-negative.
			int index = Global.getRndInt() % ContentManager.getInstance().content.items.size();
			String newSelection =  ContentManager.getInstance().content.items.get(index).name;
			Item selectedItem;
			selectedItem = ContentManager.getInstance().content.getItemWithName(newSelection);
			
			// A chosen unit leads to "browse_topics", with its name, icon URL and data URL copied
			// into a new Item.
			ContextDataMovie data = new ContextDataMovie("browse_topics", new Item(selectedItem.name, selectedItem.iconUrl, selectedItem.dataUrl), false, true);

			didTest("Selected unit " + newSelection);
			ScreenManager.getInstance().gotoScreen(this, data);
			
			return 0;
		}
	}	
}
