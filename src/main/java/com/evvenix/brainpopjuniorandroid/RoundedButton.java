/*
 * Draws a button with a rounded fill in one color that switches to a second color while a touch is
 * held on it, and runs a callback when the touch is released over it. The constructor stacks two
 * rounded-rect layers, and the touch listener recolors only the top one, kept in shape. The
 * listener tracks each gesture through the pressed and inside fields.
 */
package com.evvenix.brainpopjuniorandroid;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

public class RoundedButton extends AppCompatButton {

    /**
     * inside is true while the highlight shows; pressed runs from a down until an up or cancel.
     * Both let on() and off() fire only on a change.
     */
    public boolean inside = false;
    public boolean pressed = false;
    public String color;
    public String tappedColor;
    public RoundedButtonAction action;
    public ShapeDrawable shape;

    /**
     * Runs on release inside the button. The base doAction does nothing, so callers override it.
     */
    public static class RoundedButtonAction {
        public void doAction(View v) {
        }
    }

    View.OnTouchListener listener = new View.OnTouchListener() {
        public void on() {
            shape.getPaint().setColor(Color.parseColor(tappedColor));
            invalidate();
        }
        public void off() {
            shape.getPaint().setColor(Color.parseColor(color));
            invalidate();
        }
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            float x = event.getX();
            float y = event.getY();

            int w = v.getWidth();
            int h = v.getHeight();
            // While pressed, highlight only as long as the touch stays within the button bounds
            if(pressed) {
                // Bounds are inclusive: with w = 100, x = 100 is inside. This check runs before
                // the up branch, so the release point decides. A finger that slides to x = -5 and
                // lifts there clears inside here, and the up branch then skips the action.
                if (x >= 0 && y >= 0 && x <= w && y <= h) {
                    if (!inside) {
                        on();
                    }
                    inside = true;
                } else {
                    if (inside) {
                        off();
                    }
                    inside = false;
                }
            }
            // On the first down pressed is still false, so the check above was skipped and this
            // branch turns the highlight on.
            if(event.getAction() == MotionEvent.ACTION_DOWN) {
                if (!pressed) {
                    inside = true;
                    on();
                    pressed = true;
                }
                pressed = true;
            }
            if(event.getAction() == MotionEvent.ACTION_UP) {
                if(pressed) {
                    pressed = false;
                    if (inside) {
                        off();
                        // action must not be null, or the release throws NullPointerException.
                        action.doAction(RoundedButton.this);
                    }
                }
                pressed = false;
            }
            // A gesture that a parent takes over ends with a cancel: released, without the action.
            if(event.getAction() == MotionEvent.ACTION_CANCEL) {
                off();
                pressed = false;
                inside = false;
            }
            // Returning true claims the gesture, so later events reach this listener and the
            // button's own onTouchEvent handling is not run.
            return true;
        }
    };

    /**
     * Color.parseColor must accept color and tappedColor. A bad color throws
     * IllegalArgumentException here, while tappedColor is first parsed on the first touch.
     */
    public RoundedButton(Context context, String color, String tappedColor, RoundedButtonAction action) {
        super(context);

        setGravity(Gravity.CENTER);

        this.action = action;
        this.color = color;
        this.tappedColor = tappedColor;

        float r = 10;
        // The eight values are the x and y radius of each corner. With a null inset there is no
        // inner cut-out, so the third argument has no effect.
        float radii[] = new float[] {r,r,r,r,r,r,r,r};

        ShapeDrawable backgroundShapeDrawable = new ShapeDrawable(
                                            new RoundRectShape(radii, null, radii));

        backgroundShapeDrawable.getPaint().setColor(Color.parseColor(color));
        backgroundShapeDrawable.getPaint().setStyle(Paint.Style.FILL);
        backgroundShapeDrawable.setPadding(0,0,0,0);

        ShapeDrawable shapeDrawable = new ShapeDrawable(
                new RoundRectShape(radii, null, radii));

        shapeDrawable.getPaint().setColor(Color.parseColor(color));
        shapeDrawable.getPaint().setStyle(Paint.Style.FILL);
        // The bottom layer keeps color even while the top layer is recolored.
        shapeDrawable.getPaint().setAntiAlias(true);
        Drawable[] drawables = new Drawable[2];
        drawables[0] = backgroundShapeDrawable;
        drawables[1] = shapeDrawable;

        shape = shapeDrawable;

        LayerDrawable layerDrawable = new LayerDrawable(drawables);

        setOnTouchListener(listener);

        this.setBackground(layerDrawable);
    }

    /**
     * Builds the button like the constructor above, but uses the caller's r for all corners
     * instead of 10.
     */
    public RoundedButton(Context context, String color, String tappedColor, RoundedButtonAction action, float r) {
        super(context);

        setGravity(Gravity.CENTER);

        this.action = action;
        this.color = color;
        this.tappedColor = tappedColor;

        float radii[] = new float[] {r,r,r,r,r,r,r,r};

        ShapeDrawable backgroundShapeDrawable = new ShapeDrawable(
                new RoundRectShape(radii, null, radii));

        backgroundShapeDrawable.getPaint().setColor(Color.parseColor(color));
        backgroundShapeDrawable.getPaint().setStyle(Paint.Style.FILL);
        backgroundShapeDrawable.setPadding(0,0,0,0);

        ShapeDrawable shapeDrawable = new ShapeDrawable(
                new RoundRectShape(radii, null, radii));

        shapeDrawable.getPaint().setColor(Color.parseColor(color));
        shapeDrawable.getPaint().setStyle(Paint.Style.FILL);
        shapeDrawable.getPaint().setAntiAlias(true);
        Drawable[] drawables = new Drawable[2];
        drawables[0] = backgroundShapeDrawable;
        drawables[1] = shapeDrawable;

        shape = shapeDrawable;

        LayerDrawable layerDrawable = new LayerDrawable(drawables);

        setOnTouchListener(listener);

        this.setBackground(layerDrawable);
    }
}
