/*
 * Creates views and places them in the activity's inner_content_layout RelativeLayout, turning
 * CGRect frames into pixel layout params in one of two ways. setGridRealPosition shifts the frame
 * by a grid offset and clamps it to the screen edges, while setRealPosition applies
 * CGRect.transformToReal directly. setActivity must be called before any add method, because some
 * add methods use the _base cached there and others look the base up again through getBase().
 * Image and button factories find drawables by name through reflection on R.drawable and scale
 * them to the frame. Three nested button classes share one touch state machine: press highlights,
 * dragging out removes the highlight, and release inside plays a click and calls the
 * ActionHandler.
 */
package com.evvenix.brainpopjuniorandroid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.reflect.Field;

public class UIEngine {
	/**
	 * Tag passed to Logger.write when addImageView loads a drawable.
	 */
	public static final String TAG = "UIEngine";
	/**
	 * Public static typeface fields, so they can be read without a UIEngine instance.
	 */
	public static Typeface custom_font;
	public static Typeface interstate_black;
	public static Typeface interstate_black_condensed;
	public static Typeface arial;

	/**
	 * Used as the context for every view built here and for resource lookups; it stays null until
	 * setActivity runs.
	 */
	private Activity _activity;
	/**
	 * Cached once in setActivity, so methods that add to _base target the layout found at that
	 * moment, while getBase() resolves it anew on each call.
	 */
	private RelativeLayout _base;
	
	/**
	 * Must run before the add methods, since they dereference _activity and _base.
	 */
	public void setActivity(Activity a) {
		_activity =a;
		_base = (RelativeLayout) _activity.findViewById(R.id.inner_content_layout);
	}
	
	/**
	 * Looks the layout up on every call instead of using _base, so it follows the view currently
	 * in the activity.
	 */
	public RelativeLayout getBase() {
		return (RelativeLayout) _activity.findViewById(R.id.inner_content_layout);
	}
	
	/**
	 * Detaches every child of the base, including views returned earlier by the add methods.
	 */
	public void clearScreen() {
		getBase().removeAllViews();
	}

	public void setGridRealPosition(View v, CGRect frame)
	{
	  // The default edge margin of -4 units feeds the right and bottom clamps in the overload
	  // below.
	  setGridRealPosition(v, frame, -4);
	}

	public void setGridRealPosition(View v, CGRect frame, int edgeMargin) {
		// The left edge is moved 4 units left of frame.x, then one gridSize to the right; width
		// runs from there to the frame's right edge. Taking getPx as identity, with gridSize 2, x
		// 10 and w 50: startX = 6+2 = 8 and width = -8+60 = 52.
		int startX =  Global.getPx(frame.x-4) + Global.gridSize;
		int width = -startX + Global.getPx(frame.x+frame.w);
		
		// Checking if width will go off screen
		int realEdgeMargin = Global.getPx(edgeMargin) + Global.gridSize;
		// Right-edge clamp. realEdgeMargin is px(edgeMargin)+gridSize. With edgeMargin -4, gridSize 2
		// and W 100, realEdgeMargin is -2. Then -2+8+102+2 = 110 > 100, so width becomes
		// 100-2-8+2 = 92.
		if((realEdgeMargin+startX+width+Global.gridSize)>Global.get_W()) { // right border hit
			Logger.write("Adjusting w = "+width);
			width = (Global._W-Global.gridSize-startX-realEdgeMargin);
			Logger.write("to w = "+width);
		}

		// The vertical position uses the same 4-unit shift and gridSize offset as startX.
		int startY = Global.getPx(frame.y-4) + Global.gridSize;
		int height = -startY + Global.getPx(frame.y+frame.h);
		
		// Checking if height will go off screen
		realEdgeMargin = Global.getPx(edgeMargin) + Global.gridSize;
		// The bottom clamp mirrors the right clamp, using the screen height _H instead of _W.
		if((realEdgeMargin+startY+height+Global.gridSize)>Global.get_H()) { // bottom border hit
			height = Global._H-Global.gridSize-startY-realEdgeMargin;
		}		
		
		int heightAdjustment = 0;
		// Only a frame whose bottom edge is at exactly 982 units, on a device whose model is
		// KINDLE FIRE, loses 3 px of height.
		if((frame.y+frame.h)==982) // Key point
		{
			if(Build.MODEL.equalsIgnoreCase("KINDLE FIRE")) {
				heightAdjustment = -3;
			}
		}

		// The margins are offsets from the parent's top-left corner, so these params only take
		// effect when v sits in a RelativeLayout.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height+ heightAdjustment);
		layoutParams.leftMargin = startX;
		layoutParams.topMargin = startY;
		v.setLayoutParams(layoutParams);
	}	
	
