/*
 * Supplies the rows of a list of movie units for the current subject, reading the item list from
 * the ContentManager singleton each time a count or a row is asked for. getCount pads the list to
 * at least five rows. Rows past the real items are filler: they get a dark blank background, and
 * their button and picture are hidden. Each row is built once as a RelativeLayout holding a
 * background, a spinner, a picture and a play button, with a ViewHolder as its tag, so a recycled
 * row skips construction. Tapping a button uses its id, which holds the row position, to open that
 * item's movie screen.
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

public class UnitsAdapter extends BaseAdapter {
	private final Context mContext;
    /**
     * Read once, when the adapter is created. If currentSubject changes later, onId and offId
     * still point at the earlier subject's images.
     */
    private int subject = ContentManager.getInstance().content.currentSubject;
	private AQuery aq;
	private int onId;
	private int offId;

	public UnitsAdapter(Context c) {
		mContext = c;
		aq = new AQuery(mContext);
        // onId is the lit background for real items and offId is the dark one for filler rows.
        // Both are looked up by a drawable name built from the subject's image name.
        onId = Global.getResId("android_unit_"+Global.getSubjectImageName(subject)+"_blank", R.drawable.class);
		offId = Global.getResId("android_unit_dark_"+Global.getSubjectImageName(subject)+"_blank", R.drawable.class);
	}

	/**
	 * With the loader gone, getView still binds rows but skips the image request. Recycled rows
	 * then keep the empty picture they were cleared to.
	 */
	public void clearAQuery(){
		aq = null;
	}

	//ViewHolder pattern. Each row holds:
	//1.ImageView bck - the background behind the pic.
	//2.PlayMovieButton.
	//3.ImageView image - the real pic.
	//4.ProgressBar.
	static class ViewHolder {
		ImageView bck;
		UIEngine.PlayMovieButton button;
		ImageView image;
		ProgressBar progress;
	}

	@Override
	public int getCount() {
		//always fill up to at least 5 rows
		int c = ContentManager.getInstance().content.items.size();
		// For example, 3 items give 5 rows, 2 of them filler, and 8 items give 8 rows.
		return (c < 5 ? 5 : c );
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
		// Rows are never selectable as list items. Taps reach the play button inside the row
		// instead.
		return false;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RelativeLayout row;
		boolean recycled;
		
		if(convertView==null) {
			row = new RelativeLayout(mContext);
			// The height is 144 scaled pixels plus a gridSize gap. getView removes the gap again
			// for the last row.
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Global.getPx(144) + Global.gridSize);
			CGRect SIZE_MOVIE_ICON = new CGRect(0, 0, 444, 144);
			recycled = false;

			ActionHandler actionHandler = new ActionHandler() {
				@Override
				public void doAction(android.view.View view) {
					// The button id was set to the row position during binding, so it indexes
					// straight into items. Filler rows have their button GONE, so they can't
					// trigger this.
					Item item = ContentManager.getInstance().content.items.get(view.getId());
					// A new Item is built from the name, icon URL and data URL, so the screen gets
					// its own copy of those three fields.
					ContextDataMovie data = new ContextDataMovie("browse_topics", new Item(item.name, item.iconUrl, item.dataUrl), false, true);
					data.subject = ContentManager.getInstance().content.currentSubject;
					ScreenManager.getInstance().gotoScreen(mContext, data);
				}
			};

			UIEngine.PlayMovieButton playMovieButton = new UIEngine.PlayMovieButton(mContext, SIZE_MOVIE_ICON, null, actionHandler);
			EvveNixApp.UI().setGridRealPosition(playMovieButton, SIZE_MOVIE_ICON, 148);
			playMovieButton.setMask(R.drawable.android_unit_black_mask);

			ImageView backgroundImage = new ImageView(mContext);
			EvveNixApp.UI().setGridRealPosition(backgroundImage, SIZE_MOVIE_ICON, 148);
			backgroundImage.setScaleType(ImageView.ScaleType.FIT_XY);
			
			ImageView movieImage = new ImageView(mContext);
			EvveNixApp.UI().setGridRealPosition(movieImage, SIZE_MOVIE_ICON, 148);
			movieImage.setScaleType(ImageView.ScaleType.FIT_XY);

			ProgressBar progress = new ProgressBar(mContext);
			progress.setIndeterminateDrawable(mContext.getResources().getDrawable(R.drawable.android_evvenix_progress_indeterminate));
			CGRect PROGRESS_BAR_SIZE = new CGRect(200, 50, 44, 44);
			EvveNixApp.UI().setGridRealPosition(progress, PROGRESS_BAR_SIZE, 148);

			playMovieButton.delay = true;

			row.setLayoutParams(lp);
			// The order of adding sets the drawing order: background at the bottom, then the
			// spinner, then the picture over the spinner, and the masked button on top.
			row.addView(backgroundImage);
			row.addView(progress);
			row.addView(movieImage);
			row.addView(playMovieButton);

			//Configuring the view holder related data
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.bck = backgroundImage;
			viewHolder.image = movieImage;
			viewHolder.button = playMovieButton;
			viewHolder.progress = progress;
			row.setTag(viewHolder);
		} else {
			row  = (RelativeLayout) convertView;
			recycled = true;
		}
		// until here - new or recycled setup is done
		
		ViewHolder viewHolder =(ViewHolder) row.getTag();
		ImageView backgroundImage = viewHolder.bck;
		ImageView movieImage = viewHolder.image;
		ProgressBar progress = viewHolder.progress;
		UIEngine.PlayMovieButton playMovieButton = viewHolder.button;
		// Placeholder rows hide the button with GONE and the icon with INVISIBLE, so a reused row
		// must show both again here.
		playMovieButton.setVisibility(View.VISIBLE);
		movieImage.setVisibility(View.VISIBLE);
		
		int c = ContentManager.getInstance().content.items.size();
		// The same padded count as getCount, so the last-row test below matches the number of rows
		// the list shows.
		c = (c < 5 ? 5 : 	ContentManager.getInstance().content.items.size());//fill-up

		AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) row.getLayoutParams();
		// With 5 rows, position 4 gets a height of 144 pixels with no gap, while positions 0 to 3
		// keep the gap. The else branch puts the gap back when a view that was last gets reused
		// higher up.
		if(position>=( c-1)) {//the last row has no bottom gap
			layoutParams.height = Global.getPx(144);
			row.setLayoutParams(layoutParams);
		}
		else if(layoutParams.height==Global.getPx(144)) {
			layoutParams.height = Global.getPx(144) + Global.gridSize;
			row.setLayoutParams(layoutParams);
		}
		
		// Filler rows are positions at or past items.size(). For example, with 3 items, positions
		// 3 and 4 are filler.
		if(position > ContentManager.getInstance().content.items.size()-1) {
			backgroundImage.setImageResource(offId);
			progress.setVisibility(View.INVISIBLE);
			playMovieButton.setVisibility(View.GONE);
			movieImage.setVisibility(View.INVISIBLE);
			
			return row;
		}
		Item item = ContentManager.getInstance().content.items.get(position);

		playMovieButton.setId(position);
		backgroundImage.setImageResource(onId);
		progress.setVisibility(View.INVISIBLE);

		// A recycled row may still show the previous item's picture. It is cleared here and the
		// spinner is shown until the new image loads.
		if(recycled) {
			movieImage.setImageBitmap(null);
			progress.setVisibility(View.VISIBLE);
		}

		if (aq != null) {
			AQuery q = aq.id(movieImage).progress(progress);
			// In AQuery's image(url, memCache, fileCache), both flags are false here, so every
			// bind requests the icon without the memory or file cache.
			q.image(item.iconUrl, false, false);
		}

		return row;
	}
}
