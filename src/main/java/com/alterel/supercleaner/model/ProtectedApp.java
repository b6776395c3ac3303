package com.alterel.supercleaner.model;

/**
 * An app on the ignored list: the optimizer and the CPU cooler leave its processes alone.
 */
public class ProtectedApp {
    private final String packageName;

    public ProtectedApp(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }
}