	public void setRealPosition(View v, CGRect frame) {
		// Unlike the grid path, this adds no offset and does no edge clamping: the view gets
		// exactly the transformed frame.
		CGRect realFrame = CGRect.transformToReal(frame);

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(realFrame.w, realFrame.h);
		layoutParams.leftMargin = realFrame.x;
		layoutParams.topMargin = realFrame.y;
		v.setLayoutParams(layoutParams);
	}	
	
	public View addCustomView(View v) {
		// The view is added as it is; the caller must have set its layout params already.
		_base.addView(v);
		return v;
	}
	
	public View addCustomView(CGRect frame, View v) {
		setGridRealPosition(v, frame);

		_base.addView(v);		
		
		return v;
	}
	
	/**
	 * A null resourceName yields an empty ImageView. When languagePrefix is set, the name becomes
	 * Global.language+"_"+name. When addToBase is false the view is not added, and getParent() stays
	 * null.
	 */
	public ImageView addImageView(CGRect frame, String resourceName, boolean languagePrefix, boolean addToBase) {
		ImageView iv = new ImageView(_activity);

		setGridRealPosition(iv, frame);
				
		if(resourceName!=null)
		{
			if(languagePrefix) {
				resourceName = Global.language+"_"+resourceName;
			}
			Logger.write(TAG, "loading resource "+resourceName);
			CGRect realFrame = CGRect.transformToReal(frame);
			// getResId returns -1 when no drawable field has this name.
			int drawable_id = getResId(resourceName, R.drawable.class);
			Bitmap bitMap = BitmapFactory.decodeResource(_activity.getResources(), drawable_id);
			// The bitmap is scaled to the transformed frame, while the view's size comes from the
			// grid path, so the two can differ by the grid offset.
			Bitmap bitmapResized = Bitmap.createScaledBitmap(bitMap, realFrame.w, realFrame.h, true);	
			iv.setImageBitmap(bitmapResized);
			
			// The scaled bitmap is registered with the app's bitmap manager under this activity.
			EvveNixApp.getBitmapManager().addBitmap(_activity, bitmapResized);
		}
		// FIT_XY stretches the bitmap to the view's exact bounds and ignores aspect ratio.
		iv.setScaleType( ImageView.ScaleType.FIT_XY );
		
		// We should be able to call addImageview without adding to the base
		// We can recognize we haven't added to base with iv.getParent() == null
		if(addToBase) {
			_base.addView(iv);
		}
		return iv;
	}

	public ImageView addImageView(CGRect frame, String resourceName, boolean languagePrefix) {
		return addImageView(frame, resourceName, languagePrefix, true);
	}
	
	/**
	 * backgroundColorRes is a color resource id, resolved through getColorForResourceId, not a
	 * color value.
	 */
	public View addImageView(CGRect frame, int backgroundColorRes) {
		return addImageView(frame, backgroundColorRes, true);
	}
	
	public View addImageView(CGRect frame, int backgroundColorRes, boolean addToBase) {
		// A plain View, not an ImageView, is enough for a solid color block; it is placed with
		// setRealPosition, so it gets no grid offset.
		View ll = new View(_activity);
							
		setRealPosition(ll, frame);
		
		ll.setBackgroundColor(getColorForResourceId(backgroundColorRes));
		
		if(addToBase) {
			getBase().addView(ll);
		}
		return ll;
	}	
	
