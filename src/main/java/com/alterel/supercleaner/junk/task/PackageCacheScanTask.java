/*
 * Measures each installed app's cache size and reports apps with a nonzero cache as children of
 * one system-cache group. doInBackground fills the label map and the counters, then passes every
 * package to queryPackageCache. Before Android O the size arrives through the stats observer; from
 * O on, it is read synchronously from StorageStatsManager for each storage volume. Both paths add
 * to the shared results list and totalSize and bump scannedCount, and whichever brings
 * scannedCount up to totalCount builds the group and calls onScanFinished.
 */
package com.alterel.supercleaner.junk.task;

import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Process;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import com.alterel.supercleaner.MasterCleanerApplication;
import com.alterel.supercleaner.junk.callback.ScanCallback;
import com.alterel.supercleaner.junk.model.JunkItem;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import smarttool.alterel.batterysaver.phonebooster.phoneoptimizer.R;

public class PackageCacheScanTask extends AsyncTask<Void, Void, Void> {

    private ScanCallback listener;
    /**
     * totalCount is the number of installed applications; scannedCount rises once per app that has
     * reported, and the group is built when the two match.
     */
    private int totalCount;
    private int scannedCount;

    /**
     * results and labels are created in doInBackground, so queryPackageCache expects
     * doInBackground to have set them up first.
     */
    private ArrayList<JunkItem> results;
    private HashMap<String, String> labels;
    /**
     * Sum of the positive cache sizes added to results; it starts at zero from this initializer
     * and is not reset in doInBackground.
     */
    private long totalSize = 0;

    public PackageCacheScanTask(ScanCallback listener) {
        this.listener = listener;
    }

    /**
     * Before O, the size query goes through a PackageManager method found by reflection, which
     * answers through the observer. If that call throws, the exception is printed and the method
     * returns without counting the package.
     */
    public void queryPackageCache(String pkg, IPackageStatsObserver.Stub observer) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            try {
                PackageManager pm = MasterCleanerApplication.getInstance().getPackageManager();
                Method method = pm.getClass().getMethod("getPackageSizeInfo", String.class,
                        IPackageStatsObserver.class);
                method.invoke(pm, pkg, observer);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        } else {
            StorageStatsManager storageStatsManager = (StorageStatsManager) MasterCleanerApplication.getInstance().getSystemService(Context.STORAGE_STATS_SERVICE);
            StorageManager storageManager = (StorageManager) MasterCleanerApplication.getInstance().getSystemService(Context.STORAGE_SERVICE);
            List<StorageVolume> volumes = storageManager.getStorageVolumes();
            UserHandle user = Process.myUserHandle();

            for (StorageVolume volume : volumes) {
                String uuidStr = volume.getUuid();
                UUID uuidObj;
                // Apps keep their data on the default volume (no UUID) and on adopted volumes
                // (a UUID). A portable volume such as an SD card ("1234-ABCD") holds no app
                // storage and is skipped.
                if (uuidStr == null) {
                    uuidObj = StorageManager.UUID_DEFAULT;
                } else {
                    try {
                        uuidObj = UUID.fromString(uuidStr);
                    } catch (IllegalArgumentException e) {
                        continue;
                    }
                }
                try {
                    // There is one query per accepted volume, so an app with data on two volumes
                    // yields two items with the same package name.
                    StorageStats storageStats = storageStatsManager.queryStatsForPackage(uuidObj, pkg, user);
                    long cacheBytes = storageStats.getCacheBytes();
                    JunkItem item = new JunkItem();
                    item.setPackageName(pkg);
                    item.setName(labels.get(item.getPackageName()));
                    item.setSize(cacheBytes);
                    // A zero-size item is still reported through onItemFound but is not added to
                    // results or totalSize.
                    if (item.getSize() > 0) {
                        results.add(item);
                        totalSize += item.getSize();
                    }
                    listener.onItemFound(item);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Each app counts once, after its volumes, toward totalCount, the number of
            // installed applications.
            scannedCount++;
            if (scannedCount == totalCount) {
                JunkItem group = new JunkItem();
                group.setIconRes(R.drawable.ic_system_cache);
                group.setName(MasterCleanerApplication.getInstance().getString(R.string.system_cache));
                group.setSize(totalSize);
                // Sorting then reversing puts the largest cache first; for example, [2, 8, 5]
                // becomes [8, 5, 2].
                Collections.sort(results);
                Collections.reverse(results);
                group.setChildren(results);
                // The group row is shown and cannot be selected.
                group.setShown(true);
                group.setSelectable(false);
                ArrayList<JunkItem> groups = new ArrayList<>();
                groups.add(group);
                listener.onScanFinished(groups);
            }
        }

    }

    @Override
    protected Void doInBackground(Void... params) {
        listener.onScanStarted();

        PackageManager pm = MasterCleanerApplication.getInstance().getPackageManager();
        // If no applications are returned, totalCount is 0 and no query runs, so the completion
        // check is never reached and onScanFinished is not called.
        List<ApplicationInfo> applicationInfos = pm.getInstalledApplications(PackageManager.GET_META_DATA);

        IPackageStatsObserver.Stub observer = new PackageStatsObserver();
        scannedCount = 0;
        totalCount = applicationInfos.size();
        results = new ArrayList<>();
        labels = new HashMap<>();
        for (int i = 0; i < totalCount; i++) {
            ApplicationInfo applicationInfo = applicationInfos.get(i);
            // The label is stored before the query because both size paths look the name up by
            // package.
            labels.put(applicationInfo.packageName, pm.getApplicationLabel(applicationInfo).toString());
            queryPackageCache(applicationInfo.packageName, observer);
        }
        return null;
    }

    /**
     * Receives pre-O size results. It counts every callback, whether it succeeded or not, and
     * reports cacheSize plus externalCacheSize as the item's size.
     */
    private class PackageStatsObserver extends IPackageStatsObserver.Stub {
        @Override
        public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
            scannedCount++;
            if (pStats != null && succeeded) {
                JunkItem item = new JunkItem();
                item.setPackageName(pStats.packageName);
                item.setName(labels.get(item.getPackageName()));
                item.setSize(pStats.cacheSize + pStats.externalCacheSize);
                if (item.getSize() > 0) {
                    results.add(item);
                    totalSize += item.getSize();
                }
                listener.onItemFound(item);
            }

            // This is the same completion step as the O path: one non-selectable group named by
            // the system-cache string, holding the sorted results.
            if (scannedCount == totalCount) {
                JunkItem group = new JunkItem();
                group.setIconRes(R.drawable.ic_system_cache);
                group.setName(MasterCleanerApplication.getInstance().getString(R.string.system_cache));
                group.setSize(totalSize);
                Collections.sort(results);
                Collections.reverse(results);
                group.setChildren(results);

                group.setShown(true);

                group.setSelectable(false);
                ArrayList<JunkItem> groups = new ArrayList<>();
                groups.add(group);
                listener.onScanFinished(groups);
            }
        }
    }
}
