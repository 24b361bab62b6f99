/*
 * Fills a list with rows of three movie cells, taken from the shared item list in ContentManager.
 * getCount turns the item count into rows. getView builds or recycles a row, keeps its views in a
 * ViewHolder on the row's tag, and fills cells with items position*3 to position*3+2. Each
 * button's id is set to its item index, so the shared handler can find the tapped item and open
 * its preview. Icons load through AQuery until clearAQuery drops it.
 */
package com.evvenix.brainpopjuniorandroid;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.androidquery.AQuery;

import java.util.Random;

public class SearchAdapter extends BaseAdapter
{
	/** Remember our context so we can use it when constructing views. */
	private final Context mContext;
	/**
	 * Every cell button shares this handler. v.getId() is the item index that getView assigned, so
	 * the ids and ContentManager's list order must still agree when the tap arrives.
	 */
	ActionHandler handler = new ActionHandler()
	{
		@Override
		public void doAction(View v) 
		{
			String historyEntry = "moviepreview";
			Item item = ContentManager.getInstance().content.items.get(v.getId());
			// The preview context gets a new Item that copies only the name, icon URL and data
			// URL.
			ContextDataMovie cd = new ContextDataMovie(historyEntry, new Item(item.name, item.iconUrl, item.dataUrl), false, false);
			
			cd.subject = ContentManager.getInstance().content.currentSubject;
			
			ScreenManager.getInstance().gotoScreen(mContext, cd);
		}

	};
	
	private int subject = ContentManager.getInstance().content.currentSubject;
	private AQuery aq;
	private int onId;
	private int offId;
	
	public SearchAdapter(Context c) 
	{
		mContext = c;
		aq = new AQuery(c);
		// Both backgrounds are looked up by name once. onId sits behind cells that hold an item,
		// and offId sits behind empty padding cells.
		onId = Global.getResId("android_topic_science_blank", R.drawable.class);
		offId = Global.getResId("android_topic_dark_science_blank", R.drawable.class);
	}
	
	/**
	 * After this, each image load in getView is skipped by its aq != null check, so rows keep
	 * their backgrounds but get no icons.
	 */
	public void clearAQuery()
	{
		aq = null; 
	}
	

	/**
	 * Three items per row, with at least four rows.
	 *
	 * @see android.widget.ListAdapter#getCount()
	 */
	public int getCount() 
	{
		int size;
		int count = ContentManager.getInstance().content.items.size();
		
		// Rounds the item count up to whole rows, then pads to at least four. For example, 7 items
		// give 2 + 1 = 3 rows, returned as 4, while 14 items give 5.
		int rows = count/3;
		rows += (count%3 > 0) ? 1 : 0;
		
		size = (rows >= 4) ? rows : 4;
			
		return size;
	}

	/**
	 * @see android.widget.ListAdapter#getItem(int)
	 */
	public Object getItem(int position) 
	{
		// getView reads row content straight from ContentManager, so this adapter exposes no items
		// or ids.
		return null;
	}

	/**
	 * @see android.widget.ListAdapter#getItemId(int)
	 */
	public long getItemId(int position) 
	{
		return 0;
	}

	/**
	 * Builds a row of three movie cells, reusing the recycled row when given.
	 *
	 * @see android.widget.ListAdapter#getView(int, android.view.View,
	 *      android.view.ViewGroup)
	 */
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		RelativeLayout row;
		
		ViewHolder holder;
		boolean recyclingViews = true;
		if (convertView == null)
		{
			recyclingViews = false;

			row = new RelativeLayout(mContext);

			// A new row is 199 units tall, 4 more than a cell; getView later resizes it by
			// position.
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.FILL_PARENT,
					Global.getPx(199));

			// Cells sit at x 0, 199 and 397 with widths 195, 194 and 195. Three cells and two
			// 4-unit gaps fill 592 units.
			CGRect cell1 = new CGRect(0, 0, 195, 195);
			UIEngine.PlayMovieButton main = new UIEngine.PlayMovieButton(mContext, cell1, null, handler);
			
			main.setMask(R.drawable.android_topic_black_mask);
			ImageView thumb = new ImageView(mContext);
			thumb.setScaleType(ImageView.ScaleType.FIT_XY);
			EvveNixApp.UI().setRealPosition(thumb,cell1);
			
			ImageView icon = new ImageView(mContext);
			EvveNixApp.UI().setRealPosition(icon,cell1);
			icon.setScaleType(ImageView.ScaleType.FIT_XY);
				
			ProgressBar pb1 = new ProgressBar(mContext);
			Drawable progressDrawable=mContext.getResources().getDrawable(R.drawable.android_evvenix_progress_indeterminate);
			pb1.setIndeterminateDrawable(progressDrawable);
			
