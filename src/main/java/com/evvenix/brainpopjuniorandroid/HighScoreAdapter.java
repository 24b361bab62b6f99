/*
 * Supplies a list view with high-score rows and pads the table to at least eight rows. Rows list
 * the last-added score first: row position p maps to highScores index size - p - 1, both in
 * getView and in the shared click handler. A new row is built from an ItemCellLayout with an icon,
 * a progress bar, four text fields and a full-width play button. A recycled row is only
 * relabelled, and its child views are found again by fixed numeric ids. Rows beyond the real
 * scores get a plain alternating colour, with empty text and the button hidden.
 */
package com.evvenix.brainpopjuniorandroid;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;

public class HighScoreAdapter extends BaseAdapter 
{
  private final Context mContext;
  
  public HighScoreAdapter(Context c) 
  {
    mContext = c;         
  }

  public void clearAQuery()
  {
    
  }
  
  public ActionHandler handler = new ActionHandler()
  {
    @Override 
    public void doAction( View sender )
    {
      // The button sits three levels below the row: button, then rl2, then the ItemCellLayout,
      // then mainView, whose id getView sets to the row position.
      int index = ((View)sender.getParent().getParent().getParent()).getId();      
      int size = HighScoreManager.getInstance().highScores.size();
      
      // Padding rows past the real scores have no record behind them.
      if ( index >= size )
        return;
          
      // Reverses the order to match getView, so with 5 scores row 0 opens element 4, the one added
      // last.
      HighScoreManager.HighScore hs = HighScoreManager.getInstance().highScores.get( (size - index) - 1);
      ContextDataItem contextData = new ContextDataItem("features", hs.topic, false, false);      
      ScreenManager.getInstance().gotoScreen(mContext,  contextData);            
    }                
  };
  
  
  public int getCount() 
  {
    int scoresSize = HighScoreManager.getInstance().highScores.size();
    // With 3 scores this returns 8, giving 5 empty padding rows; with 12 scores it returns 12.
    return scoresSize < 8 ? 8 : scoresSize;
  }

  public Object getItem(int position) {return null;}
  public long getItemId(int position) {return 0;}

  public View getView(int position, View convertView, ViewGroup parent) 
  { 
    boolean loadingCell   = false;
    LinearLayout mainView = null;
    
    if (convertView == null)
    {
      mainView = new LinearLayout(mContext);      
      mainView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Global.getPx(92)));
      
      ItemCellLayout icl = new ItemCellLayout(mContext, 592, ViewGroup.LayoutParams.MATCH_PARENT, 1);   
      icl.addIcon( mContext, 19, 11, 70, 70, 0,  2);
      icl.addText( mContext, 105, 0, 155, 90, "", 20, Global.proxima_nova_bold, Typeface.NORMAL, R.color.white, 1);
      icl.addText( mContext, 265, 0, 110, 90, "", 20, Global.proxima_nova_bold, Typeface.NORMAL, R.color.white, 3);
      icl.addText( mContext, 390, 0, 60,  90, "", 20, Global.proxima_nova_bold, Typeface.NORMAL, R.color.white, 6);
      icl.addText( mContext, 495, 0, 60,  90, "", 20, Global.proxima_nova_bold, Typeface.NORMAL, R.color.white, 7);
      
      CGRect   playButtonRect = new CGRect(0,0,592,92);            
      UIEngine.PlayMovieButton playButton = new UIEngine.PlayMovieButton(mContext, playButtonRect, null, handler);
      playButton.delay = true;
      
      RelativeLayout rl2 = (RelativeLayout)icl.getChildAt(0);
      // The fixed id 8 lets the lookup below find the button again in recycled rows.
      playButton.setId(8);
      rl2.addView(playButton);
      mainView.addView(icl);
    }
    else
    {
      mainView = (LinearLayout)convertView;
      // Marks a reused row so that its old icon is cleared before new data is shown.
      loadingCell = true;
    }
    
    mainView.setId(position);
    ItemCellLayout icl = (ItemCellLayout)mainView.getChildAt(0);
    
    // Views are found by the fixed numeric ids the cell was built with, so these ids must stay in
    // step with the construction branch above.
    TextView nameTextView        = (TextView)mainView.getChildAt(0).findViewById(3);
    TextView topicTextView       = (TextView)mainView.getChildAt(0).findViewById(1);
    TextView easyScoreTextView   = (TextView)mainView.getChildAt(0).findViewById(6);
    TextView hardScoreTextView   = (TextView)mainView.getChildAt(0).findViewById(7);
    ImageView topicIcon          = (ImageView)mainView.getChildAt(0).findViewById(0);
    ProgressBar pb               = (ProgressBar)mainView.getChildAt(0).findViewById(2);
    

    UIEngine.PlayMovieButton playButton   = (UIEngine.PlayMovieButton) mainView.getChildAt(0).findViewById( 8  );
    
    if( loadingCell )
    {
      topicIcon.setImageBitmap(null);      
      pb.setVisibility(View.VISIBLE);
    }
    
    // The progress bar starts hidden; the AQuery call below is given it to show while a download
    // runs.
    pb.setVisibility(View.INVISIBLE);
    
    nameTextView.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
    easyScoreTextView.setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);
    hardScoreTextView.setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);
    
    int realSize = HighScoreManager.getInstance().highScores.size();
    boolean invisible = position >= realSize;    
    
    // Strip drawables alternate by row parity. Padding rows first clear any drawable a recycled
    // row may carry, then get a solid colour.
    switch (position % 2)
    {
      case 0:
        if (invisible)
        {
          icl.setBackgroundResource(0);
          icl.setBackgroundColor(mContext.getResources().getColor(R.color.highscore_table_dark));
        }
        else
          icl.setBackgroundResource(R.drawable.android_scores_strip1);
        break;
      case 1:
        if (invisible)
        {
          icl.setBackgroundResource(0);
          icl.setBackgroundColor(mContext.getResources().getColor(R.color.highscore_table_light));
        }
        else
          icl.setBackgroundResource(R.drawable.android_scores_strip2);
        break;
    }
    
    String          url    = "";    
    AQuery          aq     = new AQuery(mainView);
    
    if (position < realSize)
    {
      HighScoreManager.HighScore hs = HighScoreManager.getInstance().highScores.get( (realSize - position)  - 1 );    
      // The position query makes the URL different for each row, so the same topic icon in two
      // rows is requested under separate URLs.
      url = hs.topic.iconUrl + "?" + position;      
      
      aq.id(topicIcon).progress(pb).image(url, false, false, 0, 0, null, AQuery.FADE_IN_NETWORK, 1);      
      
      nameTextView.setText(hs.name);
      topicTextView.setText(hs.topic.name);      
      // A NO_SCORE value shows as blank; any other value shows as, for example, "3/5".
      easyScoreTextView.setText(hs.easy_score == HighScoreManager.HighScore.NO_SCORE ? "" : "" + hs.easy_score + "/5");
      hardScoreTextView.setText(hs.hard_score == HighScoreManager.HighScore.NO_SCORE ? "" : "" + hs.hard_score + "/5");
      
      playButton.setVisibility(View.VISIBLE);
    }
    else
    { 
      // GONE on padding rows leaves nothing tappable in the empty part of the table.
      playButton.setVisibility(View.GONE);
      topicTextView.setText("");
      nameTextView.setText("");
      easyScoreTextView.setText("");
      hardScoreTextView.setText("");
      
      topicIcon.setImageDrawable(null);
      pb.setVisibility(View.GONE);        
    }
    return mainView;
  }
}