	/**
	 * The bitmap is shown as given, with no scaling and no registration with the bitmap manager; a
	 * null bitmap leaves an empty view.
	 */
	public ImageView addImageView(CGRect frame, Bitmap bitMap) {
		ImageView iv = new ImageView(_activity);
		
		setGridRealPosition(iv, frame);
				
		if(bitMap!=null) {
			iv.setImageBitmap(bitMap);
		}
		getBase().addView(iv);
		
		return iv;
	}
	
	public void addVGridLine(CGRect frame) {
		View black = new View(_activity);
		
		// actually, this should be drawn bordering the edge, so we'll have to adjust
		
		CGRect realFrame = CGRect.transformToReal(frame);
		
		// A vertical line is one gridSize wide and as tall as the transformed frame.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(Global.gridSize, realFrame.h);

		layoutParams.leftMargin = realFrame.x;
		layoutParams.topMargin = realFrame.y;
		
		// A line that would run past the right edge is pinned flush to it. With _W 100, gridSize 2
		// and x 100, leftMargin becomes 98.
		if((realFrame.x+Global.gridSize)>Global._W) {
			layoutParams.leftMargin = Global._W-Global.gridSize;
		}
		
		black.setBackgroundColor(_activity.getResources().getColor(R.color.border));
		
		black.setLayoutParams(layoutParams);
		getBase().addView(black);
	}
	
	public void addHGridLine(CGRect frame) {
		View black = new View(_activity);
		
		// actually, this should be drawn bordering the edge, so we'll have to adjust
		
		CGRect realFrame = CGRect.transformToReal(frame);
		
		// A horizontal line is one gridSize tall and as wide as the transformed frame.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(realFrame.w, Global.gridSize);

		layoutParams.leftMargin = realFrame.x;
		layoutParams.topMargin = realFrame.y;
		
		// A line that would run past the bottom edge is pinned flush to it, as addVGridLine does
		// for the right edge.
		if((realFrame.y+Global.gridSize)>Global._H) {
			layoutParams.topMargin = Global._H-Global.gridSize;
		}
		
		black.setLayoutParams(layoutParams);
		black.setBackgroundColor(_activity.getResources().getColor(R.color.border));
		getBase().addView(black);
	}	
	
	public TextView addTextView(CGRect frame, String text, Typeface typeface, int textSize, int style, int gravity, 
			int resourceForColor) {		
		return addTextView(frame, text, typeface, textSize, style, gravity, resourceForColor, true);
	}	
	
