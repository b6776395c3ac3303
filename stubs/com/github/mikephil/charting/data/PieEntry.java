// Part of the small working replacement for MPAndroidChart (not served): one slice's value, with a
// label or any object of the caller's.
package com.github.mikephil.charting.data;

public class PieEntry extends Entry {
    private final String label;

    public PieEntry(float value, String label) {
        super(value, null);
        this.label = label;
    }

    public PieEntry(float value, Object data) {
        super(value, data);
        this.label = null;
    }

    public String getLabel() {
        return label;
    }
}
