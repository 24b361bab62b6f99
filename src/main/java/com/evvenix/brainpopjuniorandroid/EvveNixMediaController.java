/*
 * Drives a custom on-screen control bar for a VideoView. addControls builds the rows of views
 * inside an Activity's RelativeLayout and passes them to setUIElements, which wires the click and
 * seek listeners and starts the controls hidden. showControls makes the controls visible, starts a
 * volume poll on _timer and a position tick on _handler, and schedules a FADE_OUT message;
 * hideControls cancels both loops and hides everything again. _isShowing guards both methods, so a
 * repeated call skips the visibility work. Each show and hide is also passed to the
 * EvveNixControllerInterface, which must be set before setUIElements.
 */
package com.evvenix.brainpopjuniorandroid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import java.util.Formatter;
import java.util.Locale;

public class EvveNixMediaController
{
	/**
	 * Milliseconds the controls stay up after an ordinary show before FADE_OUT hides them.
	 */
	private static final int sDefaultTimeout = 3000;
	/**
	 * Message codes for _handler: FADE_OUT hides the controls, and SHOW_PROGRESS refreshes the
	 * position bar and the time labels.
	 */
	private static final int FADE_OUT = 1;
	private static final int SHOW_PROGRESS = 2;
	
	/**
	 * Last stream volume this class saw or set; -1 matches no real volume, so the first
	 * updateVolume always moves the volume bar.
	 */
	private int _lastVolumeSetting = -1;
	
	private ImageButton _pauseButton;
	private ImageButton _fullscreenButton;
	private EvveNixSeekBar _seekBar;
	private EvveNixSeekBar _volSeekBar;
	private ImageView _volButton;

	private TextView _currentTime, _endTime;
	/**
	 * Optional overlay views shown and hidden with the controls; addControls passes null for both.
	 */
	private View _shadow, _shadow2;
	/**
	 * True from the start to the end of a touch on the position bar; setProgress and the tick
	 * chain pause while it is set, so playback does not pull the thumb away from the finger.
	 */
	private boolean _isDragging;
	private final Context _context;
	private VideoView _player;
	public boolean allowShow = false;
	/**
	 * Must be set before any show, hide or fullscreen click, because it is called directly with no
	 * check.
	 */
	private EvveNixControllerInterface _controllerInterface = null;

	
	/**
	 * Swaps the player and refreshes the play/pause image; it does not restart the tick chain.
	 */
	public void setVideoView(VideoView videoview)
	{
		_player = videoview;
		updatePausePlay();
	}

	/**
	 * Separate handler that only runs the volume poll, so hideControls can cancel the poll with
	 * removeCallbacks without touching _handler's messages.
	 */
	private final Handler _timer = new Handler();
	
	private final Runnable _checkVolume = new Runnable()
	{
		@Override
		public void run()
		{
			updateVolume();
			// Removing first drops any other pending copy, so only one poll chain runs.
			_timer.removeCallbacks(_checkVolume);
			_timer.postDelayed(_checkVolume, 1000);
		}
	};
	
	/**
	 * Maps the music stream volume to one of four icons: 0 gives icon_0; otherwise the fraction of
	 * max picks icon_1 below .33, icon_2 below .66 and icon_3 above that. For example, 5 of 15 is
	 * 0.333, which gives icon_2.
	 */
	private void updateVolume()
	{
		AudioManager audioManager = (AudioManager) _context.getSystemService(Context.AUDIO_SERVICE);
		int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		
		if ( currentVolume == 0 )
		{
			_volButton.setImageResource(R.drawable.android_volume_icon_0);
		}
		else
		{
			float newVol = (float)currentVolume / maxVolume;
			if ( newVol < .33 )
				_volButton.setImageResource(R.drawable.android_volume_icon_1);
			else if ( newVol < .66 )
				_volButton.setImageResource(R.drawable.android_volume_icon_2);
			else
				_volButton.setImageResource(R.drawable.android_volume_icon_3);
		}
		
		// The bar moves only when the volume differs from the last one seen or set. The volume
		// listener stores its own setting here, so a poll does not move the bar away from a value
		// the user just dragged to.
		if ( _lastVolumeSetting != currentVolume )
		{
			_volSeekBar.setProgress((float)currentVolume / maxVolume);
			_lastVolumeSetting = currentVolume;
		}
		
	}

