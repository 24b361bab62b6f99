/*
 * Shows a full-screen modal that asks for a four-digit birth year before calling a success
 * callback. init builds a dimmed overlay, a shadowed card, a prompt, four digit slots, a keypad
 * and a close button. Keypad taps go through enterDigit to addDigit or removeDigit, which update
 * the single _year state and redraw the slots through updateDigits. The fourth digit triggers the
 * age check: a failure shakes the card and clears the entry after half a second, and a pass calls
 * the handler and detaches the overlay. A tap outside the card, or on the X button, detaches the
 * overlay without calling the handler.
 */
package com.evvenix.brainpopjuniorandroid.agegate;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvenix.brainpopjuniorandroid.EvveNixApp;
import com.evvenix.brainpopjuniorandroid.CGRect;
import com.evvenix.brainpopjuniorandroid.Global;
import com.evvenix.brainpopjuniorandroid.RoundedButton;

public class AgeGateDialog extends RelativeLayout {
    private Context mContext;
    /**
     * Callback for a passed check; the default success does nothing, so callers subclass it and
     * override success.
     */
    public static class AgeGateSuccessHandler {
        public void success() {

        }
    };
    RelativeLayout dialog;
    RelativeLayout holder;
    /**
     * Entered digits kept as one number, with 0 meaning nothing entered; four digits have been
     * typed once it reaches 1000 or more.
     */
    int _year = 0;
    TextView[] digitTextViews;
    RoundedButton[] digitButtons;
    AgeGateSuccessHandler handler;
    ShapeRoundedRect rect;

    // --------------------------------------------------------------------------------------------
    // Init
    // --------------------------------------------------------------------------------------------
    public AgeGateDialog(Context context,AgeGateSuccessHandler h) {
        super(context);
        handler = h;
        mContext = context;
        init();
    }


    // --------------------------------------------------------------------------------------------
    // delete a digit
    // --------------------------------------------------------------------------------------------
    public void deleteTapped() {
        removeDigit();
        Global.getInstance().playClick();
    }

    /**
     * Passes only for ages 18 through 120 inclusive, where age is the hard-coded reference year
     * minus _year; an age of 17 or 121 fails.
     */
    public boolean isOldEnoughYear() {
        int age = 2020 - _year;
        return (age <= 17 || age > 120) ? false : true;
    }

    public boolean isInvalidYear() {
        int age = 2020 - _year;
        return (age < 1 || age > 120) ? true : false;
    }

    private void shake(View view) {

        // Moves the view from 10 scaled pixels left to 10 right; CycleInterpolator(3) turns the
        // 150 ms run into three back-and-forth swings after a 25 ms delay.
        TranslateAnimation shake = new TranslateAnimation(-Global.getPx(10), Global.getPx(10), 0, 0);
        shake.setDuration(150);
        shake.setStartOffset(25);
        shake.setRepeatMode(Animation.REVERSE);
        shake.setInterpolator(new CycleInterpolator(3));
        view.startAnimation(shake);
    }


