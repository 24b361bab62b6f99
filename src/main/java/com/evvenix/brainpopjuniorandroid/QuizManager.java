/*
 * Runs one quiz session on a single RelativeLayout. setQuizScreen builds the current question, and
 * the touch handling in standardQuizButton calls answer, which records the result in the shared
 * QuizState. answer then plays a right or wrong animation, whose timed runnable either moves to
 * the next question or clears the animation for a retry. After the last question it shows the
 * score screen, and gotoHighScores stores the name and score. reset must bind the context, layout
 * and listener, and quiz must be assigned, before any screen is built. The activity's blockEvents
 * flag is set while screens or animations are busy and cleared when they settle.
 */
package com.evvenix.brainpopjuniorandroid;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Handler;
import android.text.Html;
import android.text.InputType;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

//
//class to organize a quiz session state and behaviors
//handles screen events asked by the GUI
//
public class QuizManager {
	/**
	 * The activity this screen belongs to; the code casts it to EvveNixActivity, and
	 * endQuizScreen also casts it to TakeTheQuizActivity.
	 */
	public Context context;			//context of the GUI screen
	/**
	 * Replaced by a new Handler on every showAnimation call, and used by that call's timeline
	 * runnable to post itself again.
	 */
	public Handler delay;
	public RelativeLayout quizLayout;	//main screen focused by the app
	/**
	 * Its questions are indexed by state.currentQuestion, so it must hold the quiz before
	 * setQuizScreen or answer runs.
	 */
	Content.Quiz quiz;				//current quiz
	QuizState state = new QuizState();	//current state of the quiz session (includes current answers)
	public View.OnClickListener listener;	//main listener from GUI
	/**
	 * Picks which of the two score slots gotoHighScores fills; the other slot gets NO_SCORE.
	 */
	boolean easy;
	/**
	 * The view most recently added by showAnimation, tagged "animation" so other methods can find
	 * it in quizLayout.
	 */
	private ImageView anim;
	
	/**
	 * Both drawables are built lazily on first use and kept for later answers, until
	 * releaseAnimations recycles their bitmaps and sets them back to null.
	 */
	private AnimationDrawable wrong;
	private AnimationDrawable right;
	
	private static QuizManager instance = null;
	/**
	 * One shared instance, created on first call. reset must run before any screen method, since
	 * context, quizLayout and listener stay null until then.
	 */
	public static QuizManager getInstance() {
		if(instance == null)
			instance = new QuizManager();
		return instance;
	}

	QuizManager() {
	}
	
	/**
	 * Rebinds the screen objects and clears answers and the question index, but leaves quiz as it
	 * is.
	 */
	public void reset(Context c, RelativeLayout quizLayout, View.OnClickListener l) {
		context = c;
		this.quizLayout = quizLayout;
		listener = l;
		state.reset();
	}
	
	public Content.Question getCurrentQuestion() {
		return quiz.questions.get(state.currentQuestion);
	}
	
	/**
	 * QuizState.answer records whether this choice matches the question's answerIndex; the
	 * animation that follows decides whether the quiz advances (right) or stays on the same
	 * question (wrong).
	 */
	public void answer(int answerIndex) {
		if ( state.answer(answerIndex) ) {
			showRightAnimation();
		} else {
			showWrongAnimation();
		}
	}
	
	public void showRightAnimation() {
		((EvveNixActivity) context).blockEvents = true;
		showAnimation("right");
	}
	
	public void showWrongAnimation() {
		((EvveNixActivity) context).blockEvents = true;
		showAnimation("wrong");
	}
	
	/**
	 * Recycled bitmaps can no longer be drawn, so each drawable is dropped to null; the next
	 * showAnimation then builds it again from resources.
	 */
	public void releaseAnimations() {
		quizLayout.removeView(anim);
		
		if (wrong != null) {
			for (int i = 0; i < wrong.getNumberOfFrames(); i++) {
				Drawable dr = wrong.getFrame(i);
				if (dr instanceof BitmapDrawable) ((BitmapDrawable)dr).getBitmap().recycle();
				dr.setCallback(null);
			}
			wrong.setCallback(null);
			wrong = null;
		}

		if (right != null) {
			for (int i = 0; i < right.getNumberOfFrames(); i++) {
				Drawable dr = right.getFrame(i);
				if (dr instanceof BitmapDrawable) ((BitmapDrawable)dr).getBitmap().recycle();
				dr.setCallback(null);
			}
			right.setCallback(null);
			right = null;
		}
		
		if (Global.MANUAL_GC) System.gc();
	}
	