	/**
	 * Handler() takes the Looper of the thread that builds the controller, so fade and tick
	 * messages run on that thread.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler _handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			int pos;
			switch ( msg.what )
			{
			case FADE_OUT:
				hideControls();
				break;
			case SHOW_PROGRESS:
				pos = setProgress();
				// The tick chain stops while dragging, hidden or paused; showControls and
				// onStopTrackingTouch restart it.
				if ( !_isDragging && _isShowing && _player.isPlaying() )
				{
					msg = obtainMessage(SHOW_PROGRESS);
					// The delay lands the next tick on the next whole second of playback. For
					// example, at 4300 ms the delay is 1000 - 300 = 700 ms.
					sendMessageDelayed(msg, 1000 - (pos % 1000));
				}
				break;
			}
		}
	};

	/**
	 * Latest fraction reported by the position bar; it is read on release to compute the seek
	 * target.
	 */
	private float _currentProgress = 0;

	private final EvveNixSeekBar.OnSeekBarChangeListener _seekBarListener = new EvveNixSeekBar.OnSeekBarChangeListener()
	{
		public void onStartTrackingTouch(EvveNixSeekBar bar)
		{
			// A one-hour timeout keeps the controls up during the drag; release brings it back to
			// sDefaultTimeout.
			showControls(3600000);

			_isDragging = true;
			// Stops the ticks so playback updates do not overwrite the thumb while it is being
			// dragged.
			_handler.removeMessages(SHOW_PROGRESS);
		}

		public void onProgressChanged(EvveNixSeekBar bar, float progress, boolean fromuser)
		{
			_currentProgress = progress;
		}
		
		public void onStopTrackingTouch(EvveNixSeekBar bar)
		{
			// For example, a duration of 120000 ms and a fraction of 0.25 seek to 30000 ms.
			long newposition = (long)(_player.getDuration() * _currentProgress);
			
			_player.seekTo((int) newposition);
			if(_currentTime != null)
				_currentTime.setText(stringForTime((int) newposition));
			_isDragging = false;
			// Must follow clearing _isDragging, because setProgress returns early while that flag
			// is set.
			setProgress();
			updatePausePlay();
			showControls(sDefaultTimeout);
			
			// Restarts the tick chain that was stopped when the drag began.
			_handler.sendEmptyMessage(SHOW_PROGRESS);
		}
	};

	private final EvveNixSeekBar.OnSeekBarChangeListener _volSeekBarListener = new EvveNixSeekBar.OnSeekBarChangeListener()
	{

		public void onStartTrackingTouch(EvveNixSeekBar bar)
		{
			showControls(3600000);
		}

		public void onProgressChanged(EvveNixSeekBar bar, float progress, boolean fromUser)
		{
			AudioManager audioManager = (AudioManager) _context.getSystemService(Context.AUDIO_SERVICE);
			// Fraction times max volume, truncated: 0.5 of 15 gives 7.
			int currentVolume = (int) (progress * audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
			Logger.write("BwainPOPVideo", "Changed vol to " + currentVolume);
			// Recorded before the volume is set, so the next poll sees no change and leaves the
			// bar where the user put it.
			_lastVolumeSetting = currentVolume;
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, AudioManager.FLAG_VIBRATE);
		}

		public void onStopTrackingTouch(EvveNixSeekBar bar)
		{
			showControls(sDefaultTimeout);
		}
	};
	
	/**
	 * toggleController does nothing until setEnabled(true).
	 */
	private boolean _enabled = false;
	/**
	 * Shared buffer for stringForTime; the formatter appends into it, so each call clears it
	 * first.
	 */
	StringBuilder mFormatBuilder = new StringBuilder();
	Formatter mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
	/**
	 * Starts true so the hideControls in setUIElements actually runs and the controls begin hidden.
	 */
	private boolean _isShowing = true;
	
	/**
	 * Only stores the context and player; the views come later from setUIElements.
	 */
	public EvveNixMediaController(Context context, VideoView videoview)
	{
		_context = context;
		_player = videoview;
	}
	
	public void setControllerInterface(EvveNixControllerInterface controllerInterface)
	{
		_controllerInterface = controllerInterface;
	}