    public void addDigit(int d) {
        // A fifth digit is refused with the wrong sound, so _year never exceeds four digits.
        if (_year >= 1000) {
            Global.getInstance().playWrong();
            return;
        }

        // A leading 0 leaves _year at 0, so it neither shows nor counts toward the four digits.
        _year = _year * 10 + d;
        updateDigits();
        if (_year >= 1000) {
            // The 500 ms delay lets the last digit show before the check acts; this local android
            // Handler is separate from the success handler field.
            if (!isOldEnoughYear()) {
                Global.getInstance().playWrong();
                shake(holder);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        reset();
                    }
                }, 500);
            } else {
                Global.getInstance().playClick();
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        passed();
                    }
                }, 500);
            }
        } else {
            Global.getInstance().playClick();
        }

    }


    /**
     * Does nothing once the overlay is detached, so the outside tap, the X button and passed can
     * all call it.
     */
    public void	close() {
        ViewGroup parent = (ViewGroup) this.getParent();
        if (parent != null) {
            parent.removeView(this);
        }
    }

    public void	passed() {
        handler.success();
        close();
    }


    public void reset() {
        _year = 0;
        updateDigits();
    }


    /**
     * A digit of 0 shows as blank text.
     */
    public void setDigitTextView(TextView textView,int d) {
        if (d == 0) {
            textView.setText("");
            return;
        }
        textView.setText(Integer.toString(d));
    }

    public void updateDigits() {
        // Padding with underscores always leaves at least four characters to slice; for example 19
        // gives "19______", so the slots show 1, 9, _, _.
        String s = String.format("%d______",_year);
        // The %d form would print 0 as a digit, so an empty entry is replaced with underscores
        // only.
        if (_year == 0) {
            s = "_____";
        }
        digitTextViews[0].setText(s.substring(0,1));
        digitTextViews[1].setText(s.substring(1,2));
        digitTextViews[2].setText(s.substring(2,3));
        digitTextViews[3].setText(s.substring(3,4));

    }


    public void removeDigit() {
        if (_year != 0) {
            // Integer division drops the last digit, for example 198 becomes 19; at 0 nothing
            // changes.
            _year = _year / 10;
        }
        Global.getInstance().playClick();

        updateDigits();
    }


    public void enterDigit(int d) {
        if (d == -1) {
            removeDigit();
        } else {
            addDigit(d);
        }
    }

    public void init() {
        // Vertical offset that centers the 52-high delete image in a 70-high slot: (70 - 52) / 2 =
        // 9.
        int	y = 9;
        int col = 0;
        int row = 0;
        int orange = Color.parseColor("#ffCC5C00");
        int clear = Color.parseColor("#80000000");


        int width = Global.getPx(520);		// width of rectangle portion
        int height = Global.getPx(750);		// height of rectangle portion

        // Centers the card on screen in real pixels; the views placed with Global.setPosition
        // below take unscaled card units such as 520 by 750.
        int left_x = (Global.getScreenwidth() / 2) - (width / 2);
        int left_y = (Global.getScreenheight() / 2) - (height  / 2);
        Global.setRealPosition(this, 0,0,Global.getScreenwidth(), Global.getScreenheight());

        setBackgroundColor(clear);
        this.holder = new RelativeLayout(mContext);
        Global.setRealPosition(holder, 0,0,Global.getScreenwidth(), Global.getScreenheight());
        addView(holder);

        int shadowoffset = Global.getPx(20);
        int cornerr = (int) Global.getPx(20);
        setClickable(true);
        // Semi-transparent copy of the card, offset down and right, drawn first so it sits behind
        // the card as a shadow.
        ShapeRoundedRect rect = new ShapeRoundedRect(mContext,Color.parseColor("#40000000"),left_x + shadowoffset,left_y + shadowoffset,width,height,cornerr);
        holder.addView(rect);
        rect.setBackgroundColor(0);

        // A fill of -1 is an int color with all bits set, so the card is opaque white.
        rect = new ShapeRoundedRect(mContext,-1,left_x,left_y,width,height,cornerr);
        holder.addView(rect);

        this.dialog = new RelativeLayout(mContext);
        Global.setRealPosition(dialog, left_x,left_y,width, height);
        holder.addView(dialog);

        TextView v = new TextView(mContext);
        v.setGravity(Gravity.CENTER);
        v.setText("Grown-ups only");
        v.setTextSize(TypedValue.COMPLEX_UNIT_PX, Global.getPx(50));
        v.setTypeface(Global.proxima_nova_bold, Typeface.BOLD);
        v.setTextColor(orange);
        Global.setPosition(v,20,20,480,60);
        dialog.addView(v);


        // a touch outside the dialog closes it
        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    int rawX = ((int) event.getRawX());
                    int rawY = ((int) event.getRawY());

                    LayoutParams params = (LayoutParams) dialog.getLayoutParams();

                    if (params.leftMargin <= rawX && params.leftMargin + params.width >= rawX
                            && params.topMargin <= rawY
                            && params.topMargin + params.height >= rawY) {
                    } else {
                        close();
                    }
                }
                return true;
            }

        });

        v = new TextView(mContext);
        v.setGravity(Gravity.CENTER);
        v.setText("Please enter your year of birth to continue.");
        v.setTextSize(TypedValue.COMPLEX_UNIT_PX, Global.getPx(30));
        v.setLines(2);
        v.setTypeface(Global.arial, Typeface.NORMAL);
        v.setTextColor(Color.parseColor("#FF006666"));
        Global.setPosition(v,20,90,480,100);
        dialog.addView(v);




        digitTextViews = new TextView[4];
        for (int i = 0; i < 4; i++) {
            digitTextViews[i] = new TextView(mContext);
            digitTextViews[i].setGravity(Gravity.CENTER);
            digitTextViews[i].setText("_");
            digitTextViews[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, Global.getPx(70));
            digitTextViews[i].setTypeface(Global.proxima_nova_bold, Typeface.BOLD);
            digitTextViews[i].setTextColor(Color.parseColor("#FFCC5C00"));
            dialog.addView(digitTextViews[i]);
            // Slots sit 90 units apart at x 90, 180, 270 and 360, all at y 180.
            int w = (90 * i) + 90;
            int h = 180;
            Global.setPosition(digitTextViews[i],w,h,70,70);
        }


        int button_y = 290;
        int button_x = 0;
        int button_delete_x = 0,button_delete_y = 0;

        digitButtons = new RoundedButton[11];
        for (int c = 0; c < 11; c++) {
            // Each button's tag holds its value: 1 to 9, -1 for delete or 0. The shared action
            // reads the tag, and enterDigit treats -1 as delete.
            digitButtons[c] = new RoundedButton(mContext, "#FFCC5C00", "#FF993300", new RoundedButton.RoundedButtonAction() {
                @Override
                public void doAction(View view) {
                    Integer value = (Integer) view.getTag();
                    enterDigit(value);
                }
            });

            v = new TextView(mContext);
            v.setGravity(Gravity.CENTER);

            // Buttons 1 to 9 form a 3 by 3 grid from (135, 290) with a 90-unit step; for example c
            // = 4 gives row 1, col 1, so "5" is at (225, 380).
            if (c < 9) { // 0 - 8 // 1 - 9    9 items
                digitButtons[c].setTag(new Integer(c + 1));
                row = c / 3;    // 0,1,2
                col = c % 3;    // 0,1,2
                button_y = (row * 90) + 290;
                button_x = 135 + col * 90;
                v.setText(Integer.toString(c + 1));
            } else if (c == 9) { // 10  delete
                // button_y here is 560, carried over from the increment after c = 8, so delete
                // takes the right column of the fourth row.
                digitButtons[c].setTag(new Integer(-1));
                button_x = 315;
                button_delete_x =  button_x;
                button_delete_y = button_y;
                v.setText("X");
            } else { // 11
                digitButtons[c].setTag(new Integer(0));
                // Zero goes to the middle column of the fourth row, at (225, 560).
                button_x = 135 + 90;
                button_y = 290 + (3 * 90);
                v.setText("0");
            }

            Global.setPosition(digitButtons[c],button_x,button_y,70,70);

            v.setTextSize(TypedValue.COMPLEX_UNIT_PX, Global.getPx(35));
            v.setTypeface(Global.proxima_nova_bold, Typeface.BOLD);
            v.setTextColor(Color.parseColor("#FFFFFFFF"));
            Global.setPosition(v,button_x,button_y,70,70);

            // The rounded delete button is never added; only its "X" label is added, and the image
            // button added later handles the taps.
            if (c != 9) {
                dialog.addView(digitButtons[c]);
            }
            dialog.addView(v);
            if (c % 3 == 2) {
                button_y += 90;
            }
        } // for



        Button b = EvveNixApp.UI().addButton(new CGRect(button_delete_x, button_delete_y + y, 70, 52), "button_delete", false, 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterDigit(-1);

            }
        });
        // addButton puts the button in the app's base view, and a view can have only one parent,
        // so it must be removed there before it goes into the dialog.
        EvveNixApp.UI().getBase().removeView(b);
        dialog.addView(b);



        v = new TextView(mContext);
        v.setGravity(Gravity.CENTER);
        v.setText("This information is not stored.");
        v.setTextSize(TypedValue.COMPLEX_UNIT_PX, Global.getPx(25));
        v.setTypeface(Global.arial, Typeface.NORMAL);
        v.setTextColor(Color.parseColor("#FF006666"));
        Global.setPosition(v,0,660,520,70);
        dialog.addView(v);


        // X BUTTON
        int bsize = Global.getPx(70);
        b = EvveNixApp.UI().addButton(new CGRect(0, 0, bsize, bsize), "button_x", false, 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();

            }
        });
        EvveNixApp.UI().getBase().removeView(b);
        // The button overhangs the card's top-right corner by a third of its size; if bsize were
        // 90, it would sit 60 in from the right edge and 30 above the top.
        int margin_right = bsize * 2 / 3;
        int margin_top = bsize / 3;
        Global.setRealPosition(b, left_x + width - margin_right, left_y - margin_top, bsize, bsize);
        // It is added to holder rather than dialog so it can extend past the card's bounds and
        // still shake with it.
        holder.addView(b);

    }

}
