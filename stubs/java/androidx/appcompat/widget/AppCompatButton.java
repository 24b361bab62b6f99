/*
 * Stand-in for the AppCompat library's AppCompatButton, which no registry here serves: a plain
 * Button with the constructor that RoundedButton calls.
 */
package androidx.appcompat.widget;

import android.content.Context;
import android.widget.Button;

public class AppCompatButton extends Button {

	public AppCompatButton(Context context) {
		super(context);
	}
}
