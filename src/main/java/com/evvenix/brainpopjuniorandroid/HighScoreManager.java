/*
 * Keeps at most 100 name, topic and score records in a lazily created singleton and persists them
 * to shared preferences under indexed keys. The constructor loads the saved list, and both reset
 * and addScore write the whole list back through saveScores. addScore looks for a record with the
 * same player name and topic name, ignoring case. If it finds one, it raises that record's easy or
 * hard score when the new one is higher; otherwise it appends the record and drops the oldest
 * entry once the list passes 100. A record that is raised is moved to the end of the list with
 * today's date.
 */
package com.evvenix.brainpopjuniorandroid;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ImageView;

import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.Calendar;

public class HighScoreManager 
{
  private static HighScoreManager instance = null;
  
  public static class HighScore
  {
    /**
     * Marks a missing easy or hard score, and is also the fallback when a saved score key is
     * absent.
     */
    public static int NO_SCORE = -1;
    public String name;
    public String date;
    public int    easy_score;
    public int    hard_score;
    
    public Item   topic;
    
    HighScore( String n, Item t, int score_easy, int score_hard)
    {
      // The date holds only a short month and the day, for example "Mar 7", with no year.
      String[] monthNames = new String[] {"Jan","Feb","Mar","Apr","May","Jun","Jul","Aug","Sep","Oct","Nov","Dec"};
      Calendar c = Calendar.getInstance();
      String d = new String(monthNames[c.get(Calendar.MONTH)] + " " + c.get(Calendar.DAY_OF_MONTH));
      init(n, d, t, score_easy, score_hard);
    }
    
    HighScore( String n, String d, Item t, int score_easy, int score_hard)
    {
      init(n, d, t, score_easy, score_hard);
    }
    
    public void init( String n, String d, Item t, int score_easy, int score_hard)
    {
      name = new String(n);
      date = new String(d);
      easy_score = score_easy;
      hard_score = score_hard;
      // The topic is rebuilt as a new Item from the given one's fields, so the record does not
      // hold the caller's Item object.
      topic = new Item(t.name, t.iconUrl, t.dataUrl);
    }
  }
  
  public ArrayList<HighScore> highScores = new ArrayList<HighScore>();
  
  public static HighScoreManager getInstance()
  {
    if (instance == null)
      instance = new HighScoreManager();
    return instance;
  }
  
