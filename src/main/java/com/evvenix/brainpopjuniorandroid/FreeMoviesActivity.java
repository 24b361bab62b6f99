/*
 * Builds a screen with three navigation buttons, a banner image and a scrolling column of six
 * free-movie tiles. Each tile shows a downloaded preview bitmap, a subject tab image and a play
 * button. A tap on a play button passes that button's view id to gotoFreeMovie. The id is also the
 * tile's index in the content's free movie list, and gotoFreeMovie wraps that entry as an Item and
 * asks the screen manager to open the movie-playing screen.
 */
package com.evvenix.brainpopjuniorandroid;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

public class FreeMoviesActivity extends EvveNixActivity  
{
  public CGRect	VIEWRECT_FREEMOVIES_HEADER  = new CGRect(4,	  172, 592, 94);  
  public CGRect	VIEWRECT_FREEMOVIES_MOVIES  = new CGRect(4,	  270, 592, 712);  
  
  
  @Override 
  public void onCreate(Bundle savedInstanceState) 
  {
    super.onCreate(savedInstanceState);
    
    addEvveNixButton(VIEWRECT_COMMON_BUTTON1, "back");
    addEvveNixButton(VIEWRECT_COMMON_BUTTON2, "featured_movie");
    addEvveNixButton(VIEWRECT_COMMON_BUTTON3, "search");

    EvveNixApp.UI().addImageView(VIEWRECT_FREEMOVIES_HEADER, "android_free_movies_banner", false);
    
    ScrollView sv = new ScrollView(this);   

    // Height 2402 fits the six tiles exactly: the last tile starts at 5 * 402 = 2010 and is 392
    // tall, ending at 2402.
    RelativeLayout rl = EvveNixApp.UI().getRelativeLayout(this, 592, 2402, 0);     
    rl.setBackgroundColor(getResources().getColor(R.color.movieseparator));
    sv.setBackgroundColor(getResources().getColor(R.color.movieseparator));

    EvveNixApp.UI().setRealPosition(rl, new CGRect( 0, 0, 592, 2402));
    EvveNixApp.UI().setGridRealPosition(sv, VIEWRECT_FREEMOVIES_MOVIES);

    EvveNixApp.UI().addCustomView(sv);
    // A ScrollView takes a single direct child, so every tile goes into this one relative layout.
    sv.addView(rl);
    sv.setFadingEdgeLength(0);
        
    ActionHandler handler = new ActionHandler()
    {
      @Override 
      public void doAction( View sender )
      {
        gotoFreeMovie(sender.getId());
        return;
      }
    };
    
    // create free movie buttons  
    int offset = 0;
    CGRect playButtonRect = new CGRect(457,18,66,66);
    
    // Reads freeMovies.get(i) for i from 0 to 5, so the content must hold at least six free movies
    // or this throws.
    for (int i =0; i < 6; i++) 
    {
      String subjectImageName = Global.getSubjectImageName( i);
      ImageView iv = new ImageView(this);      
      iv.setImageResource(Global.getResId("android_" + subjectImageName + "_tab",  R.drawable.class));
      
      // Tiles are 392 tall with a 10 gap, so each top is 402 * i; for i = 2 the offset is 804.
      offset = (392 * i) + (10 * i);
      EvveNixApp.UI().setRealPosition(iv, new CGRect(0, offset, 195, 133));
           
      CGRect movieRect = new CGRect( 0, offset, 592, 392);
      UIEngine.PlayMovieButton movie = new UIEngine.PlayMovieButton(this, movieRect, playButtonRect, handler);
      movie.delay = true;
      EvveNixApp.UI().setRealPosition(movie, movieRect);           
      // The id is the list index that the shared handler hands to gotoFreeMovie.
      movie.setId(i);
     
      Bitmap bitmap = ContentManager.getInstance().getBitmapForUrl( ContentManager.getInstance().content.freeMovies.get(i).moviePreviewIconUrl, this);
      
      ImageView iv2 = new ImageView(this);      
      iv2.setImageBitmap(bitmap);
      EvveNixApp.UI().setRealPosition(iv2, movieRect);
      
      // Children are added in this order so that later ones draw on top: the preview, then the
      // play button, then the tab image.
      rl.addView(iv2);
      rl.addView(movie);
      rl.addView(iv);
    }
    
  }
  
  public void  gotoFreeMovie( int index )
  {
    // The index comes from the tapped view's id, which was set to the loop counter when the tiles
    // were built.
    Content.Topic movie = ContentManager.getInstance().content.freeMovies.get(index);
    
    String screenName = "play_the_movie";
    Item topic = new Item(movie.title, movie.iconUrl, movie.dataUrl);
    ContextDataMovie cdi = new ContextDataMovie(screenName, topic, false, false);
    
    ScreenManager.getInstance().gotoScreen( this,  cdi);
  }
}
