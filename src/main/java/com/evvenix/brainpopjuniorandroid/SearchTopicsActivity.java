/*
 * Runs the search screen: nav buttons, a result list filled by SearchAdapter, banner images and an
 * autocomplete box, all restored from the current history entry. doSearch checks for command words
 * first. Any other non-empty text registers this activity as ContentManager's search callback,
 * shows the loading screen and starts the load. success and failure end in processSearchResponse,
 * which sets scrolling and shows or hides the Moby image. saveScreenState writes the text, keyword
 * and scroll back to the history entry.
 */
package com.evvenix.brainpopjuniorandroid;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.StateSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class SearchTopicsActivity extends EvveNixActivity implements TextWatcher, LoadCallback
{
	public ImageView moby;
	public BListView listView;
	public SearchAdapter adapter;
	public boolean searching = false;
	
	public EvveNixAutoCompleteView autoComplete;	
	/**
	 * '\0' means no letter has been chosen yet; loadAdapterWithLetter skips work when the same
	 * letter comes again.
	 */
	public char currentLetter = '\0';
	
	/**
	 * The Moby rectangle is the same as the list's, so while Moby is visible it covers the result
	 * rows.
	 */
	public CGRect VIEWRECT_SEARCH_HEADER = new CGRect(4, 172, 592, 94);
	public CGRect VIEWRECT_SEARCH_SEARCHBOX = new CGRect(4, 270, 592, 68);
	public CGRect VIEWRECT_SEARCH_GO = new CGRect(480, 285, 86, 39);
	public CGRect VIEWRECT_SEARCH_AUTO = new CGRect(32, 285, 416, 39);
	public CGRect VIEWRECT_SEARCH_MOBY = new CGRect(4, 342, 592, 640);
	
	/**
	 * Holds the keyword of the last completed search, kept apart from the box text, which may be
	 * edited afterwards. An empty value means nothing has been searched yet.
	 */
	public String lastKeyword;
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		addEvveNixButton(VIEWRECT_COMMON_BUTTON1, "back");
		addEvveNixButton(VIEWRECT_COMMON_BUTTON2, "featured_movie");
		addEvveNixButton(VIEWRECT_COMMON_BUTTON3, "more_evvenix");
		
	
		listView = new BListView(this);
		listView.setBackgroundColor(getResources().getColor(R.color.border));
		listView.setCacheColorHint(0);
		listView.setVerticalFadingEdgeEnabled(false);
		listView.setDivider(null);
		listView.setItemsCanFocus(false);
		
		EvveNixApp.UI().setGridRealPosition(listView, VIEWRECT_SEARCH_MOBY);
		
		EvveNixApp.UI().addCustomView(listView);
		
		EvveNixApp.UI().addImageView(VIEWRECT_SEARCH_SEARCHBOX, "android_search_yellowbar", false);
		
		EvveNixApp.UI().addImageView(VIEWRECT_SEARCH_HEADER, "android_search_banner", false);
		
		// Added after the list, so it draws over the rows while visible.
		moby = EvveNixApp.UI().addImageView(VIEWRECT_SEARCH_MOBY, "android_search_moby", false);

		// The current history item must be a search context, or this cast fails.
		ContextDataSearch cd = (ContextDataSearch) HistoryManager.getInstance().getCurrentItem();
		
		autoComplete = new EvveNixAutoCompleteView(this, VIEWRECT_SEARCH_AUTO, VIEWRECT_SEARCH_GO, 5);
		autoComplete.setText(cd.searchField);
		lastKeyword = cd.searchKeyword;

		adapter = new SearchAdapter(this);
		listView.setAdapter(adapter);

		// Applies scroll and Moby state to the items already held in ContentManager, before any
		// new search.
		processSearchResponse();
		autoComplete.mAdapter.setData(null, 0);
		
		LinearLayout fakeFocus = new LinearLayout(this);
		EvveNixApp.UI().addCustomView(fakeFocus);
		fakeFocus.requestFocus();

	}
	
	@Override
	public void onStop() {
		super.onStop();
		SearchAdapter adapter2 = (SearchAdapter) listView.getAdapter();
		// AQuery is dropped only when the activity is finishing. A screen that is merely stopped
		// keeps loading icons when it returns.
		if (this.isFinishing()) adapter2.clearAQuery();
	}
	
	
	public void processSearchResponse()
	{
		int size = ContentManager.getInstance().content.items.size(); 
		// Fewer than ten items turns off both the scroll bar and the list's own canScroll flag;
		// ten or more turns both on.
		if (size < 10) 
		{
			listView.setVerticalScrollBarEnabled(false);
			listView.canScroll = false;
		}
		else
		{
			listView.setVerticalScrollBarEnabled(true);
			listView.canScroll = true;
		}
		
		// Moby stays visible unless a search has produced results
		boolean showMoby = true;

		// There are three outcomes. With no keyword yet, Moby stays. A keyword with no items shows
		// an error that names it, and Moby stays. Any results hide Moby so the list shows.
		if (!Global.isEmpty(lastKeyword))
		{
			if (ContentManager.getInstance().content.items.size() == 0)
			{
				error(Global.getStr("search_results_title"), String.format(Global.getStr("search_results_no_results"), lastKeyword));
			}
			else
			{
				showMoby = false;
			}
		}
		
		if (showMoby)
		{
			moby.setVisibility(View.VISIBLE);
		}
		else
		{
			moby.setVisibility(View.GONE);
		}
		autoComplete.hideKeyboard();
		
	}
	
	public void hideKeyboard()
	{
		autoComplete.hideKeyboard();
	}
	
	public void doSearch(String keyword)
	{
        // Command words are matched ignoring case, and most end the method. These two are accepted
        // and do nothing.
        if(keyword.equalsIgnoreCase("STARTPD#"))	{   return; }
        if (keyword.equalsIgnoreCase("STOPPD#"))	{	return;	}
		
		if (keyword.equalsIgnoreCase("DMP"))
		{
			String dmp = "API level: " + android.os.Build.VERSION.SDK_INT;
			Toast.makeText(this, dmp, 3000).show();
			return;
		}
		
		// Adds one high score with random values from 0 to 9 for each related movie of the
		// featured topic. There is no return, so the word then goes on to a normal search.
		if (keyword.equalsIgnoreCase("howsilly"))
		{
			Content.Topic t = ContentManager.getInstance().content.featuredTopic;
			for (int i=0; i<t.relatedMovies.size(); i++)
			{
				Item item = t.relatedMovies.get(i);
				
				Random rand = new Random();
				String name = "John";
				name = name + rand.nextInt(1000);
				
				HighScoreManager.HighScore h = new HighScoreManager.HighScore(name, item, rand.nextInt(10), rand.nextInt(10)); 
				HighScoreManager.getInstance().addScore(h);
			}
		}
			
		if (keyword.equalsIgnoreCase("CLR"))
		{
			Logger.clearLog();
			return;
		}
		
		if (keyword.equalsIgnoreCase("GDI"))
		{
			
			String device = "Device: " + android.os.Build.DEVICE + ", Model: " + android.os.Build.MODEL + ", Product: " + android.os.Build.PRODUCT;
			Toast.makeText(this, device, 10000).show();
			return;
		}
		
		if (keyword.equalsIgnoreCase("GIMMEMX"))
		{
			// Switching language marks the content index invalid and returns to the main menu.
			Global.switchLanguage(Global.LanguageMexican);
			ContentManager.getInstance().invalidIndex = true;
			ScreenManager.getInstance().gotoScreen(this, "main_menu");
			return;
		}
		
		if (keyword.equalsIgnoreCase("GIMMEUS"))
		{
			Global.switchLanguage(Global.LanguageEnglish);
			ContentManager.getInstance().invalidIndex = true;
			ScreenManager.getInstance().gotoScreen(this, "main_menu");
			return;
		}
		
		if (keyword.equalsIgnoreCase("MEM"))
		{
			toastMemory();
			return;
		}
		
		if (Global.isEmpty(keyword))
		{
			showErrorOnUi(Global.getStr("search_results_title"), Global.getStr("search_results_no_search_string_error_message"));
			return;
		}
		
		// The callback is registered before the load starts, so success or failure reaches this
		// activity.
		ContentManager.getInstance().searchCallback = this;
		searching = true;

		showLoadingScreen(true);
		
		ContentManager.getInstance().loadSearchResults(this, keyword);
	}
	

	
	/*
	 * Search results loaded
	 */
	public void success(String ID)
	{
		showLoadingScreen(false);
		searching = false;
		
		// Refreshes the list so getCount and getView read the new items. Then it records the box
		// text, as read at this moment, as the completed keyword.
		adapter.notifyDataSetChanged();
		lastKeyword = autoComplete.getText().toString();
		
		processSearchResponse();
		
		doTest();
	}
	
	public void failure(String ID)
	{
		showLoadingScreen(false);
		searching = false;
		
		// On failure the list is not refreshed and lastKeyword keeps its earlier value.
		processSearchResponse();
		
		doTest();
	}
	
	public void loadAdapterWithLetter(char c)
	{
		c = Character.toUpperCase(c);
		
		// Letters are uppercased first, so 'a' after 'A' counts as the same letter and returns
		// here.
		if (currentLetter == c) return;
		currentLetter = c;
		
		List<String> terms = ContentManager.getInstance().content.searchTerms;
		List<String> newList = new ArrayList<String>();
		
		Logger.write("BwainPOP","list size " + terms.size());
				
		boolean found = false;
		
		// Collect the contiguous run of terms starting with this letter
		for (int i=0; i<terms.size(); i++)
		{
			String str = terms.get(i);

			// Null or empty terms get '\0' because they have no first character to read.
			char c2 = (str == null) || str.equals("") ? '\0' : Character.toUpperCase(str.charAt(0));
			
			if (c == c2)
			{
				found = true;
				newList.add(str);
			}
			else
			{
				// The scan stops at the first non-matching term after a match, so only the first
				// run of the letter counts.
				if (found) return;
			}
		}
	}
		
	
	public class SubjectButton extends ImageButton
	{
		String _subject;
		
		public SubjectButton(Context context) 
		{
			super(context);
		}
		
		public SubjectButton(Context context, AttributeSet attrs, int defStyle) 
		{
			super(context, attrs, defStyle);
		}
		
		public SubjectButton(Context context, AttributeSet attrs) 
		{
			super(context, attrs);
		}
		
		
		public void setSubject(String subject)
		{
			_subject = subject;
			setupDesign();
		}
		
		public String getSubject()
		{
			return _subject;
		}
		
		public void setupDesign()
		{
			// A height of 0 with weight 77 sizes the button by its share of the parent's weight,
			// while it fills the width.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0, 77);
			setLayoutParams(lp);
			
			Resources res = getResources();
			// Drawable names combine the subject and Global.language, so each pair needs both a
			// pressed and a normal drawable.
			Drawable pressedD = res.getDrawable(Global.getResId("button_subject_" + _subject + "_pressed_" + Global.language, R.drawable.class));
			Drawable normalD = res.getDrawable(Global.getResId("button_subject_" + _subject + "_normal_" + Global.language, R.drawable.class));

			StateListDrawable states = new StateListDrawable();
			// Pressed goes first because a StateListDrawable uses the first entry that matches.
			// The wildcard matches every state, so it must come last.
			states.addState(new int[] {android.R.attr.state_pressed}, pressedD);
			states.addState(StateSet.WILD_CARD, normalD);
			setBackgroundDrawable(states);
			
			setSoundEffectsEnabled(false);
		}
	}
    
	public void afterTextChanged(Editable s) 
	{
		Logger.write("BwainPOP","changed text" + s);
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) 
	{
	}

	public void onTextChanged(CharSequence s, int start, int count, int after) 
	{
	}
	
	@Override
    public void pressedNavButton(String search)
    {
    	super.pressedNavButton(search);
    }
	
	@Override
	public void saveScreenState()
	{
		// Uses the same cast as onCreate. It saves the box text, the last keyword and the list
		// scroll that onCreate reads back.
		ContextDataSearch cd = (ContextDataSearch) HistoryManager.getInstance().getCurrentItem();
		cd.setSearchData(autoComplete.getText().toString(), lastKeyword);
		cd.setUIData(listView.getScrollY(), 0, true);
	}
	
}
