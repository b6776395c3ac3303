package com.alterel.supercleaner.junk.model;

import java.util.ArrayList;

/**
 * A named set of junk items with an icon; its size is stored through setSize and is not derived from the
 * items.
 */
public class JunkGroup {

    private ArrayList<JunkItem> items;
    private String name;
    private long size;
    /**
     * New groups start selected and not yet scanned.
     */
    private boolean selected = true;
    public boolean scanned = false;
    private int iconRes;

    public JunkGroup(String name, int iconRes) {
        this.name = name;
        this.iconRes = iconRes;
        items = new ArrayList<>();
    }

    public ArrayList<JunkItem> getItems() {
        return items;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setItems(ArrayList<JunkItem> items) {
        this.items = items;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }

    public boolean isSelected() {
        return selected;
    }
}