	/**
	 * Adds a looping frame animation that grows in from zero, then runs a three-stage timeline: a
	 * sound, then a shrink-out, then a state change.
	 */
	public void showAnimation(final String type) {
		AnimationDrawable animation;
		
		if(type.equals("right")) {
			if (right == null) {
				right = new AnimationDrawable();
				// Frames are played in this order, 70 ms each, so one loop of six frames takes 420
				// ms; the wrong sequence loops four frames at 100 ms, 400 ms in all.
				int[] frameNumbers = {1, 2, 3, 2, 1, 4};
				// i runs from 1 to 6 and reads frameNumbers[i-1], so i=3 loads "android_correct_3"
				// and i=6 loads "android_correct_4".
				for(int i = 1; i < 7; i++) {
					String rightSequence = "android_correct_" + frameNumbers[(i-1)];
					BitmapDrawable drawable = new BitmapDrawable(context.getResources(), Global.getScaledBitmap(context, rightSequence,332,335));
					right.addFrame(drawable, 70);
				}
				right.setOneShot(false);
			}
			animation = right;
		}else {
			if (wrong == null){
				wrong = new AnimationDrawable();
				int[] frameNumbers = {1, 2, 1, 3};
				for(int i = 1; i < 5; i++) {
					String wrongSequence = "android_try_again_" + frameNumbers[(i-1)];
					BitmapDrawable drawable = new BitmapDrawable(context.getResources(), Global.getScaledBitmap(context, wrongSequence,332,335));
					wrong.addFrame(drawable, 100);
				}
				wrong.setOneShot(false);
			}
			animation = wrong;
		}
		// A drawable that is already running ignores start, so stopping it first makes each
		// showing restart the loop.
		animation.stop();
		
		//image to add to the screen
        anim = new ImageView(context);
        Global.setPosition(anim, 100, 139, 400, 400);
        anim.setBackgroundDrawable(animation);
        
        //animation for that image
        int cx = Global.getPx(200);
        int cy = Global.getPx(200);
        ScaleAnimation sa = new ScaleAnimation(0, 1, 0, 1, cx, cy);
		sa.setInterpolator(new OvershootInterpolator());
		sa.setFillAfter(true);
		sa.setStartTime(0);
		sa.setDuration(600);
		anim.startAnimation(sa);
		
		//add animation in screen
		quizLayout.addView(anim);
		// The tag lets removeMoby and emptyScreenAnimated find this view without holding a
		// reference.
		anim.setTag("animation");
		animation.start();
		
		//animation timeline (i repeatly call the timeline runnable and handle state changes)
		Runnable timeline = new Runnable() {
			public int stage = 0;
			public void run() {
				if(stage == 1){
					emptyScreenAnimated(type);
					delay.postDelayed(this, 1400);
					stage++;
					return;
				}
				if(stage == 2) {
					if(type.equals("right")) {
						// The index is raised before the rebuild, so setQuizScreen shows the next
						// question, or the end screen once the index equals the number of
						// questions.
						state.currentQuestion++;
						right.stop();
						setQuizScreen();
					}
					else {
						wrong.stop();
						removeMoby();
					}
					// Nothing is reposted at this stage, so the timeline stops here.
					delay.removeCallbacks(this);
					return;
				}
				stage++;
				if(type.equals("wrong"))
					Global.getInstance().playWrong();
				else
					Global.getInstance().playRight();
				delay.postDelayed(this, 1500);
			}
		};
		
		//run the timeline the first time
		delay = new Handler();
        delay.postDelayed(timeline, 125);
	}
	
	/**
	 * Used after a wrong answer; the question views stay on screen and events are released so
	 * another answer can be picked.
	 */
	public void removeMoby(){
		((EvveNixActivity) context).blockEvents = false;
		quizLayout.removeView(quizLayout.findViewWithTag("animation"));
	}
	
