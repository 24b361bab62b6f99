/*
 * A ListView with the cache colour hint, fading edge, divider and both scrollbars turned off,
 * which logs each touch event before normal dispatch.
 */
package com.evvenix.brainpopjuniorandroid;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ListView;

public class BListView extends ListView {
	
	
	float x;
	float y;
	int mLastAction;
	boolean canScroll = true;
	
	public BListView(Context context) {
		super(context);
		this.setCacheColorHint(0);
		this.setVerticalFadingEdgeEnabled(false);
		this.setDivider(null);
		this.setHorizontalScrollBarEnabled(false);
		this.setVerticalScrollBarEnabled(false);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent e){
		Logger.write("BLISTVIEW: EVENT = " + e);
		return super.dispatchTouchEvent(e);
	}

}
