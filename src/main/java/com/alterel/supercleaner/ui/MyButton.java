/*
 * Button that adds nothing to AppCompatButton. Its two constructors pass straight through, for
 * creation in code and from layouts.
 */
package com.alterel.supercleaner.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/** The app's button. */
public class MyButton extends AppCompatButton {
    public MyButton(Context context) {
        super(context);
    }

    public MyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
