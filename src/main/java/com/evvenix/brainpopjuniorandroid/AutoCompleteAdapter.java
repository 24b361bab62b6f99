/*
 * Supplies rows for a search-suggestion list. setData takes an array of indices into the content's
 * search terms plus a count. getView builds each row from a background image, a text label and an
 * overlaid button, all sized from the width and height given at construction. The context must be
 * a SearchTopicsActivity, whose autoComplete list is shown or hidden as data arrives. Tapping a
 * row searches for its text, copies that text into the edit field, hides the keyboard and clears
 * the list.
 */
package com.evvenix.brainpopjuniorandroid;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * An Adapter for an AutoComplete list.
 *
 */
public class AutoCompleteAdapter extends BaseAdapter {
	
	private Context mContext;
	private int[] mList;
	private int mCount;
	private int mHeight;
	private int mWidth;
	
	public AutoCompleteAdapter(Context c, int width, int height){
		mContext = c;
		this.mHeight = height;
		this.mWidth = width;
		mCount = 0;
		mList = null;
	}
	
	/**
	 * count, not results.length, sets how many rows appear, so it must not exceed the array
	 * length, because getView indexes results by position. Passing null hides the list, and
	 * visibility follows only whether results is null, not whether count is zero.
	 */
	public void setData(int[] results, int count){
		mList = results;
		mCount = count;
		this.notifyDataSetChanged();
		Logger.write("Data count is now " + count);
		SearchTopicsActivity searchActivity = (SearchTopicsActivity)mContext;
		
		if (mList != null){
			searchActivity.autoComplete.mListView.setVisibility(View.VISIBLE);
		}else{
			searchActivity.autoComplete.mListView.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public int getCount() {
		return mCount;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RelativeLayout view;
		if (convertView == null){
			view = new RelativeLayout(mContext);
			// Only the row height goes through Global.getPx here; the CGRect keeps the raw width
			// and height, which setRealPosition receives for the label and background.
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Global.getPx(mHeight));
			CGRect realViewRect = new CGRect(0, 0, mWidth, mHeight);
			UIEngine.PlayMovieButton button =  new UIEngine.PlayMovieButton(mContext, realViewRect, null, new ActionHandler(){

				@Override
				public void doAction(View v) {
					// The button's parent is the row layout, and that layout's tag holds the
					// label, so the text of the tapped row is read from there.
					RelativeLayout rl = (RelativeLayout)v.getParent();
					TextView tv = (TextView)rl.getTag();
					SearchTopicsActivity searchActivity = (SearchTopicsActivity)mContext;
					searchActivity.doSearch(tv.getText().toString());
					searchActivity.autoComplete.mEditText.setText(tv.getText().toString());
					searchActivity.hideKeyboard();
					// Calling setData with null and zero empties the adapter and hides the list.
					AutoCompleteAdapter.this.setData(null, 0);
				}
			});
			ImageView bg = new ImageView(mContext);
			bg.setImageResource(R.drawable.android_search_entry);
			bg.setAlpha(255);
			bg.setScaleType(ImageView.ScaleType.FIT_XY);
			TextView label = new TextView(mContext);
			label.setTypeface(Global.proxima_nova_bold, Typeface.NORMAL);
			label.setTextSize(TypedValue.COMPLEX_UNIT_PX, Global.getPx(25));
			label.setPadding(Global.getPx(7), 0, Global.getPx(7), 0);
			label.setGravity(Gravity.CENTER_VERTICAL);
			label.setTextColor(mContext.getResources().getColor(R.color.black));
			EvveNixApp.UI().setRealPosition(label, realViewRect);
			EvveNixApp.UI().setRealPosition(bg, realViewRect);
			button.delay = true;
			view.setLayoutParams(params);
			view.addView(bg);
			view.addView(label);
			view.addView(button);
			// The label is kept as the row's tag so that a recycled row can be retitled without
			// searching its children.
			view.setTag(label);
		}else{
			// A recycled row keeps its image and button; only the label text is replaced below.
			view = (RelativeLayout)convertView;
		}
		((TextView)view.getTag()).setText((ContentManager.getInstance().content.searchTerms.get(mList[position])));
		return view;
	}

}