	/**
	 * Always shrinks the animation view; after a right answer it also shrinks every badge and
	 * answer view of the current question.
	 */
	public void emptyScreenAnimated(String type){
		int cx = Global.getPx(200);
		int cy = Global.getPx(200);
		ScaleAnimation sa = new ScaleAnimation(1, 0, 1, 0, cx, cy);
		sa.setFillAfter(true);
		sa.setStartTime(0);
		sa.setStartOffset(0);
		sa.setDuration(500);
		quizLayout.findViewWithTag("animation").startAnimation(sa);
		
		if(type.equals("wrong"))
			return;
		
        Content.Question q = getCurrentQuestion();
        // Badges are tagged 2i and answer views 2i+1, so with 4 answers the tags run from 0 to 7.
        int lastTag = q.answers.size()*2-1;
        for ( int i=lastTag; i>-1; i-- ) {
    		sa = new ScaleAnimation(1, 0, 1, 0);
    		sa.setFillAfter(true);
    		sa.setStartTime(0);
    		// The delay is (2n - i) * 125 ms: with 4 answers, tag 7 starts at 125 ms and tag 0 at
    		// 1000 ms, so the bottom row goes first.
    		sa.setStartOffset((q.answers.size()*2-i)*125);
    		sa.setDuration(250);
    		quizLayout.findViewWithTag(i+"").startAnimation(sa);
        }
	}
	