	public TextView addTextView(CGRect frame, String text, Typeface typeface, int textSize, int style, int gravity, 
			int resourceForColor, boolean addToBase) {		
		TextView tv = new TextView(_activity);
		setRealPosition(tv,frame);
		tv.setText(text);
		tv.setTypeface(typeface,style);						
		// The size is scaled by DeviceManager and applied in raw pixels, so the TextView doesn't
		// scale it again for density.
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceManager.scale(textSize));
		tv.setGravity(gravity);							
		// resourceForColor is a color resource id, resolved through the application context.
		tv.setTextColor(EvveNixApp.getContext().getResources().getColor(resourceForColor));
		if(addToBase) {
			getBase().addView(tv);
		}
		return tv;
	}		
	
	public Button addButton(CGRect frame, String resourcePrefix, boolean languagePrefixes) {		
		Button b = new Button(_activity);
		setGridRealPosition(b, frame);
		
		// The pressed image is the resource named resourcePrefix+"_down"; the normal image is
		// resourcePrefix itself.
		Bitmap downBitMap = Global.getScaledBitmap(_activity, resourcePrefix+"_down", frame.w, frame.h);
		Bitmap upBitMap = Global.getScaledBitmap(_activity, resourcePrefix, frame.w, frame.h);
		
		BitmapDrawable downDrawable = new BitmapDrawable(_activity.getResources(), downBitMap);
		BitmapDrawable upDrawable = new BitmapDrawable(_activity.getResources(), upBitMap);
		
		EvveNixApp.getBitmapManager().addBitmap(_activity, downBitMap);
		EvveNixApp.getBitmapManager().addBitmap(_activity, upBitMap);
		
		StateListDrawable listDrawable = new StateListDrawable();		
		// StateListDrawable uses the first entry that matches, and WILD_CARD matches every state,
		// so the pressed entry must come first or the down image would never show.
		listDrawable.addState(new int[]{android.R.attr.state_pressed}, downDrawable);
		listDrawable.addState(StateSet.WILD_CARD, upDrawable);
		
		b.setBackgroundDrawable(listDrawable);
		// The system click sound is turned off; the listeners play their own sounds through
		// Global.
		b.setSoundEffectsEnabled(false);

		getBase().addView(b);
		return b;
	}
	
	public Button addButtonSingleImage(CGRect frame, String resourceName, boolean languagePrefixes) {		
		Button b = new Button(_activity);
		setGridRealPosition(b, frame);
		CGRect realFrame = CGRect.transformToReal(frame);
				
		// With languagePrefixes set, the name gets Global.language+"_" in front. The single image
		// is scaled to the transformed frame and used for every state.
		Bitmap bitMapResized = UIEngine.getScaledBitmap(_activity, (languagePrefixes?Global.language+"_":"")+resourceName, realFrame.w, realFrame.h);
				
		// Needs to be a form that we can easily cache
		BitmapDrawable bitMapDrawable = new BitmapDrawable(_activity.getResources(), bitMapResized);				
		StateListDrawable listDrawable = new StateListDrawable();						
		listDrawable.addState(StateSet.WILD_CARD, bitMapDrawable);				
		b.setBackgroundDrawable(listDrawable);
		b.setSoundEffectsEnabled(false);
		getBase().addView(b);		
		return b;
	}		
			
	/**
	 * A transparent button that serves as an invisible tap area over the frame.
	 */
	public Button addButton(CGRect frame, View.OnClickListener onClickListener) {		
		Button b = new Button(_activity);
		setGridRealPosition(b, frame);
		_base.addView(b);
		
		b.setVisibility(Button.VISIBLE);
		b.setBackgroundColor(Color.TRANSPARENT);
		b.setOnClickListener(onClickListener);
		return b;
	}		
	
	public Button addButton(CGRect frame, final String resourceStem, final String uid, boolean languagePrefixes) {		
		Button b = addButton(frame, resourceStem, languagePrefixes);
		
		b.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {				
				// The resource stem picks the sound: pop for android_bpjr_button, click for every
				// other stem.
				if(resourceStem.equals("android_bpjr_button")) {
					Global.getInstance().playPop();
				}
				else {
					Global.getInstance().playClick();
				}
				
				// The FAQ button opens Language.faqURL in an external viewer and returns before
				// screen navigation.
				if(resourceStem.equals("android_button_faq")) {
					String url = Language.faqURL;							
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // NEW_TASK is needed because the activity is started from the application
                    // context, not from an Activity.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    EvveNixApp.getContext().startActivity(i);
                    return;
				}
				// Every other stem goes to the screen named by uid.
				ScreenManager.getInstance().gotoScreenNav(_activity,uid);
			}
		}
		);
		
		return b;
	}
	
	public Button addButton(CGRect frame, String resourcePrefix, boolean languagePrefixes, int viewID, View.OnClickListener onClickListener) {		
		Button b = addButton(frame, resourcePrefix, languagePrefixes);
		// The id lets a shared listener tell buttons apart.
		b.setId(viewID);
		b.setOnClickListener(onClickListener);
		return b;
	}	
	
	public Button addButtonSingleImage(CGRect frame, String resourceName, boolean languagePrefixes, int viewID, View.OnClickListener onClickListener) {		
		Button b = addButtonSingleImage(frame, resourceName, languagePrefixes);
		b.setId(viewID);
		b.setOnClickListener(onClickListener);
		return b;
	}		
	
	public static FrameLayout getFrameLayout(Context context, int width, int height, int weight) {
		FrameLayout fl = new FrameLayout(context);
		
		// These are LinearLayout params with a weight, so the frame only lays out as intended
		// inside a LinearLayout.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height, weight);
		
		fl.setLayoutParams(layoutParams);
		
		return fl;
	}
	
	public TextView getTextPiece(Context context, String text, int width, int height, int weight, Typeface nonCustomTypeface, int textSize, int textColor) {
		TextView tv = new TextView(context);
		
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height, weight);
		
		tv.setText(text);
		// textColor is an actual color value here, unlike the resource id taken by addTextView;
		// the style is always NORMAL.
		tv.setTypeface(nonCustomTypeface, Typeface.NORMAL);						
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceManager.scale(textSize));
		tv.setGravity(Gravity.CENTER_VERTICAL);							
		tv.setTextColor(textColor);
		tv.setLayoutParams(layoutParams);
	
		return tv;
	}
	
	public WebView getWebView(Context context, final String text, CGRect frame, int textSize) {
	    WebView webView = new WebView(context);

	    // Only double quotes are escaped, so any other markup in text is parsed as HTML; i tags,
	    // for instance, pick up the i style rule below.
	    String replacedMath = text.replace("\"", "&quot;");
	    String content = "<html>" +
	            "<head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"/>" +
	            "<style type=\"text/css\">" +
	            "@font-face {font-family: 'gotham_symbol';src: url('file:///android_asset/fonts/GOTHAMboldSymbols_0.ttf')  format('truetype') }" +
	            "@font-face {font-family: 'gotham_symbol_italic';src: url('file:///android_asset/fonts/GothamBoldItalic.ttf')  format('truetype') }" +
	            "#w {display:table;}" +
	            "#c {display:table-cell; vertical-align:middle;}" +
	            "i { font-family: 'Helvetica-BoldOblique'; }" +
	            "</style>" +
	            "</head>" +
	            "<body topmargin=\"0\" leftmargin=\"0\">" +
	            "<table style=\"height: 100%;\"><tr>" +
	            "<td style=\"text-align: left; vertical-align: middle;\">" +
	            "<p style=\"font-size:" + Global.getPx(textSize) + "px;" +
	            "font-family:'gotham_symbol';" +
	            "color:#97371f;\">" +
	            replacedMath + "</p></td>" +
	            "</tr></table>" +
	            "</body></html>";

        // The asset folder is the base URL, so the page resolves its references there, where the
        // font files also live.
        webView.loadDataWithBaseURL("file:///android_asset/", content, "text/html", null, null);
	    // A transparent background lets the layout behind the page show through.
	    webView.setBackgroundColor(0x00000000);
        setRealPosition(webView, frame);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);

        webView.setOnTouchListener(new View.OnTouchListener(){

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Logger.write("EVENT + " + event);
                // Consuming ACTION_MOVE keeps the page from scrolling or dragging; other events
                // return false and reach the WebView's own handling.
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    return true;
                }
                return false;
            }
        });

	    return webView;
	}		
	
	public RelativeLayout getRelativeLayout(Context context, int width, int height, int weight) {
		RelativeLayout rl = new RelativeLayout(context);
		
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height, weight);
		
		rl.setLayoutParams(layoutParams);
		
		return rl;
	}	
	
	public LinearLayout getLinearLayout(Context context, int width, int height, int weight, int orientation) {
		LinearLayout ll = new LinearLayout(context);
		
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height, weight);
		
		ll.setOrientation(orientation);
		
		ll.setLayoutParams(layoutParams);
		
		return ll;
	}	
	
	/**
	 * Resolves a color resource id to its color value.
	 */
	public static int getColorForResourceId(int colorId) {
		// Uses the application context's resources, so it works without an activity.
		return EvveNixApp.getContext().getResources().getColor(colorId);
	}
	
	/**
	 * Shared by addButtonSingleImage; unlike addImageView, it doesn't register the result with the
	 * bitmap manager.
	 */
	public static Bitmap getScaledBitmap(final Context context, String resourceName, int width, int height)  {
		int drawable_id = getResId(resourceName, R.drawable.class);
		Bitmap bitMap = BitmapFactory.decodeResource(context.getResources(), drawable_id);
		Bitmap resizedBitMap = Bitmap.createScaledBitmap(bitMap, width, height, true);
		return resizedBitMap;
	}
	
	public static int getResId(String variableName, Class<?> c) {
	    try {
	        // Reads the public static int field named variableName from the given R class. For
	        // example, getResId("foo", R.drawable.class) yields R.drawable.foo.
	        Field idField = c.getField(variableName);
	        return idField.getInt(null);
	    } 
	    catch (Exception e) {
	    	Log.e("EvveNix","Failure to get drawable id for "+variableName);
	        return -1;
	    } 
	}

	public PlayMovieButton addBlackButton(CGRect frame, ActionHandler handler) {		
		// With no play rect, the button has only its blocking view, which shows while pressed.
		PlayMovieButton b = new PlayMovieButton(_activity, frame,null,handler);
		setGridRealPosition(b, frame);
		_base.addView(b);
		
		return b;
	}	
	
	public PlayMovieButton addPlayButton(CGRect frame, CGRect playframe, ActionHandler handler) {
		// The play rect is relative to the button, since the overlay is added as the button's
		// child.
		PlayMovieButton b = new PlayMovieButton(_activity, frame,playframe,handler);
		setGridRealPosition(b, frame);
		_base.addView(b);
		
		return b;
	}	
	
	public TextButton addTextButton(CGRect frame, TextView textView, int oncolor, int offcolor, ActionHandler handler) {
		TextButton b = new TextButton(_activity, frame,  textView,  oncolor,  offcolor,  handler);
		// Text and flat buttons use setRealPosition, so they get no grid offset or clamp.
		setRealPosition(b, frame);
		_base.addView(b);
		
		return b;
	}	
	
	public FlatButton addFlatButton(CGRect frame, TextView textView, int oncolor, int offcolor, FlatButton.FlatButtonAction outAction) {
		FlatButton b = new FlatButton(_activity, frame,  textView,  oncolor,  offcolor,  outAction);
		setRealPosition(b, frame);
		_base.addView(b);
		
		return b;
	}	
	
	public SingleImageButton addSingleImageButton(CGRect frame, ImageView imageView, ActionHandler handler) {
		SingleImageButton b = new SingleImageButton(_activity, frame,  imageView,  handler);
		setGridRealPosition(b, frame);
		_base.addView(b);
		
		return b;
	}	
	
	public PlayMovieButton addMaskButton(CGRect frame, int maskID, ActionHandler handler) {
		// Passing frame as the play rect makes the overlay the size of the whole button; setMask
		// then turns the blocking view into a dimmed mask image.
		PlayMovieButton b = new PlayMovieButton(_activity, frame,frame,handler);
		setGridRealPosition(b, frame);
		_base.addView(b);

		b.setMask(maskID);
		
		return b;
	}	
	
	public Button maskButton(final Context context, CGRect frame, int maskID, View.OnClickListener onClickListener) {		
		// The button isn't added to the base, so the caller must add it; its own listener only
		// plays a click.
		Button b = new Button(context);
		setGridRealPosition(b, frame);
		b.setText("TESTING");
		b.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {				
				Global.getInstance().playClick();
			}	
		});
				
		return b;
	}
	
	
	
	/**
	 * A touch-driven wrapper around an ImageView that drops the image to half alpha while a press
	 * is inside the bounds.
	 */
	public class SingleImageButton extends RelativeLayout implements View.OnTouchListener
	{
		public Context context;
	    public CGRect framerect;
	    /**
	     * True while the latest pointer position in the current gesture lies within the view.
	     */
	    public boolean inside;
	    /**
	     * True from ACTION_DOWN until ACTION_UP; move events only change inside while this is set.
	     */
	    public boolean pressed;
	    
		SingleImageButton(Context context, CGRect framerect, ImageView imageView, ActionHandler handler) {
			super(context);
			this.inside = false;
			this.pressed = false;
			this.framerect = framerect;
			this.imageView = imageView;
			this.context = context;
			
			this.setOnTouchListener(this);
			this.setSoundEffectsEnabled(false);
			
			this.handler = handler;
			// Calling off() here makes every button start unhighlighted.
			this.off();
		}
		
		
		public void off() {
			// The alpha change is guarded to HONEYCOMB and later.
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			   imageView.setAlpha(255);
			}
			invalidate();
		}
		public void on() {
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			   imageView.setAlpha(128);
			}
			invalidate();
		}
		
		public ImageView imageView;
	    public ActionHandler handler;
		
		
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{		
			float px = event.getX();
			float py = event.getY();
			
			int w = v.getWidth();
			int h = v.getHeight();
			
			// The bounds test runs before the action checks, so on ACTION_UP inside reflects the
			// release point. The edges count as inside, from 0 to w and 0 to h.
			if(pressed)
			{
				if(px>=0 && py>=0 && px<=w && py<=h)
				{
					if(!inside) on();
					inside=true;
				}
				else
				{
					if(inside) off();
					inside=false;
				}
			}		

			// Pressing at (10,10) in a 100x50 view highlights the button; moving to (120,10)
			// removes the highlight and clears inside; releasing then fires nothing.
			if(event.getAction() == MotionEvent.ACTION_DOWN)
			{			
				if(!pressed)
				{
					inside=true;			
					on();
				    pressed = true;
				}
				
				pressed = true;
			}
			if(event.getAction() == MotionEvent.ACTION_UP)
			{			
				if(pressed)
				{
					pressed = false;
					if(inside)
					{
						off();
						
						Global.getInstance().playClick();
						
						// The handler gets this button as its argument.
						handler.doAction(this);
					}
				}

				pressed = false;
			}								
			
			// Returning true consumes every event, which keeps later MOVE and UP events coming to
			// this view.
			return true;
		}		
	}	
	
	/**
	 * Same press-tracking state machine as SingleImageButton, but feedback changes textView's
	 * color instead of image alpha.
	 */
	public class TextButton extends RelativeLayout implements View.OnTouchListener
	{
		public Context context;
	    public CGRect framerect;
	    public boolean inside;
	    public boolean pressed;
	    
		TextButton(Context context, CGRect framerect, TextView textView, int oncolor, int offcolor, ActionHandler handler) {
			super(context);
			this.inside = false;
			this.pressed = false;
			this.framerect = framerect;
			this.oncolor = oncolor;
			this.offcolor = offcolor;
			this.textView = textView;
			this.context = context;
			
			this.setOnTouchListener(this);
			this.setSoundEffectsEnabled(false);
			
			this.handler = handler;
			this.off();
			
			
		}
		
		public void off() {
			// off() paints the text with the resource passed as oncolor, and on() paints it with
			// offcolor.
			textView.setTextColor(context.getResources().getColor(oncolor));
			invalidate();
		}
		public void on() {
			textView.setTextColor(context.getResources().getColor(offcolor));
			invalidate();
		}
		
		public TextView textView;
		public int oncolor;
		public int offcolor;
	    public ActionHandler handler;
		
		
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{		
			float px = event.getX();
			float py = event.getY();
			
			int w = v.getWidth();
			int h = v.getHeight();
			
			if(pressed)
			{
				if(px>=0 && py>=0 && px<=w && py<=h)
				{
					if(!inside) on();
					inside=true;
				}
				else
				{
					if(inside) off();
					inside=false;
				}
			}		

			if(event.getAction() == MotionEvent.ACTION_DOWN)
			{			
				if(!pressed)
				{
					inside=true;			
					on();
				    pressed = true;
				}
				
				pressed = true;
			}
			if(event.getAction() == MotionEvent.ACTION_UP)
			{			
				if(pressed)
				{
					pressed = false;
					if(inside)
					{
						off();
						
						Global.getInstance().playClick();
						
						handler.doAction(this);
					}
				}

				pressed = false;
			}								
			
			return true;
		}		
	}
	
	/**
	 * Static, so it reaches the UIEngine through EvveNixApp.UI() instead of an outer instance.
	 */
	public static class PlayMovieButton extends RelativeLayout implements View.OnTouchListener
	{
		/**
		 * Holds a blocking view that fills the button and shows while pressed, plus an optional
		 * play overlay that switches to its down image.
		 */
		public Context context;
	    public CGRect framerect;
	    public CGRect buttonrect;
	    public boolean inside;
	    public boolean pressed;
	    
	    
	    /**
	     * A Handler made in the constructor is bound to that thread's Looper, so delayRunnable
	     * runs on that thread.
	     */
	    public Handler delayHandler;
	    /**
	     * Applies the highlight late when delay is set; pressed is already true from ACTION_DOWN
	     * by then.
	     */
	    public Runnable delayRunnable = new Runnable() {
			
			@Override
			public void run() {
				on();
				pressed = true;
			}
		};
	    
	    /**
	     * Public and false by default; when true, the highlight waits 150 ms after ACTION_DOWN.
	     */
	    public boolean delay = false;
	    
	    public int maskID = -1;
	    
		PlayMovieButton(Context context, CGRect framerect, CGRect playbuttonrect, ActionHandler handler) {
			super(context);
			this.inside = false;
			this.pressed = false;
			this.framerect = framerect;
			
			delayHandler = new Handler();
			
			this.buttonrect = playbuttonrect;
			this.context = context;
			
			this.setOnTouchListener(this);
			this.setSoundEffectsEnabled(false);
			
			blockingView = new ImageView(context);
			
			blockingView.setBackgroundColor(context.getResources().getColor(R.color.blocking_color));
			blockingView.setScaleType( ImageView.ScaleType.FIT_XY );
			
			// The blocking view covers the whole button from its own origin, placed through the
			// outer UIEngine that EvveNixApp.UI() returns.
			EvveNixApp.UI().setRealPosition(blockingView, new CGRect(0,0,framerect.w, framerect.h));
			
			this.addView(blockingView);
			
			this.handler = handler;
			
			// A null play rect means no overlay, so on() and off() only toggle the blocking view.
			if(playbuttonrect==null) {
				playImageView = null;
			}
			else {
				playImageView = new ImageView(context);
				playImageView.setImageResource(R.drawable.android_playbutton_overlay);
				EvveNixApp.UI().setRealPosition(playImageView, playbuttonrect);
				this.addView(playImageView);
			}
			
			this.off();
		}
		
		public ImageView playImageView;
		public ImageView blockingView;
		
		public void setMask(int maskID)
		{
			this.maskID = maskID;
			blockingView.setImageResource(maskID);
			// Clearing the background leaves only the mask image, drawn at alpha 80 out of 255.
			blockingView.setBackgroundColor(0);
			blockingView.setAlpha(80);
		}
		
		public void off() {
			Logger.write("Playbutton "+this+"OFF");
			if(playImageView!=null)
				playImageView.setImageResource(R.drawable.android_playbutton_overlay);
			// The blocking view is hidden, not removed, so on() can show it again.
			blockingView.setVisibility(ImageView.INVISIBLE);
		}
		public void on() {
			if(playImageView!=null)
				playImageView.setImageResource(R.drawable.android_playbutton_overlay_down);
			blockingView.setVisibility(ImageView.VISIBLE);
		}
	    public ActionHandler handler;		
		
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{			
			float px = event.getX();
			float py = event.getY();
			
			int w = v.getWidth();
			int h = v.getHeight();
			
			if(pressed)
			{
				if(px>=0 && py>=0 && px<=w && py<=h)
				{
					if(!inside) on();
					inside=true;
				}
				else
				{
					if(inside) off();
					inside=false;
				}
			}		

			// A repeated DOWN during a press is ignored. pressed is set at once, even with a
			// delay, so a quick tap still fires the handler.
			if(event.getAction() == MotionEvent.ACTION_DOWN && !pressed)
			{					
				inside=true;			
				if (delay) {
					delayHandler.postDelayed(delayRunnable, 150);
				} else {
					on();
				}
				pressed=true;
			}
			
			if(event.getAction() == MotionEvent.ACTION_UP)
			{		
				// Removing the pending highlight first means a tap shorter than 150 ms never shows
				// the highlight after release.
				delayHandler.removeCallbacks(delayRunnable);
				if(pressed)
				{
					pressed = false;
					if(inside)
					{
						off();
						
						Global.getInstance().playClick();
						
						handler.doAction(this);
					}
				}

				pressed = false;
			}		
			
			// Gesture cancelled
			if(event.getAction() == MotionEvent.ACTION_CANCEL)
			{		
				delayHandler.removeCallbacks(delayRunnable);
				pressed = false;
				off();
			}
			
			return true;
		}
	}
	
}
