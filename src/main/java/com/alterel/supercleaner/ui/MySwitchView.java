/*
 * Wraps SwitchCompat's change listener in a one-method interface that also hands back this view.
 */
package com.alterel.supercleaner.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

/** An on/off switch that tells its listener the new state when the user flips it. */
public class MySwitchView extends SwitchCompat {
    private OnSwitchCheckedListener listener;

    public MySwitchView(Context context) {
        this(context, null);
    }

    public MySwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This bridge fills the inherited listener slot. Passing a CompoundButton listener to the
        // inherited setter would replace it and silence listener.
        super.setOnCheckedChangeListener((android.widget.CompoundButton button, boolean isChecked) -> {
            if (listener != null) {
                listener.onCheckedChanged(this, isChecked);
            }
        });
    }

    public void setOnCheckedChangeListener(OnSwitchCheckedListener listener) {
        this.listener = listener;
    }

    public interface OnSwitchCheckedListener {
        void onCheckedChanged(MySwitchView view, boolean isOn);
    }
}
