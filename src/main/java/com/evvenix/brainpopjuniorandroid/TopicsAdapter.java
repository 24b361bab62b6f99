/*
 * Fills a list with rows of two movie tiles drawn from the ContentManager singleton's current
 * items, padding to at least four rows with dark blank tiles. getCount and getView read the item
 * list at call time, while the tile backgrounds are fixed from the subject captured in the
 * constructor. Each tile's button carries its item index as its view id, and the shared handler
 * reads that id on tap to open a movie preview for the item. Thumbnails load through AQuery until
 * clearAQuery drops it.
 */
package com.evvenix.brainpopjuniorandroid;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.androidquery.AQuery;

public class TopicsAdapter extends BaseAdapter {
	private AQuery aq;
	private final Context mContext;
	private int subject;
	
	/**
	 * Looks up the tapped item by the button's view id, which getView sets to the item index, and
	 * gives the preview screen a new Item copied from that item's name, icon URL and data URL.
	 */
	ActionHandler handler = new ActionHandler() {

		@Override
		public void doAction(View v) {
			Item item = ContentManager.getInstance().content.items.get(v.getId());
			ContextDataMovie cd = new ContextDataMovie("moviepreview", new Item(item.name, item.iconUrl, item.dataUrl), false, true);
			cd.subject = ContentManager.getInstance().content.currentSubject;
			ScreenManager.getInstance().gotoScreen(mContext, cd);
		}
	};
	
	/**
	 * Drawable ids for filled and dark blank tiles, resolved once from the subject at
	 * construction, so they do not follow later changes to currentSubject.
	 */
	private int onId;
	private int offId;

	public TopicsAdapter(Context c) {
		subject = ContentManager.getInstance().content.currentSubject;
		mContext = c;
		aq = new AQuery(c);
		
		onId = Global.getResId("android_topic_" + Global.getSubjectImageName(subject) + "_blank", R.drawable.class);
		offId = Global.getResId("android_topic_dark_" + Global.getSubjectImageName(subject) + "_blank", R.drawable.class);
		
	}
	
	/**
	 * After this, getView skips thumbnail loading, so newly bound tiles keep an empty icon and a
	 * visible spinner.
	 */
	public void clearAQuery() {
		aq = null;
	}
	
	@Override
	public int getCount() {
		// Rows hold two items each, rounded up: 5 items give 2 + 1 = 3 rows, raised to the minimum
		// of 4; 9 items give 5 rows.
		int nsize = ContentManager.getInstance().content.items.size();
		// two items per row, at least 4 rows
		int count = ((nsize / 2) + (nsize % 2));
		
		return count < 4 ? 4: count;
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
	public boolean isEnabled(int position) {
		
		// Rows never take selection or clicks themselves; taps are handled only by the tile
		// buttons.
		return false;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RelativeLayout cv;
		boolean isOld;
		ViewHolder holder;
		
		if (convertView == null) {
			cv = new RelativeLayout(mContext);
			cv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Global.gridSize + Global.getPx(220)));
	
			// Tile frames are in grid units: the left tile at x 0 and the right one at x 224, both
			// 220 square.
			CGRect f1 = new CGRect(0, 0, 220, 220);
			UIEngine.PlayMovieButton bi1 = new UIEngine.PlayMovieButton(mContext, f1, null, handler);
			bi1.setMask(R.drawable.android_topic_black_mask);
			ImageView t1 = new ImageView(mContext);
			t1.setScaleType(ImageView.ScaleType.FIT_XY);
			EvveNixApp.UI().setGridRealPosition(t1, f1, 148);
			ImageView i1 = new ImageView(mContext);
			EvveNixApp.UI().setGridRealPosition(i1, f1, 148);
			i1.setScaleType(ImageView.ScaleType.FIT_XY);
			ProgressBar p1 = new ProgressBar(mContext);
			p1.setIndeterminateDrawable(mContext.getResources().getDrawable(R.drawable.android_evvenix_progress_indeterminate));
			// Spinner frames are centred in their tiles: 88 + 44 / 2 = 110 = 220 / 2, and 312 =
			// 224 + 88 for the right tile.
			CGRect progress1Rect = new CGRect(88, 88, 44, 44);
			EvveNixApp.UI().setGridRealPosition(p1, progress1Rect, 148);
			
			CGRect f2 = new CGRect(224, 0, 220, 220);
			UIEngine.PlayMovieButton bi2 = new UIEngine.PlayMovieButton(mContext, f2, null, handler);
			
			EvveNixApp.UI().setGridRealPosition(bi2, f2, 148);
			bi2.setMask(R.drawable.android_topic_black_mask);
			ImageView t2 = new ImageView(mContext);
			t2.setScaleType(ImageView.ScaleType.FIT_XY);
			EvveNixApp.UI().setGridRealPosition(t2, f2, 148);
			ImageView i2 = new ImageView(mContext);
			EvveNixApp.UI().setGridRealPosition(i2, f2, 148);
			i2.setScaleType(ImageView.ScaleType.FIT_XY);
			ProgressBar p2 = new ProgressBar(mContext);
			p2.setIndeterminateDrawable(mContext.getResources().getDrawable(R.drawable.android_evvenix_progress_indeterminate));
			CGRect progress2Rect = new CGRect(312, 88, 44, 44);
			EvveNixApp.UI().setGridRealPosition(p2, progress2Rect, 148);
			
			bi1.delay = true;
			bi2.delay = true;
			//adding view objects
			cv.addView(t1);
			// Children stack in add order, background, spinner, icon, then button, so a loaded
			// icon covers the spinner and the button on top receives taps.
			cv.addView(p1);
			cv.addView(i1);
			cv.addView(bi1);
			
			cv.addView(t2);
			cv.addView(p2);
			cv.addView(i2);
			cv.addView(bi2);
			
			holder = new ViewHolder();
			holder.t1 = t1;
			holder.i1 = i1;
			holder.b1 = bi1;
			holder.p1 = p1;
			holder.t2 = t2;
			holder.i2 = i2;
			holder.b2 = bi2;
			holder.p2 = p2;
			
			cv.setTag(holder);
			isOld = false;
		} else {
			cv = (RelativeLayout) convertView;
			holder = (ViewHolder) cv.getTag();
			isOld = true;
		}
		ImageView t1;
		ImageView i1;
		ProgressBar p1;
		UIEngine.PlayMovieButton bi1;
		ImageView t2;
		ImageView i2;
		ProgressBar p2;
		UIEngine.PlayMovieButton bi2;
		
