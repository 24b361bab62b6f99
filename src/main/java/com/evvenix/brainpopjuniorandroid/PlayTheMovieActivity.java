/*
 * Plays a topic movie in a VideoView that is added at runtime to the base layout, with a custom
 * media controller that calls back into this activity through the controller interface. onCreate
 * sizes the content area, builds the video view and controller, shows the loading screen and
 * starts playback. A handler-driven poll then hides the loading screen once playback has moved
 * past the saved position. onPause stores the position and playing state, and onResume seeks back
 * to it. Completion, certain errors and the fullscreen request all stop playback and move to an
 * "endscreen" history item.
 */
package com.evvenix.brainpopjuniorandroid;

import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.VideoView;

public class PlayTheMovieActivity extends EvveNixActivity implements EvveNixControllerInterface {

	VideoView videoView;
	ProgressBar loader;
	EvveNixMediaController mediaController;
	
	/**
	 * Playback position in milliseconds, captured in onPause and used by onResume and
	 * positionCheck as the point to return to.
	 */
	int position;
	/**
	 * When false, the next positionCheck run seeks to position once and sets this back to true;
	 * onPause clears it.
	 */
	private boolean didSetPosition = false;
	
	
	/**
	 * Created while the activity is constructed, so it posts to the main thread and the poll may
	 * touch the video view.
	 */
	public Handler positionHandler = new Handler();
	// Polls until playback has moved past the saved position, then hides the loading screen
	public Runnable positionCheck = new Runnable() {

		@Override
		public void run() {
			if( ! didSetPosition) {
				videoView.seekTo(position);
				didSetPosition = true;
			}
			
			int curPosition = 0;
			if(videoView != null) {
				curPosition = videoView.getCurrentPosition();
			} 
			
			// With position 5000, a playing current position of 5150 hides the loader, as does a
			// current position of 4000 (a lag of 1000, over 500); a current position of 4950 polls
			// again.
			if( (curPosition > (position + 100) && videoView.isPlaying() ) ||  (position-curPosition > 500 ) ) {
				showLoadingScreen(false);
			} else {
				// The runnable reposts itself every 100 ms until one of the conditions holds;
				// onPause removes it.
				positionHandler.postDelayed(positionCheck, 100);
			}
		}
		
	};

	private boolean _playedMovie = false;
	private boolean _wasPlaying = false;
	private int savedHeight = 0;
	private float savedWeight = 0.0F;
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		 RelativeLayout innerContentLayout = (RelativeLayout) findViewById(R.id.inner_content_layout);
		 LinearLayout innerSectionLayout = (LinearLayout) findViewById(R.id.inner_section_layout);
		 ImageView topShim = (ImageView) findViewById(R.id.top_shim);
		 ImageView bottomShim = (ImageView) findViewById(R.id.bottom_shim);
		 ImageView leftShim = (ImageView) findViewById(R.id.left_shim);
		 ImageView rightShim = (ImageView) findViewById(R.id.right_shim);
				 
				 
		 LinearLayout.LayoutParams innerContentParams = (LinearLayout.LayoutParams)innerContentLayout.getLayoutParams();
		 LinearLayout.LayoutParams innerSectionParams =(LinearLayout.LayoutParams)innerSectionLayout.getLayoutParams();
			
		 // Each shim is zero-sized along its axis with weight 1, so the shims on each side share
		 // the leftover space equally and the content stays centred.
		 LinearLayout.LayoutParams topShimParams = new LinearLayout.LayoutParams( LayoutParams.FILL_PARENT, 0, 1);
		 LinearLayout.LayoutParams leftShimParams = new LinearLayout.LayoutParams( 0, LayoutParams.FILL_PARENT, 1);
		 LinearLayout.LayoutParams rightShimParams = new LinearLayout.LayoutParams( 0, LayoutParams.FILL_PARENT, 1);
		 LinearLayout.LayoutParams bottomShimParams = new LinearLayout.LayoutParams( LayoutParams.FILL_PARENT, 0, 1);
		 
		 topShim.setLayoutParams(topShimParams);
		 leftShim.setLayoutParams(leftShimParams);
		 rightShim.setLayoutParams(rightShimParams);
		 bottomShim.setLayoutParams(bottomShimParams);
			 
			 innerContentParams.height=Global.get_W();
			 innerContentParams.width=Global.get_H();
			 