	//create screen for ending the quiz and showing the score
	public void endQuizScreen(){
		quizLayout.removeAllViews();
		quizLayout.bringToFront();
		// The context must be a TakeTheQuizActivity here, which holds the congrats view shown over
		// this screen.
		TakeTheQuizActivity act = (TakeTheQuizActivity) context;
		act.congrats.setVisibility(android.view.View.VISIBLE);
		
		int score = state.calculateScore();
		int total = quiz.questions.size();
		TextView congrats = new TextView(context);
		LinearLayout layCon = Global.getTextBox(context, 0, 60, 600, 100, congrats);
		congrats.setGravity(Gravity.CENTER);
		// The percentage is computed in double and truncated, so 2 of 3 gives 66.
		congrats.setText(String.format(Global.getStr("quiz_score_message"), score, total, (int)((double)score*100.0/(double)total)));
		congrats.setTextSize(TypedValue.COMPLEX_UNIT_PX, Global.getPx(35));
		congrats.setTypeface(Global.proxima_nova_bold, Typeface.NORMAL);
		congrats.setTextColor(EvveNixApp.getContext().getResources().getColor(R.color.black));
		quizLayout.addView(layCon);
		
		final EditText name = new EditText(context);
		name.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		LinearLayout layNam = Global.getTextBox(context, 143, 160, 312, 55, name);		
		name.setTextSize(TypedValue.COMPLEX_UNIT_PX, Global.getPx(20));
		name.setTextColor(EvveNixApp.getContext().getResources().getColor(R.color.black));
		name.setTypeface(Global.proxima_nova_bold, Typeface.NORMAL);
		quizLayout.addView(layNam);
		
        name.setImeOptions(EditorInfo.IME_ACTION_GO);
        // This input type replaces the one set when the field was created.
        name.setInputType(EditorInfo.TYPE_TEXT_FLAG_NO_SUGGESTIONS |
                EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        name.setClickable(true);
        name.setFocusable(true);
        name.requestFocus();
        InputMethodManager imm = (InputMethodManager) EvveNixApp.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(name, InputMethodManager.SHOW_IMPLICIT);
        
        name.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Submission happens only when a key event comes with the action, and only on its
				// ACTION_DOWN; an action with a null event does nothing. Returning false leaves
				// the default handling in place.
				if(event != null) {
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
			        	Global.getInstance().playClick();
			        	gotoHighScores(name.getText().toString());
			        }
				}
		        return false;
			}
		});
		
		TextView write = new TextView(context);
		LinearLayout layWri = Global.getTextBox(context, 0, 220, 600, 30, write);
		write.setGravity(Gravity.CENTER);
		write.setText(Global.getStr("quiz_enter_your_name"));
		write.setTextSize(TypedValue.COMPLEX_UNIT_PX, Global.getPx(25));
		write.setTypeface(Global.proxima_nova_bold, Typeface.NORMAL);
		write.setTextColor(EvveNixApp.getContext().getResources().getColor(R.color.black));
		write.setClickable(true);
		quizLayout.addView(layWri);
		
		// No image is set on this view, so it acts only as a tap area over part of the "enter your
		// name" line and submits the typed name.
		ImageView imgCont = new ImageView(context);
		Global.setPosition(imgCont, 200, 220, 200, 40);
		quizLayout.addView(imgCont);
		imgCont.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				Global.getInstance().playClick();
				gotoHighScores(name.getText().toString());
			}
		});
		
		((EvveNixActivity) context).blockEvents = false;
        // Brought forward last so it sits above every view added to quizLayout.
        act.congrats.bringToFront();
	}
	
	/**
	 * The stored item comes from the featured topic when the current history item is marked
	 * featured, and from the current topic otherwise. The current history entry is then replaced
	 * with the scores screen and the index stepped back before goForward runs.
	 */
	public void gotoHighScores(String userName) {
		Item item;
		if(((ContextDataItem)HistoryManager.getInstance().getCurrentItem()).isFeatured) {
			item = new Item(ContentManager.getInstance().content.featuredTopic.title, ContentManager.getInstance().content.featuredTopic.plainIconUrl, ContentManager.getInstance().content.basicContent.featuredTopicUrl);
		}
		else {
			item = new Item(ContentManager.getInstance().content.currentTopic.title, ContentManager.getInstance().content.currentTopic.plainIconUrl, ContentManager.getInstance().content.currentTopic.dataUrl);
		}
		// With easy true the score goes into the first score slot and NO_SCORE into the second;
		// with easy false the two are swapped.
		HighScoreManager.getInstance().addScore(new HighScoreManager.HighScore(userName, item, easy?state.calculateScore():HighScoreManager.HighScore.NO_SCORE, easy?HighScoreManager.HighScore.NO_SCORE:state.calculateScore()));
		HistoryManager.getInstance().replaceCurrentHistoryWith(new ContextData("see_your_scores"));
		HistoryManager.getInstance().historyIndex--;
		ScreenManager.getInstance().goForward(context);
	}
	
	//generic function that creates the GUI for a quiz screen
    public void setQuizScreen() {
    	((EvveNixActivity) context).blockEvents = true;
		
		//if past the last question, end the quiz
        if ( state.currentQuestion == quiz.questions.size() ) { 
        	endQuizScreen(); return; 
        }
        
        // Clears the previous question, including any leftover animation view.
        quizLayout.removeAllViews();
        
        //current question content
        Content.Question q = getCurrentQuestion();

        //number of question
        TextView questionNumber = EvveNixApp.UI().addTextView(new CGRect(10, 35, 80, 80), (state.currentQuestion+1)+"", Global.proxima_nova_bold, 70, Typeface.NORMAL, Gravity.CENTER, R.color.quiztext, false);
        quizLayout.addView(questionNumber);
        
        //if the question has an image URL, use a basic GUI layout, otherwise use a special GUI layout with big text
        if ( !Global.isEmpty(q.iconUrl) ) {	//basic
	        ImageView im = new ImageView(context);
	        Global.setPosition(im, 85, 25, 228, 108);
	        im.setScaleType(ImageView.ScaleType.FIT_XY);
	        im.setImageBitmap(ContentManager.getInstance().getBitmapForUrl(q.iconUrl, context));
	        im.setBackgroundColor(0xffffffff);
	        quizLayout.addView(im);
	        
	        TextView text = EvveNixApp.UI().getTextPiece(context, "", 430, 110, 0, Global.gotham_bold, 18, R.color.quiztext);
	        text.setMovementMethod(new ScrollingMovementMethod());
	        Global.setPosition(text, 328, 10, 242, 140);
	    	text.setTextColor(context.getResources().getColor(R.color.quiztext));
	    	text.setText(Html.fromHtml(q.text));
	    	quizLayout.addView(text);
        } else {		//special
	        TextView text = EvveNixApp.UI().getTextPiece(context, "", 430, 110, 0, Global.gotham_bold, 24, R.color.quiztext);
	        Global.setPosition(text, 90, 10, 480, 140);
	    	text.setTextColor(context.getResources().getColor(R.color.quiztext));
	    	text.setText(Html.fromHtml(q.text));
	    	quizLayout.addView(text);
        }
        
        // Only indices 0 to 3 map to a badge; any further answer keeps the previous badge id.
        int imgID = 0;
    	for (int i=0; i<q.answers.size(); i++) {
    		
    		// Rows are 130 units apart starting at oy, so row 2 has its top at 140 + 260 = 400.
    		int ox = 90;
    		int oy = 140;
    		
    		switch(i) {
	    		case 0:	imgID = R.drawable.android_quiz_a;
	    				break;
	    		case 1: imgID = R.drawable.android_quiz_b;
	    				break;
	    		case 2: imgID = R.drawable.android_quiz_c;
	    				break;
	    		case 3: imgID = R.drawable.android_quiz_d;
	    				break;
    		}
    		
    		ScaleAnimation sa = new ScaleAnimation(0, 1, 0, 1);
    		sa.setFillAfter(true);
    		sa.setStartTime(0);
    		// Badges start at 2i*125 ms and answer views at (2i+1)*125 ms, so they alternate:
    		// badge 0 at 0, answer 0 at 125, badge 1 at 250, answer 1 at 375.
    		sa.setStartOffset((i*2+1)*125);
    		sa.setDuration(250);
    		
    		//if the answer has an image URL, use a basic GUI layout, otherwise use a special GUI layout with big text
    		if ( !Global.isEmpty(q.answers.get(0).iconUrl) ) {	//basic
    			ImageView im = new ImageView(context);
				im.setTag(i*2+1+"");
    			im.setImageBitmap(ContentManager.getInstance().getBitmapForUrl(q.answers.get(i).iconUrl, context));
    			im.setScaleType(ImageView.ScaleType.FIT_XY);
    			Global.setPosition(im, 140, 30+oy+i*130, 216, 80);
				quizLayout.addView(im);
				im.startAnimation(sa);
	        } else {		//special
	        	TextView text = EvveNixApp.UI().getTextPiece(context, "", 430, 110, 0, Global.gotham_bold, 20, R.color.quiztext);
	        	Global.setPosition(text, 50+ox, oy+i*130+ 11, 430, 110);
		    	text.setTextColor(context.getResources().getColor(R.color.quiztext));
		    	text.setText(Html.fromHtml(q.answers.get(i).text));
		    	text.setTag(i*2+1+"");
		    	quizLayout.addView(text);
		    	text.startAnimation(sa);
	        }
    		
    		ImageView badge = new ImageView(context);
    		badge.setBackgroundResource(imgID);
    		Global.setPosition(badge, 30, oy+i*130+ 22, 90, 90);
    		badge.setTag(i*2+""); 
    		
    		sa = new ScaleAnimation(0, 1, 0, 1);
    		sa.setFillAfter(true);
    		sa.setStartTime(0);
    		sa.setStartOffset(i*2*125);
    		sa.setDuration(250);
    		
    		badge.startAnimation(sa);
    		
    		// The button covers the whole 560x130 row and handles touches. The badge is added
    		// after it, so the badge draws on top.
    		standardQuizButton button = new standardQuizButton(context, badge, i);
    		Global.setPosition(button, 20, oy+i*130+ 0, 560, 130);
    		// Replaces the centre worked out in the constructor with a fixed 50-unit point, which
    		// on and off use as the badge's scale pivot.
    		button.setCenter();
	        quizLayout.addView(button);
	        
    		quizLayout.addView(badge);
    	}
    	
    	// Events are released after 1000 ms, while the entry animations are still finishing; with
    	// four answers the last one starts at 875 ms and lasts 250 ms.
    	Handler handler = new Handler();
    	handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				((EvveNixActivity) context).blockEvents = false;
			}
		}, 1000);
    }    
    
    //this class is a quiz answer button whose highlight is clipped to a rounded rectangle
    public class standardQuizButton extends ImageView implements View.OnTouchListener {
    	
    	public int cx, cy;
    	public Context context;
    	public int index;
    	/**
    	 * pressed tells whether a touch began on this button and is not yet released; inside tells
    	 * whether that touch is still within its bounds.
    	 */
    	public boolean inside = false, pressed = false;
    	public ImageView button;
    	public ShapeDrawable sd;
    	public RoundRectShape rs;
    	
    	/**
    	 * A software layer is used so the clipPath in onDraw takes effect. Platforms without
    	 * setLayerType throw NoSuchMethodError, which is ignored.
    	 */
    	standardQuizButton(Context context, ImageView button, int i) {
            super(context);
    		this.context = context;
    		this.button = button;
    		index = i;
    		cx = (int) (button.getLeft()+button.getWidth()/2.0);
    		cy = (int) (button.getTop()+button.getHeight()/2.0);
    		
            setScaleType(ImageView.ScaleType.FIT_XY);
    		
    		setOnTouchListener(this);
    		try {
                setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            } catch (java.lang.NoSuchMethodError e) {}
    	}
    	
    	public void setCenter() {
    		cx = Global.getPx(50);
    		cy = Global.getPx(50);
    	}
    	
    	@Override 
		protected void onDraw(Canvas canvas) {
			// Clips the drawing to a rectangle with 25-pixel rounded corners, so the translucent
			// highlight set by on is drawn rounded.
			Path clipPath = new Path();
			RectF rect = new RectF(0, 0, this.getWidth(), this.getHeight());
			clipPath.addRoundRect(rect, 25, 25, Path.Direction.CW);
			canvas.clipPath(clipPath);
			super.onDraw(canvas);
		}  // draw the bitmap on the canvas using the clip path
    	
    	public void off() {
			Global.getInstance().playClick();
			setImageDrawable(null);
    		invalidate();
			// 'a' plus the index gives letters a to d for answers 0 to 3, matching the badge
			// resources used in setQuizScreen.
			String imageName = "android_quiz_" + ((char) ('a'+index));
        	int imgID = Global.getResId(imageName, R.drawable.class);
        	
        	ScaleAnimation sa = new ScaleAnimation(1.2f, 1f, 1.2f, 1f, cx, cy);
			sa.setFillAfter(true);
			sa.setStartTime(0);
			sa.setStartOffset(0);
			sa.setDuration(100);
			button.startAnimation(sa);
			button.setImageResource(imgID);
    	}
    	
    	/**
    	 * Shows the highlight and the pressed badge image, and enlarges the badge to 1.2 times;
    	 * fillAfter keeps it enlarged until off scales it back.
    	 */
    	public void on() {
    		invalidate();
    		setImageResource(R.drawable.android_quiz_rect);
    		// Alpha runs from 0 to 255, so 40 leaves the highlight mostly transparent.
    		setAlpha(40);
    		String imageName = "android_quiz_" + ((char) ('a'+index)) + "_down";
        	int imgID = Global.getResId(imageName, R.drawable.class);
        	button.setImageResource(imgID);
        	
    		ScaleAnimation sa = new ScaleAnimation(1f, 1.2f, 1f, 1.2f, cx, cy);
			sa.setFillAfter(true);
			sa.setStartTime(0);
			sa.setStartOffset(0);
			sa.setDuration(100);
			button.startAnimation(sa);
    		invalidate();
    	}
    	
    	@Override
    	public boolean onTouch(View v, MotionEvent event) {
    		float x = event.getX(), y = event.getY();
    		int w = v.getWidth(), h = v.getHeight();
    	    
    		if (pressed) {
	    	    // x and y are in the view's own coordinates, so the bounds are 0 to w and 0 to h.
	    	    if ( x<0 || y<0 || x>w || y>h ) {
	    	    	if ( inside ) {
	    	    		off();
	    	    	}
	    	    	inside = false;
	    	    } else {
	    	    	if ( !inside ) {
	    	    		on();
	    	    	}
	    	    	inside = true;   
	    	    }
    		}
    	    
    		if ( event.getAction() == MotionEvent.ACTION_DOWN ) { if (!pressed) { inside=true; on(); pressed=true; } pressed=true; }
    		if ( event.getAction() == MotionEvent.ACTION_UP ) { if (pressed) { pressed=false; if ( inside ) { 
    			off(); 
    			QuizManager.getInstance().answer(index);
    		} } pressed=false; }
    	    	 
    	    return true;
    	}
    }
}
