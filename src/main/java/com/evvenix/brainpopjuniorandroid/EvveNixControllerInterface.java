/*
 * Contract for a controller that can be shown, hidden or made fullscreen.
 */
package com.evvenix.brainpopjuniorandroid;

public interface EvveNixControllerInterface {
    void show();
    void hide();
    void fullscreen();
}
