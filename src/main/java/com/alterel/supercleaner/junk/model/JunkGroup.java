package com.alterel.supercleaner.junk.model;

import java.util.ArrayList;

/**
 * A named, typed set of junk items; its size is stored through setSize and is not derived from the
 * items.
 */
public class JunkGroup {

    private ArrayList<JunkItem> items;
    private String name;
    private long size;
    /**
     * New groups start selected and collapsed.
     */
    private boolean selected = true;
    public boolean expanded = false;
    private int type;

    public JunkGroup(String name, int type) {
        this.name = name;
        this.type = type;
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

    public int getType() {
        return type;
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
