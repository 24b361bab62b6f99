package com.evvenix.brainpopjuniorandroid;

import android.content.Context;
import android.graphics.Bitmap;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Handle bitmaps associated with a particular context (i.e., a
 * screen/activity). This manager keeps a single list of Bitmap references
 * along with their associated contexts so that recycling bitmaps is
 * handled in one place. Usage: as bitmaps are loaded add them together
 * with their context using the addBitmap method. When the context is
 * destroyed (e.g., on-destroy) call recycleBitmapsForContext.
 */
public class BitmapManager {

	public final static String TAG = "ScreenManager";

	/**
	 * Bitmap references that we're managing
	 */
	private ArrayList<BitmapReference> _bitmaps;

	/**
	 * Initializes the bitmap manager.
	 */
	BitmapManager() {
		_bitmaps = new ArrayList<BitmapReference>();
	}

	/**
	 * Add a bitmap reference so that the associated context is stored with the
	 * reference.
	 * 
	 * @param context
	 * @param bitmap
	 */
	public void addBitmap(Context context, Bitmap bitmap) {
		// Only weak references are kept. This list never keeps a bitmap or context alive, so a
		// bitmap the caller drops may vanish before it is recycled.
		_bitmaps.add(new BitmapReference(bitmap, context));
	}

	/**
	 * Iterates through the Bitmap references and recycles those associated with
	 * the context (using equals comparison), as well as those whose context
	 * has already been cleared. Matching references are removed from the list;
	 * bitmaps that were cleared or already recycled are only removed.
	 * 
	 * @param context
	 */
	public void recycleBitmapsForContext(Context context) {
		Logger.write(TAG, "Bitmaps before: " + _bitmaps.size());

		// iterate backwards so we can remove items as we go
		for (int i = (_bitmaps.size() - 1); i > -1; i--) {
			BitmapReference reference = _bitmaps.get(i);

			Context bitmapPage = reference.getContext();

			// A cleared context means its screen is gone, so its entries are handled on any call,
			// whatever context is passed. Matching uses equals.
			boolean shouldRecycle = bitmapPage == null || bitmapPage
					.equals(context);

			if (shouldRecycle) {

				Bitmap bitmap = reference.getBitmap();
				// ignore bitmaps that have already been cleared or recycled
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}

				// Removed even when the bitmap was already cleared or recycled, so stale entries
				// do not accumulate.
				_bitmaps.remove(i);
			}
		}

		Logger.write(TAG, "Bitmaps after: " + _bitmaps.size());
	}

	/**
	 * Simple reference class that holds a bitmap and its associated context.
	 */
	private class BitmapReference {

		/**
		 * Weak reference to bitmap
		 */
		private WeakReference<Bitmap> bitmapReference;

		/**
		 * Weak reference to context
		 */
		private WeakReference<Context> contextReference;

		BitmapReference(Bitmap b, Context context) {
			bitmapReference = new WeakReference<Bitmap>(b);
			contextReference = new WeakReference<Context>(context);
		}

		/**
		 * Get the bitmap ref. May be null.
		 */
		public Bitmap getBitmap() {
			return bitmapReference.get();
		}

		/**
		 * Get the context. May be null.
		 */
		public Context getContext() {

			return contextReference.get();
		}
	}
}
