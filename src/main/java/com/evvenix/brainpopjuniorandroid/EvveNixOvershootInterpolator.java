package com.evvenix.brainpopjuniorandroid;

import android.view.animation.OvershootInterpolator;

public class EvveNixOvershootInterpolator extends OvershootInterpolator
{
	private final float o;
	private final float tf;
	
	EvveNixOvershootInterpolator(float o)
	{
		this.o = o;
		// Makes the curve end at 1, since o*(1-(tf-1)^2) = 1; needs o >= 1.
		tf = (float)(Math.sqrt(1.0 - (1.0/o)) + 1.0);
	}
	
	@Override
    public float getInterpolation( float t)
    {
		return o*(1 - (t*t*t*tf-1.0f)*(t*t*t*tf-1.0f));
    }	
}
