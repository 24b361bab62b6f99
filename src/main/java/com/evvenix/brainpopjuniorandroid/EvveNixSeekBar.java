/*
 * Draws a seek bar from four stacked children: a background bar, a secondary progress bar, a
 * progress bar and a round thumb, all placed by init from the constructor's sizes. setProgress and
 * setSecondaryProgress turn values from 0 to 1 into bar widths and a thumb offset. A touch
 * listener on the whole layout turns drags into progress and reports start, change and stop to the
 * listener. That listener must be set before the first touch.
 */
package com.evvenix.brainpopjuniorandroid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.StateSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

public class EvveNixSeekBar extends RelativeLayout {
	private View _backgroundView;
	private View _secondaryProgressView;
	private View _progressView;
	private Button _thumb;
	private Context _context;

	private int _width;
	private int _height;
	private int _barWidth;
	private int _barHeight;
	private int _thumbRadius;
	private int _margin;

	private int _barX;
	private int _barY;
	
	private float _progress;
	private float _secondaryProgress;
	
	/**
	 * The callbacks have empty bodies, so a caller overrides only the ones it needs.
	 */
	public static class OnSeekBarChangeListener {
		public void onProgressChanged(EvveNixSeekBar seekBar, float progress, boolean fromUser) {} 
		public void onStartTrackingTouch(EvveNixSeekBar seekBar) {}
		public void onStopTrackingTouch(EvveNixSeekBar seekBar){}
	} 
	protected OnSeekBarChangeListener _listener;

