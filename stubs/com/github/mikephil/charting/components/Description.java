// Part of the small working replacement for MPAndroidChart (not served): the chart's description.
// Only whether it shows is settable here, and it has no text, so the chart draws none.
package com.github.mikephil.charting.components;

public class Description {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