  public void reset()
  {
    highScores.clear();
    saveScores();
  }
  public void addScore( HighScore score )
  {
   
    // go through list and see if new score is higher than any of the scores already in here, 
    // if so, replace, take date as well
    
    for (int i = 0; i < highScores.size(); i++)
    {
      HighScore hs = highScores.get(i);
      if ( hs.name.equalsIgnoreCase(score.name) && hs.topic.name.equalsIgnoreCase(score.topic.name))
      {        
    	    
        // A new score of NO_SCORE never replaces anything; with an existing easy score of 3, a new
        // easy score of 4 replaces it and 3 does not.
        if (score.easy_score != HighScore.NO_SCORE && score.easy_score > hs.easy_score)
        {
          // The four-argument constructor stamps today's date on the replacement.
          HighScore replacement = new HighScore(hs.name, hs.topic, score.easy_score, hs.hard_score);
          highScores.remove(hs);
          highScores.add(replacement);
          // Pointing hs at the replacement lets the hard-score step keep the new easy score and
          // remove the replacement, not the record already gone.
          hs = replacement;
        }
        
        if (score.hard_score != HighScore.NO_SCORE && score.hard_score > hs.hard_score)
        {
          HighScore replacement = new HighScore(hs.name, hs.topic, hs.easy_score, score.hard_score);
          highScores.remove(hs);
          highScores.add(replacement);
        }
        
        // Saves and stops at the first match even when neither score changed.
        saveScores();
        return;
      }
    }

    // Requests the topic icon with file caching on, into a throwaway ImageView, so AQuery fetches
    // it before any row displays it.
    AQuery aq = new AQuery( EvveNixApp.getContext() );
    aq.id(new ImageView(EvveNixApp.getContext())).image(score.topic.iconUrl, true, false, 0, 0, null, AQuery.FADE_IN_NETWORK, 1);
    
    highScores.add(score);
    
    // One removal is enough because each call adds a single record; index 0 holds the oldest.
    if (highScores.size() > 100)
    {
      highScores.remove(0);
    }
    
    saveScores();    
  }

  
  public void saveScores()
  {    
    SharedPreferences prefs = EvveNixApp.getContext().getSharedPreferences(Global.EvveNixPreferences, Context.MODE_PRIVATE);
    SharedPreferences.Editor edit = prefs.edit();
    
    edit.putInt("highscore_count", highScores.size());
    
    String suffix = "";
    
    // All 100 slots are visited: slots in use are written, and the keys of the rest are removed,
    // which clears stale entries left by a longer list.
    for (int i = 0; i < 100; i++)
    {
      suffix = "_" + i;      
      if (i >= highScores.size())
      {
        edit.remove("highscore_name" + suffix);
        edit.remove("highscore_date" + suffix);        
        
        edit.remove("highscore_topic_name" + suffix);
        edit.remove("highscore_topic_icon" + suffix);
        edit.remove("highscore_topic_data" + suffix);
        
        edit.remove("highscore_topic_score" + suffix);
        edit.remove("highscore_topic_easy_score" + suffix);
        edit.remove("highscore_topic_hard_score" + suffix);
      }
      else
      {
        HighScore hs = highScores.get(i);
        edit.putString("highscore_name" + suffix, hs.name);
        edit.putString("highscore_date" + suffix, hs.date);
        
        edit.putString("highscore_topic_name" + suffix, hs.topic.name);
        edit.putString("highscore_topic_icon" + suffix, hs.topic.iconUrl);
        edit.putString("highscore_topic_data" + suffix, hs.topic.dataUrl);        
        edit.putInt("highscore_topic_easy_score" + suffix, hs.easy_score);
        edit.putInt("highscore_topic_hard_score" + suffix, hs.hard_score);
      }
    }
    
    // commit writes the preferences synchronously before returning.
    edit.commit();
  }
  
  public void loadScores()
  {
    SharedPreferences prefs = EvveNixApp.getContext().getSharedPreferences(Global.EvveNixPreferences, Context.MODE_PRIVATE);
    
    String   suffix = "";    
    String   name, topicName, topicIcon, topicData, date;
    int      easyScore, hardScore;
    
    highScores.clear();
    
    // The saved count decides how many slots are read. Missing names, dates and topic names fall
    // back to "???", icon and data URLs to null, and scores to NO_SCORE.
    int numScores = prefs.getInt("highscore_count", 0);
    
    for (int i = 0; i < numScores; i++)
    {
      suffix = "_" + i;
      
      name = prefs.getString("highscore_name" + suffix, "???");      
      date = prefs.getString("highscore_date" + suffix, "???");
      
      topicName  = prefs.getString("highscore_topic_name" + suffix, "???");
      topicIcon  = prefs.getString("highscore_topic_icon" + suffix, null);
      topicData  = prefs.getString("highscore_topic_data" + suffix, null); 
      
      easyScore   = prefs.getInt("highscore_topic_easy_score" + suffix, HighScore.NO_SCORE);
      hardScore   = prefs.getInt("highscore_topic_hard_score" + suffix, HighScore.NO_SCORE);
      
      Item           t = new Item(topicName, topicIcon, topicData);
      // The five-argument constructor keeps the saved date instead of stamping today's.
      HighScore hs = new HighScore(name, date, t, easyScore, hardScore);
      
      highScores.add(hs);
    }    
  }  
  
  /**
   * The first getInstance call reads saved scores, so EvveNixApp.getContext() must already be
   * usable.
   */
  HighScoreManager()
  {
    loadScores();
  } 
}
