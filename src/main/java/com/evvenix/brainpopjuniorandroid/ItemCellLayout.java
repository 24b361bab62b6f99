/*
 * Builds one list cell whose views all go into a single full-size RelativeLayout child. Callers
 * create the cell, then call addIcon and addText to place each view by a design-unit frame, tagged
 * with an id so the row can find it later.
 */
package com.evvenix.brainpopjuniorandroid;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * One cell of a list row. Its only child, at index 0, is a RelativeLayout that holds the icon,
 * its progress bar and the texts, each placed in design units and found by the id given.
 */
public class ItemCellLayout extends LinearLayout {

	private final RelativeLayout content;

	public ItemCellLayout(Context context, int width, int height, int weight) {
		super(context);
		// Width and height are design units turned into pixels by Global.getWH; weight shares the
		// row's spare width among its cells.
		setLayoutParams(new LinearLayout.LayoutParams(Global.getWH(width), Global.getWH(height), weight));
		content = new RelativeLayout(context);
		content.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(content);
	}

	public void addIcon(Context context, int x, int y, int w, int h, int iconViewId, int progressBarId) {
		ImageView icon = new ImageView(context);
		icon.setId(iconViewId);
		icon.setScaleType(ImageView.ScaleType.FIT_XY);
		Global.setPosition(icon, x, y, w, h);
		content.addView(icon);

		ProgressBar progressBar = new ProgressBar(context);
		progressBar.setId(progressBarId);
		progressBar.setIndeterminateDrawable(context.getResources().getDrawable(R.drawable.android_evvenix_progress_indeterminate));
		// Starts hidden; it is reached later through progressBarId.
		progressBar.setVisibility(View.INVISIBLE);
		// Half the icon's size and centred on it: an icon at (10, 20) of 100 by 80 gives a bar at
		// (35, 40) of 50 by 40, with integer quarters and halves rounding down. Added after the
		// icon, it draws above it.
		Global.setPosition(progressBar, x + w / 4, y + h / 4, w / 2, h / 2);
		content.addView(progressBar);
	}

	public void addText(Context context, int x, int y, int w, int h, String text, int textSize, Typeface tf, int style, int colorRes, int viewId) {
		TextView textView = new TextView(context);
		textView.setId(viewId);
		textView.setText(text);
		textView.setTypeface(tf, style);
		// A pixel size from Global.getPx keeps the text scaled with the layout rather than with
		// the user's font setting.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Global.getPx(textSize));
		textView.setTextColor(context.getResources().getColor(colorRes));
		textView.setGravity(Gravity.CENTER_VERTICAL);
		Global.setPosition(textView, x, y, w, h);
		content.addView(textView);
	}
}
