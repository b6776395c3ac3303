package com.alterel.supercleaner.model;

/**
 * An installed app as the app manager lists it. AppManagerActivity fills it and AppDetailDialog
 * reads it, each under its own names for the same fields.
 */
public class AppInfo {
    private final String packageName;
    private String appName;
    private String version;
    private String installDate;
    private String updateDate;
    private long totalSize;
    private long appSize;
    private long dataSize;
    private long cacheSize;

    /** The name starts as the package name, so a list sorted by name never meets a null. */
    public AppInfo(String packageName) {
        this.packageName = packageName;
        this.appName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppName() {
        return appName;
    }

    public String getLabel() {
        return appName;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getVersion() {
        return version;
    }

    public void setFirstInstallDate(String installDate) {
        this.installDate = installDate;
    }

    public String getInstallDate() {
        return installDate;
    }

    public void setLastUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public long getTotalSize() {
        return totalSize;
    }

    /** The app's own code bytes. */
    public void setCodeSize(long appSize) {
        this.appSize = appSize;
    }

    public long getAppSize() {
        return appSize;
    }

    public void setDataSize(long dataSize) {
        this.dataSize = dataSize;
    }

    public long getDataSize() {
        return dataSize;
    }

    public void setCacheSize(long cacheSize) {
        this.cacheSize = cacheSize;
    }

    public long getCacheSize() {
        return cacheSize;
    }
}