	/**
	 * fullscreenButton, pauseButton, both seek bars and volButton must be non-null; only the
	 * shadows may be null. setControllerInterface must come first, because the hideControls here calls
	 * _controllerInterface.hide().
	 */
	public void setUIElements(EvveNixSeekBar progress, TextView currentTime, TextView endTime, ImageButton pausePlayButton, ImageButton fullscreenButton, View shadow, EvveNixSeekBar volSeekBar, View shadow2, ImageView volButton)
	{
		_seekBar = progress;
		_currentTime = currentTime;
		_endTime = endTime;
		_pauseButton = pausePlayButton;
		_fullscreenButton = fullscreenButton;
		_shadow2 = shadow2;
		_volSeekBar = volSeekBar;
		_volButton = volButton;
		
		_fullscreenButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Fullscreen handling is left entirely to the interface.
				_controllerInterface.fullscreen();
			}
		});
		
		_seekBar.setOnSeekBarChangeListener( _seekBarListener );
		_volSeekBar.setOnSeekBarChangeListener( _volSeekBarListener );
		
		_shadow = shadow;
		_pauseButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				togglePause();
			}
		});
		
		// Forcing true makes the following hideControls do a full hide, even when setUIElements is
		// called again.
		_isShowing = true;
		hideControls();
		// Sets the volume icon and bar from the current stream volume before the first show.
		updateVolume();
	}

	/**
	 * Writes position / duration into the bar and the buffer percent into its secondary progress,
	 * updates both labels, and returns the position in ms for the tick scheduler. With no player,
	 * or while the user is dragging, it returns 0 and changes nothing.
	 */
	private int setProgress()
	{
		if ( _player == null || _isDragging )
		{
			return 0;
		}
		int position = _player.getCurrentPosition();
		int duration = _player.getDuration();
		
		if ( _seekBar != null )
		{
			if ( duration > 0 )
			{
				_seekBar.setProgress((float)position / (float) duration);
				int pct = _player.getBufferPercentage();
				_seekBar.setSecondaryProgress( (pct/100.0f)+.001f );
			}
			int pct = _player.getBufferPercentage();
			_seekBar.setSecondaryProgress( (pct/100.0f)-.001f );
			Logger.write("Secondy = "+ (pct * 10));
		}

		if(_endTime != null) _endTime.setText(stringForTime(duration));
		if(_currentTime != null) _currentTime.setText(stringForTime(position));
		return position;
	}
	
	/**
	 * For example, 3725000 ms is 3725 s, which gives hours 1, minutes 2 and seconds 5, shown as
	 * 1:02:05. 65000 ms is shown as 1:05, with no hour field.
	 */
	private String stringForTime(int timeMs)
	{
		int totalSeconds = timeMs / 1000;
		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;
		
		// Clears the shared buffer; otherwise the new text would be appended to the previous one.
		mFormatBuilder.setLength(0);
		if ( hours > 0 )
		{
			return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
		}
		else
		{
			return mFormatter.format("%01d:%02d", minutes, seconds).toString();
		}
	}

	/**
	 * Shows the pause image while playing and the play image otherwise; returns at once before
	 * setUIElements has supplied the button.
	 */
	public void updatePausePlay()
	{
		if ( _pauseButton == null )
			return;

		if ( _player.isPlaying() )
			_pauseButton.setBackgroundResource(R.drawable.android_button_pause);
		else
			_pauseButton.setBackgroundResource(R.drawable.android_button_play);
	}

	/**
	 * Called by the pause button; focus goes back to that button after the state flips.
	 */
	public void togglePause()
	{
		doPauseResume();
		if ( _pauseButton != null )
			_pauseButton.requestFocus();
	}
	
	public void doPauseResume()
	{
		if ( _player.isPlaying() )
		{
			_player.pause();
			show(0); // show indefinitely. Something must trigger hideControls.
		}
		else
		{
			// Resuming shows the controls with the default timeout, so they fade again while the
			// video plays.
			_player.start();
			show();
		}
		updatePausePlay();
	}

	public void hide()
	{
		hideControls();
	}
	
	/**
	 * Cancels the tick and the volume poll, notifies the interface, hides each control that exists
	 * and clears the three row backgrounds. Does nothing if the controls are already hidden.
	 */
	public void hideControls()
	{
		Logger.write("BwainPOPVideo", "hide()!?!?!");
		if ( _isShowing )
		{
			try {
				_handler.removeMessages(SHOW_PROGRESS);
				_timer.removeCallbacks(_checkVolume);
				_controllerInterface.hide();
				
				if ( _pauseButton != null )
					_pauseButton.setVisibility(View.INVISIBLE);
				if ( _endTime != null )
					_endTime.setVisibility(View.INVISIBLE);
				if ( _currentTime != null )
					_currentTime.setVisibility(View.INVISIBLE);
				if ( _seekBar != null )
					_seekBar.setVisibility(View.INVISIBLE);
				if ( _fullscreenButton != null )  
					_fullscreenButton.setVisibility(View.INVISIBLE);
				if ( _shadow != null )
					_shadow.setVisibility(View.INVISIBLE);
				if ( _volSeekBar != null )
					_volSeekBar.setVisibility(View.INVISIBLE);
				if ( _shadow2 != null )
					_shadow2.setVisibility(View.INVISIBLE);
				if ( _volButton != null )
					_volButton.setVisibility(View.INVISIBLE);
				
				if ( _volButton != null )
				{
					if ( _volButton.getParent() != null )
					{
						if ( _volButton.getParent().getParent() != null )
						{	
							if ( _volButton.getParent().getParent().getParent() != null )
							{	
								// volButton sits in volumeButtonBox, which sits in topRow, which
								// sits in the layout built by addControls; children 1 to 3 of that
								// layout are topRow, bottomRow and bottomPad.
								LinearLayout llroot = (LinearLayout)_volButton.getParent().getParent().getParent();
								LinearLayout ll1 = (LinearLayout)llroot.getChildAt(1);
								LinearLayout ll2 = (LinearLayout)llroot.getChildAt(2);
								FrameLayout fl3 = (FrameLayout)llroot.getChildAt(3);
								ll1.setBackgroundDrawable(null);
								ll2.setBackgroundDrawable(null);
								fl3.setBackgroundDrawable(null);
								Logger.write("All is good");
							}
							else
								Logger.write("Last is null");
						}
						else
							Logger.write("Second parent null");
					}
					else
						Logger.write("First parent null");
				}
				else
					Logger.write("Volbutton is null");
			}
			catch (IllegalArgumentException ex)  {
				Logger.write("BwainPOPVideo","MediaController already removed");
			}
			// Set after the catch, so a hide that threw IllegalArgumentException still counts as
			// hidden and later calls return early.
			_isShowing = false;
		}
	}
	
	public boolean isShowing()
	{
		return _isShowing;
	}
	
	public void show()
	{
		showControls();
	}
	
	public void showControls()
	{
		showControls(sDefaultTimeout);
	}
	
	public void show(int timeout)
	{
		showControls(timeout);
	}
	
	/**
	 * Only the step from hidden to shown refreshes progress, starts the volume poll and makes
	 * views visible. Every call refreshes the pause image, sends a tick and resets the fade timer.
	 */
	public void showControls(int timeout)
	{
		Logger.write("BwainPOPVideo", "SHOW?!");
		if ( !_isShowing )
		{	
			setProgress();
			if ( _pauseButton != null )
				_pauseButton.requestFocus();
			
			// The first poll runs after 500 ms; each poll then reposts itself every second until
			// hideControls cancels it.
			_timer.postDelayed(_checkVolume, 500);
			updateVolume();
			
			_controllerInterface.show();
			_isShowing = true;
			if ( _pauseButton != null )
				_pauseButton.setVisibility(View.VISIBLE);
			if ( _endTime != null )
				_endTime.setVisibility(View.VISIBLE);
			if ( _currentTime != null )
				_currentTime.setVisibility(View.VISIBLE);
			if ( _seekBar != null )
				_seekBar.setVisibility(View.VISIBLE);
			if ( _fullscreenButton != null )  
				_fullscreenButton.setVisibility(View.VISIBLE);
			if ( _shadow != null )
				_shadow.setVisibility(View.VISIBLE);	
			if ( _volSeekBar != null )
				_volSeekBar.setVisibility(View.VISIBLE);
			if ( _shadow2 != null )
				_shadow2.setVisibility(View.VISIBLE);	
			if ( _volButton != null )
				_volButton.setVisibility(View.VISIBLE);
			
			// Same parent walk as hideControls but unchecked, so the controls must have been attached by
			// addControls.
			LinearLayout llroot = (LinearLayout)_volButton.getParent().getParent().getParent();
			LinearLayout ll1 = (LinearLayout)llroot.getChildAt(1);
			LinearLayout ll2 = (LinearLayout)llroot.getChildAt(2);
			FrameLayout fl3 = (FrameLayout)llroot.getChildAt(3);
			ll1.setBackgroundColor(EvveNixApp.getContext().getResources().getColor(R.color.semitrans));
			ll2.setBackgroundColor(EvveNixApp.getContext().getResources().getColor(R.color.semitrans));
			fl3.setBackgroundColor(EvveNixApp.getContext().getResources().getColor(R.color.semitrans));
		}
		updatePausePlay();
		_handler.sendEmptyMessage(SHOW_PROGRESS);

		Message msg = _handler.obtainMessage(FADE_OUT);
		// A timeout of 0 only cancels the pending fade, so the controls stay up until
		// hideControls; any other value replaces the pending fade. For example, show(0) is used on
		// pause.
		if ( timeout != 0 )
		{
			_handler.removeMessages(FADE_OUT);
			_handler.sendMessageDelayed(msg, timeout);
		}
		else
		{
			_handler.removeMessages(FADE_OUT);
		}
	}
	
	/**
	 * Enables or disables the pause button and the position bar and gates toggleController; the
	 * volume bar and the fullscreen button are left as they are.
	 */
	public void setEnabled(boolean enabled)
	{
		if ( _pauseButton != null )
			_pauseButton.setEnabled(enabled);
		if ( _seekBar != null )
			_seekBar.setEnabled(enabled);
		_enabled = enabled;
	}
		
	public void toggleMediaControlsVisibility()
	{

	}
	
	/**
	 * Flips visibility only when enabled; a show from here uses the default timeout.
	 */
	public void toggleController()
	{
		Logger.write("BwainPOPVideo", "Trying to toggle controls, state = "+ _isShowing);
		if ( !_enabled )
			return;
		if ( _isShowing )
			hideControls();
		else
			showControls(sDefaultTimeout);
	}
	
	/**
	 * context must be an Activity and parentId a RelativeLayout inside it.
	 */
	public static void addControls(Context context, int parentId, EvveNixMediaController controller, int vid)
	{
		// The casts throw ClassCastException if context is not an Activity or the view is not a
		// RelativeLayout.
		RelativeLayout parentBox = (RelativeLayout)((Activity)context).findViewById(parentId);

		LinearLayout controlsLayout = Global.getLinearLayout(context, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0, 1);
		FrameLayout topPad = Global.getFrameLayout(context, ViewGroup.LayoutParams.MATCH_PARENT, 0, 1);
		LinearLayout topRow = Global.getLinearLayout(context, ViewGroup.LayoutParams.MATCH_PARENT, Global.getPx(30), 0, 0);
		LinearLayout bottomRow = Global.getLinearLayout(context, ViewGroup.LayoutParams.MATCH_PARENT, Global.getPx(60), 0, 0);
		FrameLayout bottomPad = Global.getFrameLayout(context, ViewGroup.LayoutParams.MATCH_PARENT, Global.getPx(12), 0);
		// These three backgrounds are cleared by the hideControls in setUIElements and made semitrans on
		// each show.
		bottomPad.setBackgroundColor(0xffff0000);
		bottomRow.setBackgroundColor(0xffff0000);
		topRow.setBackgroundColor(0xffff0000);
		bottomPad.setTag("ControlsBottomPad");
		
		parentBox.addView(controlsLayout);
		// Add order sets the child indices 1 to 3 that hideControls and showControls look up; keep
		// them in step.
		controlsLayout.addView(topPad);
		controlsLayout.addView(topRow);
		controlsLayout.addView(bottomRow);
		controlsLayout.addView(bottomPad);
		
		RelativeLayout volumeButtonBox = Global.getRelativeLayout(context, Global.getPx(355), ViewGroup.LayoutParams.MATCH_PARENT, 0);
		RelativeLayout volumeBox = Global.getRelativeLayout(context, Global.getPx(155), ViewGroup.LayoutParams.MATCH_PARENT, 0);
		RelativeLayout pauseBox = Global.getRelativeLayout(context, Global.getPx(290), ViewGroup.LayoutParams.MATCH_PARENT, 0);
		RelativeLayout timeBox = Global.getRelativeLayout(context, Global.getPx(140), ViewGroup.LayoutParams.MATCH_PARENT, 0);
		RelativeLayout progBox = Global.getRelativeLayout(context, Global.getPx(520), ViewGroup.LayoutParams.MATCH_PARENT, 0);
		RelativeLayout fillscreenBox = Global.getRelativeLayout(context, Global.getPx(140), ViewGroup.LayoutParams.MATCH_PARENT, 0);

		EvveNixSeekBar progress = new EvveNixSeekBar(context, 520, 60, 13, 20);			
		EvveNixSeekBar volSeekBar = new EvveNixSeekBar(context, 155, 30, 6, 10);
		ImageView volButton = new ImageView(context);
		volButton.setImageResource(R.drawable.android_volume_icon_3);
		volButton.setTag("VolumeIcon");
		Global.setPosition(volButton, 320, 0, 30, 30);
		
		ImageButton fullscreenButton = new ImageButton(context);
		Global.setPosition(fullscreenButton, 70, 10, 80, 40);
		fullscreenButton.setBackgroundResource(R.drawable.android_button_movie_done);
		fullscreenButton.setScaleType(ScaleType.FIT_XY);
		fullscreenButton.setTag("FullscreenButton");
		
		
		ImageButton pauseButton = new ImageButton(context);
		Global.setPosition(pauseButton, 30, 10, 40, 40);
		pauseButton.setScaleType(ScaleType.FIT_XY);

		TextView currentTime = new TextView(context);
		currentTime.setTextColor(EvveNixApp.getContext().getResources().getColor(R.color.white));
		Global.setPosition(currentTime, 100, 0  , 40, 60);
		currentTime.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		currentTime.setTypeface(Global.proxima_nova_bold);
		currentTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, Global.getPx(15));
		
		TextView endTime = new TextView(context);
		endTime.setTextColor(EvveNixApp.getContext().getResources().getColor(R.color.white));
		Global.setPosition(endTime,5,0,70,60);
		endTime.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		endTime.setTypeface(Global.proxima_nova_bold);
		endTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, Global.getPx(15));	
		
		FrameLayout fl1 = new FrameLayout(context);
		fl1.setLayoutParams(new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
		
		FrameLayout fl2 = new FrameLayout(context);
		fl2.setLayoutParams(new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
		
		FrameLayout fl3 = new FrameLayout(context);
		fl3.setLayoutParams(new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
		
		FrameLayout fl4 = new FrameLayout(context);
		fl4.setLayoutParams(new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
		
		// Each row puts its fixed-width boxes between two weight-1 spacers, which split the
		// leftover width equally and so center the boxes.
		topRow.addView(fl1);
		topRow.addView(volumeButtonBox);
		topRow.addView(volumeBox);
		topRow.addView(pauseBox);
		topRow.addView(fl2);
		
		bottomRow.addView(fl3);
		bottomRow.addView(timeBox);
		bottomRow.addView(progBox);
		bottomRow.addView(fillscreenBox);
		bottomRow.addView(fl4);
		
		progBox.setGravity(Gravity.CENTER);
		volumeBox.setGravity(Gravity.CENTER);
		
		// volButton must stay exactly three levels below controlsLayout, because hideControls and
		// showControls reach the rows through three getParent calls.
		volumeButtonBox.addView(volButton);
		volumeBox.addView(volSeekBar);
		pauseBox.addView(pauseButton);
		pauseBox.addView(currentTime);
		progBox.addView(progress);
		// Lets the position bar draw outside the bounds of progBox.
		progBox.setClipChildren(false);
		fillscreenBox.addView(fullscreenButton);
		fillscreenBox.addView(endTime);
		
		// Finish setting up the BPMC by calling setUIElements
		controller.setUIElements(progress, currentTime, endTime, pauseButton, fullscreenButton, null, volSeekBar, null, volButton);
	}
}
