package com.alterel.supercleaner.setting;

import android.content.Context;

/**
 * A phone setting that can be switched, with the icon of its current state.
 */
public abstract class SettingItem {
    protected Context context;
    protected boolean animate;
    protected int iconRes;
    protected boolean enabled;

    public SettingItem(Context context) {
        this.context = context;
    }

    /** Called by a subclass after its state or icon changed; a subclass that shows them overrides it. */
    protected void notifyChanged() {
    }
}