			 // The section takes the same height as the content area so that the two line up.
			 innerSectionParams.height=Global.get_W();
			 
			 innerContentLayout.setLayoutParams(innerContentParams);
			 innerSectionLayout.setLayoutParams(innerSectionParams);
			 Logger.write("Saved height = " + savedHeight);
		
		ContextDataMovie data = (ContextDataMovie)HistoryManager.getInstance().getCurrentItem();

		data.log();
		
		videoView = new VideoView(this);
		RelativeLayout.LayoutParams p = new  RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		p.addRule(RelativeLayout.CENTER_IN_PARENT);
		videoView.setLayoutParams(p);
		
		
		RelativeLayout topLevelLayout = (RelativeLayout) findViewById(R.id.baselayout_top_level);
		// Index 1 places the video above child 0 and below the children that follow, so overlays
		// added later, such as the controls, draw on top of it.
		topLevelLayout.addView(videoView, 1);
		
		
		mediaController = new EvveNixMediaController(this, videoView);
		mediaController.setControllerInterface(this);
		
		EvveNixMediaController.addControls(this, R.id.baselayout_top_level, mediaController,0);
		
		showLoadingScreen(true);
		startMovie();
			
		
		// True here so that the first poll does not seek; startMovie has already sought to the
		// history item's movie time.
		didSetPosition = true;
		positionHandler.postDelayed(positionCheck, 100);			//timer will check every 1/10 of second for screen refresh
		
	}
	
	public void startMovie() {
		
		//get the current topic movie props
		ContextDataMovie data = (ContextDataMovie) HistoryManager.getInstance().getCurrentItem();
		String url;
		
		if (data == null) {
			Content.Topic currentTopic = ContentManager.getInstance().content.currentTopic;
			url = currentTopic.movieUrl;
		}
		else
		{
			if(data.screen == "about_us_movie")
				url= ContentManager.getInstance().content.basicContent.aboutUsUrl;
			else
			{
				Content.Topic currentTopic = ContentManager.getInstance().content.currentTopic;
				url = currentTopic.movieUrl;
			}
		}
			
		// The security token is appended as the whole query string of the movie URL.
		Uri uri = Uri.parse(url + "?" + SecurityHandler.getInstance().getToken());
		Logger.write("Starting movie with url " + url);
		
		videoView.setVideoURI(uri);
		
		Logger.write("BwainPOPVideo", "Starting to load video "+url);
		
			videoView.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(final View v, final MotionEvent event) {
					
					// Only the press toggles the controller; returning true consumes the whole
					// gesture, so the VideoView's own touch handling never runs.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						mediaController.toggleController();
					}
				
					return true;
				}
			});
						
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(final MediaPlayer mp) {
				finishedMovie();
				Logger.write("BwainPOP", "Finished playing movie");
			}
		});
		
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			
			@Override
			public boolean onError(final MediaPlayer mp, final int what, final int extra) {
				showLoadingScreen(false);
				// Unknown errors go to replayMovie and a dead server goes to finishedMovie; both
				// stop playback and move to the endscreen item.
				if(what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
					replayMovie();
				}
				else if(what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
					finishedMovie();
				}
				else {
					error(Global.getStr("video_playback_error_dialog_title"), Global.getStr("server_error_message")+" # "+what+","+extra+".)");
				}
				// Returning true marks the error as handled, so MediaPlayer does not go on to call
				// the completion listener.
				return true;
			}
		});
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			
			@Override
			public void onPrepared(final MediaPlayer mp) {
				Logger.write("Loaded!!");
				mediaController.setEnabled(true);
				
				Global.trackPage("");
				// Applies the saved movie time once the player is prepared, in addition to the
				// seek issued before preparation.
				videoView.seekTo(data.movieTime);
			}
		});
		
		Logger.write("Loaded!!?");
		videoView.seekTo(data.movieTime);
		
		videoView.start();
		Logger.write("STARTING VIDEO");
		_playedMovie = true;
		
		mediaController.setEnabled(true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		// Restarts the poll that onPause removed.
		positionHandler.postDelayed(positionCheck, 100);
				
		if(_wasPlaying) {
			mediaController.hide();
			videoView.seekTo(position);
			// The seek is issued both before and after start() so that the resume point is
			// requested on either side of restarting playback.
			videoView.start();
			videoView.seekTo(position);
			
			showLoadingScreen(false);		//Hide Loading Screen
			
		} else {
			
			videoView.seekTo(position);
			mediaController.hide();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		// Stops the poll while paused so that it does not keep rescheduling itself.
		positionHandler.removeCallbacks(positionCheck);
		
		if (videoView != null) {
			_wasPlaying = videoView.isPlaying();
		} else {
			_wasPlaying = false;
		}
		
		// Reset first, so an exception in the block below leaves the position at 0.
		position = 0;
		try {
			position = videoView.getCurrentPosition();
			// Lets the first poll after resuming seek to the captured position.
			didSetPosition = false;
			
			videoView.pause();
			// A position of 0 is not saved, so the item keeps whatever movie time it already had.
			if(position != 0) {
				ContextDataMovie data = (ContextDataMovie)HistoryManager.getInstance().getCurrentItem();
				data.movieTime = position;
			}
		} catch (Exception e) {
			_wasPlaying = false;
		}
		
		
		
		// On a plain pause the controller stays visible with its play/pause state refreshed; this
		// is skipped while the activity is finishing.
		if(!isFinishing()) {
			mediaController.show(0);
			mediaController.updatePausePlay();
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Playback is released only when the activity is finishing; an ordinary stop keeps the
		// view so onResume can continue from it.
		if (isFinishing()) {
			if(videoView!=null) {
				videoView.stopPlayback();
			}
		}
		
	}
	
	public void replayMovie() {
		
		videoView.stopPlayback();
		Content.Topic currentTopic = ContentManager.getInstance().content.currentTopic;
		Item currentItem = new Item(currentTopic.title, currentTopic.iconUrl, currentTopic.dataUrl);
		
		// The endscreen item is built from the current topic's title, icon URL and data URL.
		ContextDataMovie newData = new ContextDataMovie("endscreen", currentItem, false,false);
		ScreenManager.getInstance().gotoScreen(PlayTheMovieActivity.this, newData);
	
	}
	
	public void finishedMovie() {
	
		
		videoView.stopPlayback();
		Content.Topic currentTopic = ContentManager.getInstance().content.currentTopic;
		
		Item currentItem = new Item(currentTopic.title, currentTopic.iconUrl, currentTopic.dataUrl);
		
		ContextDataMovie newData = new ContextDataMovie("endscreen", currentItem, false,false);
		ScreenManager.getInstance().gotoScreen(PlayTheMovieActivity.this, newData);
		
	}

	@Override
	public void tryingLeave() {
		
		// Pauses playback before a leave is confirmed, and cancelLeave starts it again.
		videoView.pause();
		
	}

	@Override
	public void cancelLeave() {

		videoView.start();
		
	}

	@Override
	public boolean canLeave() {
		// Leaving is allowed only when nothing is playing, so after tryingLeave has paused, this
		// returns true unless playback has restarted.
		return !videoView.isPlaying();
	}

	@Override
	public String leaveTitle() {
		return Global.getStr("confirm_exit_evvenix_movie_title");
	}

	@Override
	public String leaveDescription() {
		return Global.getStr("confirm_exit_evvenix_movie_message");
	}

	@Override
	public void saveScreenState() {
		
		final ContextDataMovie data = (ContextDataMovie)HistoryManager.getInstance().getCurrentItem();
		// Stores the current playback position on the history item for later restoration.
		data.setMovieData(videoView.getCurrentPosition(), false);
		
	}

	
	public void gotoZoomPlayer() {
		finishedMovie();
	}

	/**
	 * Get the delay to start a test.
	 */
	public int getTestDelay() {
		// For non-negative random values the delay lies between 1000 and 10000 ms; for example, 37
		// gives 7 * 1000 + 1000 = 8000.
		int delay = ((Global.getRndInt() % 10) * 1000 + 1000);
		
		return delay;
	}

	@Override
	public void fullscreen() {
		// A fullscreen request ends the movie and moves to the endscreen rather than changing the
		// layout.
		gotoZoomPlayer();
	}

	
    public void doBlackBars() {
	}

	
	/**
	 * Controller show and hide notifications need no action here.
	 */
	@Override
	public void show() {
	}
	@Override
	public void hide() {
	}

	public void switchContent(boolean visible) {
	}

	/**
	 * Only defers to the superclass, so the current layout is kept as is.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	}
	
}