		t1 = holder.t1; i1 = holder.i1; bi1 = holder.b1; p1 = holder.p1;
		t2 = holder.t2; i2 = holder.i2; bi2 = holder.b2; p2 = holder.p2;
		bi1.setVisibility(View.VISIBLE);
		bi2.setVisibility(View.VISIBLE);
		
		int item1Num, item2Num;
		// Row position maps to item position * 2 and the item after it: row 2 shows items 4 and 5.
		item1Num = position * 2;
		item2Num = item1Num + 1;

		Item item1 = null;
		Item item2 = null;
		boolean valid_item_1 = false;
		boolean valid_item_2 = false;
		
		int nsize = ContentManager.getInstance().content.items.size();
		int rcount = nsize;
		int count = ((nsize / 2) + (nsize % 2));
		// The second item is read only when the first exists; with 5 items, row 2 shows item 4
		// beside a dark right tile, and row 3 is all padding.
		if(item1Num <= rcount - 1) {
			item1 = ContentManager.getInstance().content.items.get(item1Num);
			valid_item_1 = true;
			
			if(item2Num <= rcount - 1) {
				item2 = ContentManager.getInstance().content.items.get(item2Num);
				valid_item_2 = true;
			}
		}
		
		AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) cv.getLayoutParams();
		
		// The last row, min - 1, uses the same padded count as getCount and gets a bare 220
		// height; a recycled view left at that height is grown back to the gapped height when it
		// shows another row.
		int min = count < 4 ? 4: count;
		
		// the last row has no bottom gap
		if(position >= min - 1) {
			layoutParams.height = Global.getPx(220);
			cv.setLayoutParams(layoutParams);
		} else {
			if(layoutParams.height == Global.getPx(220)) {
				layoutParams.height = Global.gridSize + Global.getPx(220);
				cv.setLayoutParams(layoutParams);
			}
		}

		bi1.setId(item1Num);
		bi2.setId(item2Num);
		
		// Recycled rows drop the old bitmap and show the spinner, so a previous thumbnail is not
		// seen while the new one loads.
		if(isOld) {
			i1.setImageBitmap(null);
			p1.setVisibility(View.VISIBLE);
			i2.setImageBitmap(null);
			p2.setVisibility(View.VISIBLE);
		}
		
		if (valid_item_1) {
			t1.setImageResource(onId);
			i1.setVisibility(View.VISIBLE);
			p1.setVisibility(View.VISIBLE);
			bi1.setVisibility(View.VISIBLE);
			
			// Loads the icon into i1 with p1 as its progress view; the two false arguments turn
			// off AQuery's memory and file caches.
			if(aq != null)
			aq.id(i1).progress(p1).image(item1.iconUrl, false, false);
		} else {
			//hide item
			t1.setImageResource(offId);
			// An empty slot keeps only the dark background, and hiding its button removes the tap
			// target for an index past the end of the item list.
			i1.setVisibility(View.GONE);
			p1.setVisibility(View.GONE);	
			bi1.setVisibility(View.GONE);
		}
		if (valid_item_2) {
			t2.setImageResource(onId);
			i2.setVisibility(View.VISIBLE);
			p2.setVisibility(View.VISIBLE);
			bi2.setVisibility(View.VISIBLE);
			
			if(aq != null)
			aq.id(i2).progress(p2).image(item2.iconUrl, false, false);
		} else {
			//hide item
			t2.setImageResource(offId);
			i2.setVisibility(View.GONE);
			p2.setVisibility(View.GONE);	
			bi2.setVisibility(View.GONE);
			
		}
		
		return cv;
	}
	
	/**
	 * Holds a row's eight child views so recycled rows are rebound without searching the layout.
	 */
	static class ViewHolder {
		public ImageView t1;
		public ImageView i1;
		public ProgressBar p1;
		public ImageView t2;
		public ImageView i2;
		public ProgressBar p2;
		public UIEngine.PlayMovieButton b1;
		public UIEngine.PlayMovieButton b2;
	}
}
