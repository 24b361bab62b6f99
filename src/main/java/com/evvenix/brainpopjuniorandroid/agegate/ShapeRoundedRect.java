/*
 * A View that fills one rounded rectangle with a single anti-aliased paint, at coordinates within
 * its own bounds. The constructor sets the position, size, radius and fill. setFrame_2 and
 * setRectColor change the shape or color and invalidate so onDraw repaints.
 */
package com.evvenix.brainpopjuniorandroid.agegate;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

public class ShapeRoundedRect extends View {
    // CORNER RADIUS
    public int cornerRadius;


    private RectF rect;
    private Paint paint;
    /**
     * Set only by setRectColor; the constructor's fill color is not stored here.
     */
    public int color;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
    }


    public ShapeRoundedRect(Context context, int fillColor, int x, int y, int width, int height, int cornerRadius) {
        super(context);
        this.cornerRadius = cornerRadius;
        paint = new Paint();
        paint.setColor(fillColor);
        this.paint.setAntiAlias(true);
        rect = new RectF(x,y,x + width,y + height);
        invalidate();
    }

    /**
     * Takes corner coordinates, unlike the constructor, which takes a width and height.
     */
    public void setFrame_2(int x,int y,int x1,int y1) {
        rect.set(x,y,x1,y1);
        invalidate();
    }

    public void setRectColor(int newcolor) {
        this.color = newcolor;
        paint.setColor(newcolor);
        invalidate();
    }

}
