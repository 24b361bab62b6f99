/*
 * Animation curve that starts at 0, rises to a peak equal to overshoot, and settles at 1 at the
 * end.
 */
package com.evvenix.brainpopjuniorandroid;

import android.view.animation.OvershootInterpolator;

public class EvveNixOvershootInterpolator extends OvershootInterpolator
{
	private final float overshoot;
	private final float timeScale;
	
	EvveNixOvershootInterpolator(float overshoot)
	{
		this.overshoot = overshoot;
		// Makes the curve end at 1, since overshoot*(1-(timeScale-1)^2) = 1; needs overshoot >= 1.
		timeScale = (float)(Math.sqrt(1.0 - (1.0/overshoot)) + 1.0);
	}
	
	@Override
    public float getInterpolation( float t)
    {
		// An overshoot of 2 gives timeScale 1.707, with the peak of 2 near t = 0.84.
		return overshoot*(1 - (t*t*t*timeScale-1.0f)*(t*t*t*timeScale-1.0f));
    }	
}
