package com.alterel.supercleaner.applock.model;

/**
 * Sort order: favorites first, then locked apps, then the rest. Within each group, items sort by
 * label.
 */
public class AppLockItem implements Comparable<AppLockItem> {

    private String label;
    private String packageName;
    private boolean locked;
    private boolean favorite;

    /**
     * favorite is not a constructor argument, so it starts false.
     */
    public AppLockItem(String label, String packageName, boolean locked) {
        super();
        this.label = label;
        this.packageName = packageName;
        this.locked = locked;
    }

    @Override
    public int compareTo(AppLockItem locker) {

        // Labels are compared with String.compareTo, which is case-sensitive, so "Zoom" sorts
        // before "apple". A null label throws NullPointerException.
        if (favorite && locker.isFavorite()) {
            // Both are favorites - fallback to alphabetical comparison.
            return label.compareTo(locker.getLabel());
        } else {
            if (favorite) {
                return -1;
            } else if (locker.isFavorite()) {
                return 1;
            } else {
                // Reached only when neither item is a favorite.
                if (locked && locker.locked) {
                    // Both are locked apps - fallback to alphabetical comparison.
                    return label.compareTo(locker.getLabel());
                } else {
                    if (locked) {
                        return -1;
                    } else if (locker.locked) {
                        return 1;
                    } else {
                        return label.compareTo(locker.getLabel());
                    }
                }
            }

        }
    }

    /**
     * Returns the application's label as a displayable string.
     * @return The application label.
     */
    public String getLabel() {
        return label;
    }

    /**
     * Sets the lock status of this application.
     *
     * @param locked True to mark the application as locked.
     */
    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * Returns the application's package name.
     * @return The application's package name.
     */
    public String getPackageName() {
        return packageName;
    }

    /**
     * Returns true if this application is locked.
     * @return True if the application is locked.
     */
    public boolean isLocked() {
        return locked;
    }

    @Override
    public boolean equals(Object obj) {
        // Items are equal when their package names match, whatever their label or lock state. A
        // null packageName throws NullPointerException.
        if (obj instanceof AppLockItem) {
            return packageName.equals(((AppLockItem) obj).getPackageName());
        } else return false;

    }

    public boolean isFavorite() {
        return favorite;
    }
}
