/*
 * Builds the row's views in code from the MySettingItem styleable attributes. Callers can change
 * the subtitle, the value text and the switch afterwards. getSwitchBtn exposes the switch so
 * callers can listen to it.
 */
package com.alterel.supercleaner.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import smarttool.alterel.batterysaver.phonebooster.phoneoptimizer.R;

/**
 * A settings row: icon, title, subtitle, value text and an optional switch. Icon, title, subtitle
 * and the switch come from the layout's attributes.
 */
public class MySettingItem extends LinearLayout {
    private final TextView subtitleView;
    private final TextView valueView;
    private final MySwitchView switchBtn;

    public MySettingItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        // The TypedArray is read throughout the constructor and recycled only after the last
        // attribute.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MySettingItem);
        ImageView icon = new ImageView(context);
        int iconRes = a.getResourceId(R.styleable.MySettingItem_settingIcon, 0);
        // Without an icon attribute the resource id is 0 and no icon view is added, so the texts
        // start right at the padding.
        if (iconRes != 0) {
            icon.setImageResource(iconRes);
            icon.setPadding(0, 0, pad, 0);
            addView(icon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        TextView titleView = new TextView(context);
        titleView.setTextSize(16);
        titleView.setText(a.getString(R.styleable.MySettingItem_settingTitle));
        subtitleView = new TextView(context);
        subtitleView.setText(a.getString(R.styleable.MySettingItem_settingSubtitle));
        // A missing or empty subtitle attribute hides the subtitle line, leaving the title alone.
        subtitleView.setVisibility(subtitleView.getText().length() > 0 ? VISIBLE : GONE);
        texts.addView(titleView);
        texts.addView(subtitleView);
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        valueView = new TextView(context);
        // Stays hidden until setValue is first called.
        valueView.setVisibility(GONE);
        addView(valueView);
        switchBtn = new MySwitchView(context);
        switchBtn.setVisibility(a.getBoolean(R.styleable.MySettingItem_settingSwitch, false) ? VISIBLE : GONE);
        addView(switchBtn);
        a.recycle();
    }

    public void setSubtitle(String subtitle) {
        subtitleView.setText(subtitle);
        // Shows the line even when the subtitle is an empty string.
        subtitleView.setVisibility(VISIBLE);
    }

    public void setValue(String value) {
        valueView.setText(value);
        valueView.setVisibility(VISIBLE);
    }

    public MySwitchView getSwitchBtn() {
        return switchBtn;
    }

    /** Shows the switch on or off. */
    public void setSwitchEnable(boolean on) {
        // A change of state here also reaches the MySwitchView listener, so code listening for
        // user flips hears this call too.
        switchBtn.setChecked(on);
    }
}
