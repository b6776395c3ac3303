package com.alterel.supercleaner.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;

import com.alterel.supercleaner.util.DeviceUtils;

import smarttool.alterel.batterysaver.phonebooster.phoneoptimizer.R;

/** Shows an estimate of hours and minutes, e.g. "10 h 05 min". */
public class MyTimeView extends MyTextView {
    public MyTimeView(Context context) {
        super(context);
    }

    public MyTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** time = {hours, minutes}; animate fades the new value in. */
    public void setTime(int[] time, boolean animate) {
        setText(String.format(DeviceUtils.getLocale(getContext()), getResources().getString(R.string.battery_time_value),
                time[0], time[1]));
        if (animate) {
            startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.my_anim_fade_in));
        }
    }
}
