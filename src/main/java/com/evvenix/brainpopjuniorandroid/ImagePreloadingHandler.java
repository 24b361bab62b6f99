/*
 * Callback for ImagePreloader when a download finishes, whether it succeeded or failed.
 */
package com.evvenix.brainpopjuniorandroid;

public interface ImagePreloadingHandler 
{ 
  void handlePreloadingResult( );
}
