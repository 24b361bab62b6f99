/*
 * Adds a playback time and a finished flag to an item record, plus whether the movie was reached
 * from the free movies list. Both constructors start at time 0, not finished, and not from free
 * movies.
 */
package com.evvenix.brainpopjuniorandroid;

public class ContextDataMovie extends ContextDataItem
{
	ContextDataMovie(String screen,Item item,boolean featured,boolean usesPath)
	{
		super(screen,item,featured,usesPath);
		
		this.isFinished = false;
		this.movieTime = 0;
		
		cameFromFreeMovies = false;
	}
	
	ContextDataMovie(ContextDataItem context)
	{
		super(context);
		
		this.isFinished = false;
		this.movieTime = 0;
		
		cameFromFreeMovies = false;
	}
	
	///////////////////////////////////////////////////////////////////
	
	public void setMovieData(int time,boolean finished,boolean freeMovies)
	{
		// make sure param gets set
		this.cameFromFreeMovies = freeMovies;
		
		this.movieTime = time;
		this.isFinished = finished;
	}
	
	///////////////////////////////////////////////////////////////////
	
	public void setMovieData(int time,boolean finished)
	{
		setMovieData(time,finished,this.cameFromFreeMovies);
	}
	
	///////////////////////////////////////////////////////////////////
	
	public boolean isFinished;
	public int     movieTime;
	
	public boolean cameFromFreeMovies;
}