			// The 45-unit spinner starts 75 units into the cell, which centres it in 195 units.
			// The other cells use 199+75 = 274 and 397+75 = 472.
			CGRect progress1Rect = new CGRect(75, 75, 45, 45);
			EvveNixApp.UI().setRealPosition(pb1,progress1Rect);

			
			CGRect cell2 = new CGRect(199, 0, 194, 195);
			UIEngine.PlayMovieButton main2 = new UIEngine.PlayMovieButton(mContext, cell2, null, handler);
			EvveNixApp.UI().setRealPosition(main2,cell2);
			main2.setMask(R.drawable.android_topic_black_mask);
			
			ImageView thumb2 = new ImageView(mContext);
			thumb2.setScaleType(ImageView.ScaleType.FIT_XY);
			EvveNixApp.UI().setRealPosition(thumb2,cell2);
			
			ImageView icon2 = new ImageView(mContext);
			EvveNixApp.UI().setRealPosition(icon2,cell2);
			icon2.setScaleType(ImageView.ScaleType.FIT_XY);
			
			ProgressBar pb2 = new ProgressBar(mContext);
			Drawable p2Drawable=mContext.getResources().getDrawable(R.drawable.android_evvenix_progress_indeterminate);
			pb2.setIndeterminateDrawable(p2Drawable);
			CGRect progress2Rect = new CGRect(274, 75, 45, 45);
			EvveNixApp.UI().setRealPosition(pb2,progress2Rect);
			
			CGRect cell3 = new CGRect(397, 0, 195, 195);
			UIEngine.PlayMovieButton main3 = new UIEngine.PlayMovieButton(mContext, cell3, null, handler);
			EvveNixApp.UI().setRealPosition(main3,cell3);
			main3.setMask(R.drawable.android_topic_black_mask);
			ImageView thumb3 = new ImageView(mContext);
			thumb3.setScaleType(ImageView.ScaleType.FIT_XY);
			EvveNixApp.UI().setRealPosition(thumb3,cell3);
			
			ImageView icon3 = new ImageView(mContext);
			EvveNixApp.UI().setRealPosition(icon3,cell3);
			icon3.setScaleType(ImageView.ScaleType.FIT_XY);
		
			ProgressBar pb3 = new ProgressBar(mContext);
			Drawable p3Drawable=mContext.getResources().getDrawable(R.drawable.android_evvenix_progress_indeterminate);
			pb3.setIndeterminateDrawable(p3Drawable);
			CGRect progress3Rect = new CGRect(472, 75, 45, 45);
			EvveNixApp.UI().setRealPosition(pb3,progress3Rect);
			
			main.delay = true;
			main2.delay = true;
			main3.delay = true;
			
			row.setLayoutParams(lp);
		
			// Add order sets the stacking: background, spinner, icon, then the button on top where
			// it gets the taps.
			row.addView(thumb);
			row.addView(pb1);
			row.addView(icon);
			row.addView(main);

			row.addView(thumb2);
			row.addView(pb2);
			row.addView(icon2);
			row.addView(main2);

			row.addView(thumb3);
			row.addView(pb3);
			row.addView(icon3);
			row.addView(main3);
			
			holder = new ViewHolder();
			
			holder.t1 = thumb;
			holder.i1 = icon;
			holder.b1 = main;
			holder.p1 = pb1;
			
			holder.t2 = thumb2;
			holder.i2 = icon2;
			holder.b2 = main2;
			holder.p2 = pb2;
			
			holder.t3 = thumb3;
			holder.i3 = icon3;
			holder.b3 = main3;
			holder.p3 = pb3;

