package com.alterel.supercleaner.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A feature row on the boost result: icon, title and subtitle come from the MySettingItem
 * attributes, and a tap opens the feature.
 */
public class MyFeatureItem extends MySettingItem {

    public MyFeatureItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnItemClick(OnClickListener listener) {
        setOnClickListener(listener);
    }
}
