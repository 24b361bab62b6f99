/*
 * Feeds a list with rows that each show two content items side by side, taken in pairs from the
 * shared ContentManager item list, and sends a tap on a cell to the next screen. getCount turns
 * the item count into a row count, and getView maps row position p to item indices 2p and 2p+1,
 * then fills or blanks each cell. handleUnits reads the tapped cell's label to find the item
 * again. Icons load through AQuery until clearAQuery drops it; after that, rows still get their
 * text but no images.
 */
package com.evvenix.brainpopjuniorandroid;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidquery.AQuery;

public class EvveNixAdapter extends BaseAdapter {
	
    private final Context mContext;
    private AQuery aq;
    /**
     * Decides what a tap does and should be one of the three AdapterType constants; any other
     * value makes a tap play the click sound and nothing else.
     */
    private final int type;
    public static final int AdapterTypeUnits = 0;
    public static final int AdapterTypeTopics = 1;
    public static final int AdapterTypeSearch = 2;

    public EvveNixAdapter(Context c, int t) {
        mContext = c;
		aq = new AQuery(c);
		type = t;
        
    }
    
    /**
     * After this, getView skips both image loads because aq is null, but it still fills the text
     * and click listeners.
     */
    public void clearAQuery()
    {
    	aq = null;
    }

    public int getCount() {
    	
    	int n = ContentManager.getInstance().content.items.size();
    	// Two items per row, rounded up: 7 items give 3+1 = 4 rows, and the minimum then returns
    	// 6. getView blanks the padding rows.
    	n = (n/2)+(n%2);
    	int min = 6; 
    	if(n >= min)
		return n;
		else return min;
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    // builds a row of two item cells
    public View getView(int position, View convertView, ViewGroup parent) {
    	
        LinearLayout lRow = null;
        boolean doInit = false;
        
        if(convertView == null)
        {
        	lRow = new LinearLayout(mContext);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, Global.getPx(90));
            lRow.setLayoutParams(params);

            ItemCellLayout c1 = new ItemCellLayout(mContext, 300, -1, 1);
            c1.addIcon(mContext, 7, 7, 80, 80, 0, 2);
            c1.addText(mContext, 97, 0, 188, 90, "", 18, Global.interstate_black_condensed, Typeface.NORMAL, R.color.units_topics, 1);
            
            ItemCellLayout c2 = new ItemCellLayout(mContext, 300, -1, 1);
            c2.addIcon(mContext, 7, 7, 80, 80, 0, 2);
            c2.addText(mContext, 97, 0, 188, 90, "", 18, Global.interstate_black_condensed, Typeface.NORMAL, R.color.units_topics, 1);
            
            lRow.addView(c1);
            lRow.addView(c2);
            
            doInit = true;//set up
        }
        else lRow = (LinearLayout)convertView;

        // A recycled row carries the ViewHolder built when it was first created; a new row has
        // none yet and gets one below.
        ViewHolder vH = (ViewHolder)lRow.getTag();
        
        if(doInit)
        {
			vH = new ViewHolder();
			// The child views are found by id 1 for the label, 0 for the icon and 2 for the
			// progress bar; the tap handler uses the same label id.
			vH.text1 = (TextView)lRow.getChildAt(0).findViewById(1);
			vH.icon1 = (ImageView)lRow.getChildAt(0).findViewById(0);
			vH.progress1 = (ProgressBar)lRow.getChildAt(0).findViewById(2);
			vH.text2 = (TextView)lRow.getChildAt(1).findViewById(1);
			vH.icon2 = (ImageView)lRow.getChildAt(1).findViewById(0);
			vH.progress2 = (ProgressBar)lRow.getChildAt(1).findViewById(2);
			lRow.setTag(vH);
        }
        
        // If any child view was not found, the row is returned unfilled.
        if(vH.text1 == null || vH.icon1 == null || vH.progress1 == null || vH.text2 == null || vH.icon2 == null || vH.progress2 == null)
        	return lRow;
		
		TextView text1 = vH.text1;
		ImageView icon1 = vH.icon1;
		ProgressBar progress1 = vH.progress1;
		String name1 = "";
		String iconUrl1 = "";
		TextView text2 = vH.text2;
		ImageView icon2 = vH.icon2;
		ProgressBar progress2 = vH.progress2;
		String name2 = "";
		String iconUrl2 = "";
		
		//recycled row: clear the old images until the new ones load
		if(!doInit)
		{
			icon1.setImageBitmap(null);
			icon2.setImageBitmap(null);
			progress1.setVisibility(View.VISIBLE);
			progress2.setVisibility(View.VISIBLE);
		}
		
		ItemCellLayout c1 = (ItemCellLayout)lRow.getChildAt(0);
		ItemCellLayout c2 = (ItemCellLayout)lRow.getChildAt(1);
		
		int n = ContentManager.getInstance().content.items.size();
		// Index of the last row that holds an item: with 5 items l is 2+1-1 = 2, and with no items
		// it is -1, so every row is blank.
		int l = (n/2)+(n%2)-1;
		
		//cell type 0 or 1 shows the cell, 2 clears it
		int leftCellType = 0;
		int rightCellType = 0;
		
		// Rows before the last always hold two items; the 0/1 swap by row parity changes nothing
		// visible, since both values are filled the same way.
		if(position < l)
		{
			if(position%2==0)
			{
				leftCellType = 0;
				rightCellType = 1;
			}
			else
			{
				leftCellType = 1;
				rightCellType = 0;
			}
	
		}
		
		if(position == l) 
		{
			//last row: with an odd item count only the left cell is used
			if(n%2==1)//clear right
			{
				if(position%2!=0) leftCellType = 1;
				rightCellType = 2;
			}
			else
			{
				if(position%2==0) rightCellType = 1;
				else leftCellType = 1;
			}
		}
		
		// Padding rows added by getCount's minimum of 6 show two empty cells.
		if(position > l)
		{
			leftCellType = 2;
			rightCellType = 2;
		}
		
		if(leftCellType == 0 || leftCellType == 1)
		{
			name1 = (ContentManager.getInstance().content.items.get((position*2))).name;
			iconUrl1 = (ContentManager.getInstance().content.items.get((position*2))).iconUrl;
		}
		else if(leftCellType == 2)
 		{
			icon1.setImageDrawable(null);
			progress1.setVisibility(View.INVISIBLE);
			text1.setText("");
		}
		
		// For an odd item count, the last row's right type is 2, so index 2l+1, one past the end
		// of the list, is never read.
		if(rightCellType == 0 || rightCellType == 1)
		{
			if(position <= l)
			{
				name2 = (ContentManager.getInstance().content.items.get((position*2)+1)).name;
				iconUrl2 = (ContentManager.getInstance().content.items.get((position*2)+1)).iconUrl;
			}
		}
		else if(rightCellType == 2)
 		{
			icon2.setImageDrawable(null);
			progress2.setVisibility(View.INVISIBLE);
			text2.setText("");
		}
		
		
		if(position <= l)
		{
	        text1.setText(name1.toUpperCase());
	        c1.setOnClickListener(handleUnits);
        		// AQuery shows progress1 while the icon downloads; the two false flags turn off
        		// its memory and file caches for this request.
        		if(aq != null) aq.id(icon1).progress(progress1).image(iconUrl1, false, false, 0, 0, null, -1, 1.0f);
	        
	        if(rightCellType != 2)
	        {
		        text2.setText(name2.toUpperCase());
		        c2.setOnClickListener(handleUnits);
	        	if(aq != null) aq.id(icon2).progress(progress2).image(iconUrl2, false, false, 0, 0, null, -1, 1.0f);
	        }	        
		}
		
        return lRow;
    }
    
