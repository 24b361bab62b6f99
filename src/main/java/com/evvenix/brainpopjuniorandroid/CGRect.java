/*
 * Holds an integer rectangle with a relative flag. Its two static helpers build pixel rectangles
 * by passing each of x, y, w and h through Global.getPx.
 */
package com.evvenix.brainpopjuniorandroid;

public class CGRect {
    public int x, y, w, h;
    public boolean relative;
    public CGRect (int x, int y, int w, int h) {
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
        this.relative = false;
    }
    public CGRect (int x, int y, int w, int h, boolean relative) {
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
        this.relative = relative;
    }
    /**
     * Returns a new rectangle with relative left false, and the argument itself is not changed.
     */
    public static CGRect transformToReal (CGRect position) {
    	return new CGRect(Global.getPx(position.x), Global.getPx(position.y), Global.getPx(position.w), Global.getPx(position.h));
    }
    public static CGRect transformToRelative (CGRect position) {
    	return new CGRect(Global.getPx(position.x), Global.getPx(position.y), Global.getPx(position.w), Global.getPx(position.h));
    }
    
    @Override
    public String toString() {
        // Formats as "(x, y, w, h)", for example "(4, 172, 592, 94)". The relative flag is not
        // shown.
        return "(" + this.x + ", " + this.y + ", " + this.w + ", " + this.h + ")";
     }
}