			row.setTag(holder);

		} 
		else 
		{
			row =  (RelativeLayout) convertView;
		}
		holder = (ViewHolder) row.getTag();
	
		ImageView thumb = holder.t1;
		ImageView icon = holder.i1;
		ProgressBar pb = holder.p1;
		UIEngine.PlayMovieButton main = holder.b1;
		
		ImageView thumb2 = holder.t2;
		ImageView icon2 = holder.i2;
		ProgressBar pb2 = holder.p2;
		UIEngine.PlayMovieButton main2 = holder.b2;
		
		ImageView thumb3 = holder.t3;
		ImageView icon3 = holder.i3;
		ProgressBar pb3 = holder.p3;
		UIEngine.PlayMovieButton main3 = holder.b3;
		
		main.setVisibility(View.VISIBLE);
		main2.setVisibility(View.VISIBLE);
		main3.setVisibility(View.VISIBLE);
		
		Item item = null;
		Item item2 = null;
		Item item3 = null;

		boolean shownThumb1 = false;
		boolean shownThumb2 = false;
		boolean shownThumb3 = false;
		
		// A row position maps to three consecutive item indices; for example, row 2 covers items
		// 6, 7 and 8.
		int index1 = position * 3;
		int index2 = index1 + 1;
		int index3 = index1 + 2;
		
		int itemCount = ContentManager.getInstance().content.items.size();
		int stub = (itemCount%3) > 0 ? 1 : 0;
		int rows = itemCount/3 + stub;
		
		Logger.write("Total rows = " + rows);
	
		// Cells only fill from the left, so each later cell is checked only when the one before it
		// exists. With 7 items, row 2 shows item 6 and hides the other two cells.
		if (index1 <= itemCount-1)
		{
			item = ContentManager.getInstance().content.items.get(index1);
			shownThumb1 = true;
			if (index2 <= itemCount-1)
			{
				item2 = ContentManager.getInstance().content.items.get(index2);
			
				if (index3 <= itemCount-1)
				{
					item3 = ContentManager.getInstance().content.items.get(index3);
					Logger.write("Item 3 = " + item3.name);
					shownThumb3 = true;
				}

				shownThumb2 = true;
			}
		}
		
		AbsListView.LayoutParams lp = (AbsListView.LayoutParams) row.getLayoutParams();
		
		Random rand = new Random();
		
		// last is the final row index after padding to four rows: 3 for 7 items, or 4 for 14.
		int last = ((rows < 4 ? 4 : rows)-1);
		
		// The bottom row is trimmed to a bare 195. Another row grows to 195 plus Global.gridSize
		// only when it comes back at 195, that is, when it was recycled from a bottom row.
		if (position >= last)
		{
			lp.height = Global.getPx(195);
			row.setLayoutParams(lp);
		}
		else
		{
			if (lp.height == Global.getPx(195))
			{
				lp.height = Global.getPx(195)+Global.gridSize;
				row.setLayoutParams(lp);
			}
		}
		
		// Ids are reset on every bind because recycled buttons still carry the indices of their
		// old row.
		main.setId(index1);
		main2.setId(index1+1);
		main3.setId(index1+2);
		
		if (recyclingViews)
		{
			// Clears the previous item's icon so it does not show while the new one loads.
			icon.setImageBitmap(null);
			pb.setVisibility(View.VISIBLE);
			
			icon2.setImageBitmap(null);
			pb2.setVisibility(View.VISIBLE);
			
			icon3.setImageBitmap(null);
			pb3.setVisibility(View.VISIBLE);
		}

		if (shownThumb1)
		{
			thumb.setImageResource(onId);
			icon.setVisibility(View.VISIBLE);
			pb.setVisibility(View.VISIBLE);
			main.setVisibility(View.VISIBLE);

			// The random query value makes each request URL differ, and both AQuery cache flags
			// are false, so icons are fetched again on every bind.
			if (aq != null) aq.id(icon).progress(pb).image(item.iconUrl + "?" + rand.nextInt(), false, false);
		}
		else
		{
			// Cells with no item show the off background and hide the icon, spinner and button,
			// which also removes their tap target.
			thumb.setImageResource(offId);
			icon.setVisibility(View.GONE);
			pb.setVisibility(View.GONE);
			main.setVisibility(View.GONE);
		}
				
		if (shownThumb2)
		{
			thumb2.setImageResource(onId);
			icon2.setVisibility(View.VISIBLE);
			pb2.setVisibility(View.VISIBLE);
			main2.setVisibility(View.VISIBLE);
			
			if (aq != null) aq.id(icon2).progress(pb2).image(item2.iconUrl + "?" + rand.nextInt(), false, false);
		}
		else
		{
			thumb2.setImageResource(offId);
			icon2.setVisibility(View.GONE);
			pb2.setVisibility(View.GONE);
			main2.setVisibility(View.GONE);
		}
		
		if (shownThumb3)
		{
			thumb3.setImageResource(onId);
			icon3.setVisibility(View.VISIBLE);
			pb3.setVisibility(View.VISIBLE);
			main3.setVisibility(View.VISIBLE);
			
			if (aq != null) aq.id(icon3).progress(pb3).image(item3.iconUrl + "?" + rand.nextInt(), false, false);
		}
		else
		{
			thumb3.setImageResource(offId);
			icon3.setVisibility(View.GONE);
			pb3.setVisibility(View.GONE);
			main3.setVisibility(View.GONE);
		}
		
		return row;
	}

	/**
	 * Per row, t is the background, i the icon, b the button and p the spinner, numbered 1 to 3
	 * from left to right.
	 */
	static class ViewHolder 
	{
		ProgressBar p1;
		ProgressBar p2;
		ProgressBar p3;
		ImageView t1;
		ImageView t2;
		ImageView t3;
		ImageView i1;
		ImageView i2;
		ImageView i3;
		UIEngine.PlayMovieButton b1;
		UIEngine.PlayMovieButton b2;
		UIEngine.PlayMovieButton b3;
	}
	
	/**
	 * Rows are not selectable; the buttons inside them handle taps.
	 *
	 * @see android.widget.ListAdapter#isEnabled(int)
	 */
	public boolean isEnabled(int position) 
	{
		return false;
	}
}