    /**
     * Caches the six child views of one row so a recycled row needs no findViewById lookups.
     */
    static class ViewHolder
    {
    	public TextView text1;
    	public ImageView icon1;
    	public ProgressBar progress1;
    	public TextView text2;
    	public ImageView icon2;
    	public ProgressBar progress2;
    }
    
    /**
     * One listener shared by every filled cell. It identifies the item by the label shown in the
     * tapped cell, which getView sets to the upper-cased name.
     */
    private final View.OnClickListener handleUnits = new View.OnClickListener() {
            
            public void onClick(View v) {
        		Global.getInstance().playClick();
            	
        		// The clicked view is the cell itself, so id 1 finds its label.
        		TextView tv = (TextView) v.findViewById(1);
        		if(tv == null) return;

        		ContextDataMovie movie;
        		
        		switch(type)
        		{
        		case AdapterTypeUnits:
        			Item itemUnits = ContentManager.getInstance().content.getItemWithName(tv.getText().toString());
        			if(itemUnits == null) return;
            		// A unit opens the topics browser for a copy of the item and carries the
            		// current subject along; topics and search both play the movie and differ only
            		// in the last constructor flag.
            		movie = new ContextDataMovie("browse_topics", new Item(itemUnits.name, itemUnits.iconUrl, itemUnits.dataUrl), false, true);
            		movie.subject = ContentManager.getInstance().content.currentSubject;
        			break;
        		case AdapterTypeTopics:
        			Item itemTopics = ContentManager.getInstance().content.getItemWithName(tv.getText().toString());
        			if(itemTopics == null) return;
            		movie = new ContextDataMovie("play_the_movie", new Item(itemTopics.name, itemTopics.iconUrl, itemTopics.dataUrl), false, true);
        			break;
        		case AdapterTypeSearch:
        			Item itemSearch = ContentManager.getInstance().content.getItemWithName(tv.getText().toString());
        			if(itemSearch == null) return;
            		movie = new ContextDataMovie("play_the_movie", new Item(itemSearch.name, itemSearch.iconUrl, itemSearch.dataUrl), false, false);
        			break;
        		default:
        			return;
        		}
        		
        		ScreenManager.getInstance().gotoScreen(mContext, movie);
            }
    	};

}
