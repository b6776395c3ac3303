/*
 * Holds an app name together with a selected flag that callers can set and read.
 */
package com.alterel.supercleaner.applock.model;

public class AppInfo {

    private String name;
    private boolean selected;

    public AppInfo(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }
}
