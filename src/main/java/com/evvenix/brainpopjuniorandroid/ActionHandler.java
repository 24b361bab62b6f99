/*
 * A callback type whose doAction does nothing unless a subclass overrides it.
 */
package com.evvenix.brainpopjuniorandroid;

import android.view.View;

public class ActionHandler {
  void doAction(View view) {
  }
}
