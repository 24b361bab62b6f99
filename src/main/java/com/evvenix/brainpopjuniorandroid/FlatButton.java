/*
 * A RelativeLayout that acts as a button by handling its own touches and painting colour resource
 * ids as its background. ACTION_DOWN paints the on colour. While pressed, moves repaint only when
 * the finger crosses the view's edges. ACTION_UP inside the view plays a click and runs the
 * handler, and ACTION_CANCEL resets everything. The pressed and inside fields carry state from one
 * touch event to the next.
 */
package com.evvenix.brainpopjuniorandroid;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class FlatButton extends RelativeLayout implements View.OnTouchListener
{
	public Context context;

	/**
	 * These are colour resource ids, not colour values. They are resolved through getResources()
	 * each time on() or off() runs.
	 */
	public int oncolor;
	public int offcolor;

	public boolean inside = false;
	public boolean pressed = false;
	
	public CGRect framerect;

	public TextView textView;

	public FlatButtonAction handler;

	/**
	 * The button registers itself as its own touch listener and turns off the system click sound,
	 * because onTouch plays its own click through Global. It starts in the off colour.
	 */
	FlatButton(Context context, CGRect framerect, TextView textview, int oncolor, int offcolor, FlatButtonAction handler)
	{
		super(context);
		this.framerect = framerect;		
		this.oncolor = oncolor;
		this.offcolor = offcolor;
		this.textView = textview;
		this.context = context;
		this.setOnTouchListener(this);
		this.setSoundEffectsEnabled(false);
		this.handler = handler;
		
		off();
	}

	public void off()
	{
		setBackgroundColor(context.getResources().getColor(offcolor));
		invalidate();
	}
		
	public void on()
	{
		setBackgroundColor(context.getResources().getColor(oncolor));
		invalidate();
	}

	/**
	 * This base class does nothing; callers pass a subclass that overrides doAction.
	 */
	public static class FlatButtonAction
	{
		// override this
		void doAction(View view) { };
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
	    float x= event.getX();
	    float y= event.getY();
	    
	    int width = v.getWidth();
	    int height = v.getHeight();

	   	// The coordinates are local to the view, and the edges count as inside. For width 100, x =
	   	// 100 is inside and x = 100.5 is outside. The colour changes only when the inside state
	   	// flips.
	   	if(pressed)
   		{
	   		boolean bounds = ((x >= 0) && (y >= 0) && (x <= width) && (y <= height));
		   	if(bounds)
		   	{
	    		if(!inside) on();
		   		inside = true;
		   	}
		   	else
		   	{
	    		if(inside) off();
		    	inside = false;
		   	}
	   	}
	    
	    if (event.getAction()==MotionEvent.ACTION_DOWN)
		{
			// only respond if there is no pressed state in progress
			if(!pressed) 
			{
				inside = true;
				on();
				pressed = true;
		    }
			pressed = true;					
	  	}
	    
		// The bounds check above has already run for this up event. So a release outside the view
		// finds inside false and skips both the click and the action.
		if (event.getAction()==MotionEvent.ACTION_UP)
		{
			if(pressed)
			{
				pressed = false;
				
				if(inside)
			    {
					off();				
					Global.getInstance().playClick();
					handler.doAction(this);
			    }
			}
			pressed = false;
	   	}
		// A gesture that a parent takes over ends with a cancel: released, without the action.
		if (event.getAction()==MotionEvent.ACTION_CANCEL)
		{
			off();
			pressed = false;
			inside = false;
		}
	    // Returning true claims every event, so this view receives the rest of the gesture.
	    return true;
	}
}
