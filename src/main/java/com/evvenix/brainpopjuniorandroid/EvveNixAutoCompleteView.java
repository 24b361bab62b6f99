/*
 * Builds the search box of the topic search screen from a background image, a transparent EditText
 * with a clear button, a suggestion list below it and a Go button, all placed through UIEngine. As
 * the text changes, it collects indices of matching search terms and passes them to the
 * AutoCompleteAdapter. The Go button or a key-down editor action clears those suggestions and
 * hands the typed text to the activity's doSearch.
 */
package com.evvenix.brainpopjuniorandroid;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class EvveNixAutoCompleteView implements TextWatcher {

	private SearchTopicsActivity mActivity;
	public BListView mListView;
	public EditText mEditText;
	public AutoCompleteAdapter mAdapter;
	public CGRect mRect;
	
	public EvveNixAutoCompleteView(SearchTopicsActivity activity, CGRect rect, CGRect goButtonRect, int autoCompleteLines){
		
		mActivity = activity;
		mRect = rect;

		
		ImageView iv = EvveNixApp.UI().addImageView(rect, "android_search_entry", false);
		// Integer alpha on a 0-255 scale, so the background is about two thirds opaque.
		iv.setAlpha(170);

		EditText editText = new EditText(mActivity);
		editText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		editText.setTextColor(mActivity.getResources().getColor(R.color.quiztext)); 
		editText.setTypeface(Global.proxima_nova_bold, Typeface.NORMAL);
		editText.setImeOptions(EditorInfo.IME_ACTION_GO);
		// setInputType replaces the earlier value, so this combination is the one that stays: no
		// suggestions, visible-password variation.
		editText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		editText.setClickable(true);
		editText.setFocusable(true);
		editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Global.getPx(25));
		editText.setPadding(Global.getPx(7), 0, Global.getPx(7), 0);
	
		 // A 25-square clear button placed 7 units from the right edge and centred vertically: for
		 // h = 45 it sits at y+10.
		 CGRect closeRect = new CGRect(rect.x + rect.w - 32, rect.y + (rect.h - 25)/2, 25, 25);
		 ImageView ivClose = EvveNixApp.UI().addImageView(closeRect, "android_edittext_delete", false);
		 UIEngine.SingleImageButton closeButton = EvveNixApp.UI().addSingleImageButton(closeRect, ivClose, new ActionHandler()
			{
				@Override
				public void doAction(View v)
				{
					mEditText.setText("");
				}
			});
		
		 // View.setAlpha(float) needs API 11, hence the version check.
		 if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) closeButton.setAlpha(.5f);

		editText.setBackgroundColor(Color.TRANSPARENT);
		editText.addTextChangedListener(this);
		
		mEditText = editText;
		
		// Narrowed by 25, the clear button's width.
		CGRect realRect = new CGRect(rect.x, rect.y, rect.w - 25, rect.h);
		
		EvveNixApp.UI().setRealPosition(editText, realRect);
		EvveNixApp.UI().addCustomView(editText);
		
		InputMethodManager mgr = (InputMethodManager) EvveNixApp.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
		
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener ()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, android.view.KeyEvent event)
			{
			    // Only key events whose action is ACTION_DOWN start a search, and a call with a
			    // null event does nothing. Returning false leaves the default editor handling in
			    // place.
			    if(event!=null&& (event.getAction() == android.view.KeyEvent.ACTION_DOWN)){
			    	Global.getInstance().playClick();
			    	mAdapter.setData(null, 0);
			    	doSearch();
			    }
			    return false;
			}
		});
		
		mListView = new BListView(activity);
		// The suggestion list sits right under the field and is autoCompleteLines field-heights
		// tall: 4 lines of height 40 give 160.
		realRect = new CGRect(mRect.x, mRect.y + mRect.h, mRect.w, (mRect.h)*autoCompleteLines);
		
		EvveNixApp.UI().setRealPosition(mListView, realRect);
		
		EvveNixApp.UI().addCustomView(mListView);
		
		mAdapter = new AutoCompleteAdapter(activity, mRect.w, mRect.h);
		mListView.setAdapter(mAdapter);

		 Button goButton = EvveNixApp.UI().addButton(goButtonRect, "android_go", false, 0, new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0) {
					Global.getInstance().playClick();
    			 	mActivity.hideKeyboard();
			    	mAdapter.setData(null, 0);
			    	doSearch();
				}
			});
			
		 EvveNixApp.UI().setRealPosition(goButton, goButtonRect);
		
	}
	
	public void doSearch()
	{
		mActivity.doSearch(mEditText.getText().toString());
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		Logger.write("BwainPOP", "changed text" + s);
		// Emptying the field clears the suggestions instead of matching every term.
		if(s.length() == 0) 
		{
			mAdapter.setData(null, 0);
			return;
		}
		
		// Holds at most 20 matches; the loop stops at 20, so the array never overflows.
		int[] matchIds = new int[20];
		String textTyped = s.toString().toLowerCase();//the search term

		List<String> lookupTerms = ContentManager.getInstance().content.searchTerms;
		
		int numMatchingItems = 0;

		for(int i=0; i<lookupTerms.size(); i++)
		{
			String term = lookupTerms.get(i).toLowerCase();// a term from the search list
			// Case-insensitive substring test: typing "ca" against Cats, Bridges, Cars gives
			// matchIds {0, 2} and a count of 2, as indices into searchTerms.
			if(term.contains(textTyped)) 
			{
				matchIds[numMatchingItems] = i;
				numMatchingItems++;
			}
			if(numMatchingItems == 20) break;
		}
		
		mAdapter.setData(matchIds, numMatchingItems);
		mListView.invalidate();
		
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
	
	public void setText(String text)
	{
		mEditText.setText(text);
	}
	
	public String getText()
	{
		return mEditText.getText().toString();
	}
	
	public void hideKeyboard()
	{
		InputMethodManager mgr = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
	    // Also sets the window's soft input mode to hidden, so the keyboard is hidden when the
	    // window next takes focus.
	    mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}
	
}
