/*
 * Wraps one AQuery bitmap download, with a state field and a completion callback. The constructors
 * that take a Context create a hidden ImageView and the BitmapAjaxCallback. load sets the state to
 * LOADING and starts the request. The callback then records SUCCESS or FAILURE and keeps the
 * bitmap, scaled when both target sizes are positive. If a context has been assigned, it registers
 * the bitmap with the app's bitmap manager, and it then notifies the handler. assign ties the
 * preloader to a context through a weak reference, and release(Context) frees the bitmap only for
 * that context or for null.
 */
package com.evvenix.brainpopjuniorandroid;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;

import java.lang.ref.WeakReference;

public class ImagePreloader 
{
  /**
   * Held weakly, so it does not stop the context from being garbage-collected; getContext can then
   * return null.
   */
  private WeakReference<Context> _context = null; 
  public boolean                 assigned = false;
  public BitmapAjaxCallback      callback = null; 
  public ImageView               iv       = null;  
  public String                  url      = null;
  public Bitmap                  bitmap   = null;
  public int                     state    = IDLE;
  public int                     targetWidth;
  public int                     targetHeight;
  
  protected ImagePreloadingHandler _handler = null;   
  public int                 id = -1;

  
  /**
   * Values for state: IDLE after construction, LOADING after load, then SUCCESS or FAILURE from
   * the callback.
   */
  public static final int    SUCCESS  = 0;
  public static final int    LOADING  = 1;
  public static final int    FAILURE  = 2;
  public static final int    IDLE     = 3;
  public static final int    CANCELLED= 4;
  
  public static final String PRELOADING = "Preloading";
 
  public ImagePreloader( Context context, String url_in, ImagePreloadingHandler handler, int w, int h)
  { 
    _handler = handler;
    url     = url_in;
    state   = IDLE;    
    iv      = new ImageView(context);
    setCallback();
    assigned = false;
    targetHeight = h;
    targetWidth = w;    
  }
  
  public ImagePreloader( Context context, String url_in, ImagePreloadingHandler handler)
  { 
    _handler = handler;
    url     = url_in;
    state   = IDLE;    
    iv      = new ImageView(context);
    setCallback();
    assigned = false;
    targetHeight = 0;
    targetWidth = 0;
  }
  /**
   * This constructor leaves iv, callback and the handler null.
   */
  public ImagePreloader( String url_in, ImagePreloadingHandler handler)
  { 
    url     = url_in;
    state   = IDLE;    
    assigned = false; 
  }
  
  public Context getContext()
  {
    if ( _context == null )
      return null;
    return _context.get();
  }
  
  public void assign(Context context)
  {
    _context = new WeakReference<Context>(context); 
    assigned = true;
  }
  

  /**
   * A null argument releases unconditionally. Otherwise the release happens only when the argument
   * equals the assigned context, and false is returned if none was assigned or it differs.
   */
  public boolean release( Context context)
  {
    if (context == null)
    {
      Logger.write("BwainPOPBitmapManager", "trying release for context " + context + "... context = null so do it (for " + getContext() + ")");
      release();
      return true;
    }
    
    if (_context == null)
    {
      Logger.write("BwainPOPBitmapManager", "trying release for context " + context + "... _context = null so DONT do it (for)");
      return false;
    }
    else if (!context.equals(_context.get()))
    {
      Logger.write("BwainPOPBitmapManager", "trying release for context " + context + "... context != _context so DONT do it (for " + _context.get() + ")");
      return false;
    }  
    else
    {
      Logger.write("BwainPOPBitmapManager", "trying release for context " + context + "... context = _context so do it (for " + _context.get() + ")");
      release();
      return true;
    }        
  }

  public void release()
  {
    url      = null;
    iv       = null;
    if (bitmap != null)
      bitmap.recycle();
    bitmap   = null;
    callback = null;
    _context = null; // WEAK!
    _handler = null;
  }
  
  public void setCallback()
  {    
    Logger.write("BwainPOPBitmapManager", "Setting callback for " + this);
    callback = new BitmapAjaxCallback()
    {
      @Override
      public void callback( String url, ImageView ivIN, Bitmap bmp, AjaxStatus status )
      {
        Bitmap bitmap = null;
        Logger.write("BwainPOPBitmapManager", "AQuery: callback for " + url + " with status " + status.getCode() + " bitmap = " + bmp + " iv = " + ivIN);
        
        // Only HTTP status 200 counts as success; any other code sets FAILURE.
        if (status.getCode() == 200)
        {
          state = SUCCESS;          
          
          if (targetWidth > 0 && targetHeight > 0)
          {
            // The target dimensions are passed through Global.getPx before scaling.
            bitmap = Bitmap.createScaledBitmap(bmp, Global.getPx(targetWidth), Global.getPx(targetHeight), true);            
            
            if (_context != null)
              EvveNixApp.getBitmapManager().addBitmap(_context.get(),  bitmap);
            
            // The local bitmap shadows the field, so the outer-class qualifier is needed to store
            // it.
            ImagePreloader.this.bitmap = bitmap;
            // A bitmap already of the target size comes back as the same object and is kept.
            if (bmp != null && bmp != bitmap)
            {
              bmp.recycle();              
            }
          }  
          else
          {
            if (_context != null)
              EvveNixApp.getBitmapManager().addBitmap(_context.get(),  bmp);
            ImagePreloader.this.bitmap = bmp;
          }                    
        }
        else 
        {
          if (bmp != null)
            bmp.recycle();
          state = FAILURE;
        }
        
        // The handler is called on success and on failure alike, so it should check state.
        if (_handler != null)
          _handler.handlePreloadingResult();
      }
    };    
  }
  
  public void load( AQuery aq )
  {
    // The state is set before the request starts.
    state = LOADING;    
    
    Logger.write("BwainPOPBitmapManager", "Starting load for " + url + " in imageview " + iv);
    aq.id(iv).image(url, false, false, 0, 0, callback);          
  }
}