	public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
		_listener = listener;
	}
	
	private void init(int width, int height, int barHeight, int thumbRadius) {
		_progress = 0.f;
		_secondaryProgress = 0.f;
		_width = width;
		_height = height;
		_barHeight = barHeight;
		_thumbRadius = thumbRadius;
		
		// The thumb is centred vertically, and the bar starts one margin plus one radius in from
		// each side. For width 400, height 40, bar height 6 and radius 12, this gives margin 8,
		// barX 20, barWidth 360 and barY 17.
		_margin = (_height / 2) - _thumbRadius;
		_barWidth = _width - 2*(_margin + _thumbRadius);
		_barX = _margin + _thumbRadius;
		_barY = ( (_height) - _barHeight) / 2;
		_backgroundView = new View(_context);
		Global.setPosition(_backgroundView, _barX, _barY, _barWidth, _barHeight);
		_backgroundView.setBackgroundColor(_context.getResources().getColor(R.color.seekback));
		
		_secondaryProgressView = new View(_context);
		Global.setPosition(_secondaryProgressView, _barX, _barY, 0, _barHeight);
		_secondaryProgressView.setBackgroundColor(_context.getResources().getColor(R.color.seeksecond));
		
		_progressView = new View(_context);
		Global.setPosition(_progressView, _barX, _barY, 0, _barHeight);
		_progressView.setBackgroundColor(_context.getResources().getColor(R.color.seekcolor));
		
		// The listener sits on the layout itself, so a touch anywhere on the bar moves the
		// progress, not only a touch on the thumb.
		this.setOnTouchListener(_dragListener);
		
		ShapeDrawable outerShape = new ShapeDrawable(new OvalShape());
		outerShape.setIntrinsicHeight(_thumbRadius*2);
		outerShape.setIntrinsicWidth(_thumbRadius*2);
		outerShape.getPaint().setColor(_context.getResources().getColor(R.color.white));
		
		ShapeDrawable innerShape = new ShapeDrawable(new OvalShape());
		innerShape.setIntrinsicHeight(_thumbRadius*2);
		innerShape.setIntrinsicWidth(_thumbRadius*2);
		innerShape.getPaint().setColor(_context.getResources().getColor(R.color.seekcolor));
		
		Bitmap drawableBitmap = Bitmap.createBitmap(_thumbRadius*2, _thumbRadius*2,Bitmap.Config.ARGB_8888);
		Canvas drawingCanvas = new Canvas(drawableBitmap);
		
		outerShape.setBounds(0, 0, drawingCanvas.getWidth(), drawingCanvas.getHeight());
		// The inner disc is inset by a sixth of the radius, but at least 2, which leaves a white
		// ring. For radius 12 the inset is 2.
		int margin = (_thumbRadius / 6 < 2) ? 2 : _thumbRadius / 6;
		innerShape.setBounds(margin, margin, drawingCanvas.getWidth() - margin, drawingCanvas.getHeight() - margin);
		outerShape.draw(drawingCanvas);
		innerShape.draw(drawingCanvas);
		drawingCanvas.save();
		
		BitmapDrawable bitmapDrawable = new BitmapDrawable(_context.getResources(), drawableBitmap);
		
	    _thumb = new Button(_context);
	    _thumb.setClickable(false);
	    
	    StateListDrawable thumbStates = new StateListDrawable();
	    // WILD_CARD matches every state, so the thumb looks the same whether pressed or not.
	    thumbStates.addState(StateSet.WILD_CARD, bitmapDrawable);
		_thumb.setBackgroundDrawable(thumbStates);
		
	    Global.setPosition(_thumb, _margin, _margin, _thumbRadius*2, _thumbRadius*2);
	    
	    Global.setPosition(this, 0, 0, width, height);
	    
	    // The order of addView sets the drawing order: progress paints over the secondary bar, and
	    // the thumb paints over both.
	    addView(_backgroundView);
		addView(_secondaryProgressView);
		addView(_progressView);
		addView(_thumb);
	}
	
	public void setProgress(float progress) {
		// The thumb's left edge moves by the progress share of the bar width, which keeps its
		// centre on the end of the progress bar. At 0.5 with the sizes above, 8 + 180 = 188, so
		// the centre is at 200 = barX + 180.
		int thumbX = _margin + (int)(_barWidth*progress);
		float margin = (_height / 2) - _thumbRadius;
		Global.setPosition(_thumb, thumbX, (int)margin, _thumbRadius*2, _thumbRadius*2);
		Global.setPosition(_progressView, _barX, _barY, (int)(_barWidth*(progress)), _barHeight);
		_progress = progress;
	}
	
	float getProgress() {
		return _progress;
	}
	
	public void setSecondaryProgress(float progress) {
		Global.setPosition(_secondaryProgressView, _barX, _barY, (int)(_barWidth*(progress)), _barHeight);
		_secondaryProgress = progress;
	}
	
	float getSecondaryProgress() {
		return _secondaryProgress;
	}

	/**
	 * The context is stored before init runs, because init builds every child view and colour from
	 * it.
	 */
	public EvveNixSeekBar(Context context, int width, int height, int barHeight, int thumbRadius) {
		super(context);
		_context = context;
	    init(width, height, barHeight, thumbRadius);
	}

	private OnTouchListener _dragListener=new OnTouchListener(){
	/**
	 * Handle touch of the draggable object 
	 */
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			float eventX = event.getX();
			switch (event.getAction()) {
				// A press only reports the start of tracking, and progress first changes on a
				// move.
				case MotionEvent.ACTION_DOWN:
					Logger.write("DOWN");
					_listener.onStartTrackingTouch(EvveNixSeekBar.this);
					break;
				case MotionEvent.ACTION_MOVE:
					// Touch x is divided by Global.getScalingFactor() and then offset to the bar
					// start. With a factor of 2 and x of 400, 200 - 20 = 180, and 180 / 360 gives
					// a ratio of 0.5.
					float thisX = (eventX / Global.getScalingFactor()) - (_margin + _thumbRadius);
					
					float ratio = ( thisX ) / (_barWidth);
					if (ratio > 1) {
						ratio = 1;
					}
					if (ratio < 0) {
						ratio = 0;
					}
					
					setProgress(ratio);
					_listener.onProgressChanged(EvveNixSeekBar.this, ratio, true);
					Logger.write("Position = " + eventX);
					
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					_listener.onStopTrackingTouch(EvveNixSeekBar.this);
					Logger.write("UP");
					break;
			}
			// Returning true consumes every event, so the layout keeps receiving the rest of the
			// gesture.
			return true;
		}};
	
};
