/*
 * Holds one scan result, which is a file or an app's cache, or a group whose children are such
 * results; a group is a JunkItem too, and its size is kept by hand through setSize. Its natural
 * ordering puts the localized system-cache entry last and otherwise orders by size ascending.
 * Callers sort and then reverse, so the system-cache entry comes first and the rest run largest
 * first.
 */
package com.alterel.supercleaner.junk.model;

import com.alterel.supercleaner.MasterCleanerApplication;

import java.util.ArrayList;

import smarttool.alterel.batterysaver.phonebooster.phoneoptimizer.R;

public class JunkItem implements Comparable<JunkItem> {
    private String name;
    private long size;
    private String packageName;

    /**
     * Items start checked and selectable but not shown; the five-argument constructor sets shown
     * and selectable explicitly.
     */
    private boolean shown = false;

    private boolean selectable = true;

    private boolean checked = true;

    private String path;
    private int iconRes = 0;
    public boolean apk = false;

    /**
     * Children are not summed into size; the scan tasks add each child's size to the parent
     * themselves.
     */
    private ArrayList<JunkItem> children = new ArrayList<>();

    public JunkItem(String name, long size, String path, boolean shown, boolean selectable) {
        this.name = name;
        this.size = size;
        this.path = path;
        this.shown = shown;
        this.selectable = selectable;
    }

    public JunkItem() {
    }

    @Override
    public int compareTo(JunkItem another) {
        // The label is looked up on every comparison, so sorting needs the application instance.
        // When this item's name matches, it returns 1 without looking at the other item. Example:
        // sizes 5 and 10 sort to [5, 10], and reversing gives [10, 5].
        String systemCache = MasterCleanerApplication.getInstance().getString(R.string.system_cache);
        if (name != null && name.equals(systemCache)) {
            return 1;
        } else if (another.name != null && another.name.equals(systemCache)) {
            return -1;
        } else {
            if (size > another.size) {
                return 1;
            } else if (size < another.size) {
                return -1;
            } else {
                return 0;
            }
        }

    }

    public ArrayList<JunkItem> getChildren() {
        return children;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setChildren(ArrayList<JunkItem> children) {
        this.children = children;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public String getName() {
        return this.name;
    }

    public  void  setShown(boolean shown){
        this.shown = shown;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public boolean isShown(){
        return  shown;
    }
}
