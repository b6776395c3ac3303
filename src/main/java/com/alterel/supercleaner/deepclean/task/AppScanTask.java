/*
 * Runs a background scan for user apps with no recorded use in the last seven days. onPreExecute
 * reports the start, doInBackground queries the aggregated usage stats once, walks the installed
 * applications and builds a RarelyUsedAppItem for each app that qualifies. Each item is published
 * as it is found and delivered through onProgressUpdate; the full list goes to onScanFinished.
 * Sizes come from StorageStatsManager only on Android O and later, and stay 0 otherwise.
 */
package com.alterel.supercleaner.deepclean.task;

import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Process;
import android.os.storage.StorageManager;

import com.alterel.supercleaner.deepclean.ScanCallback;
import com.alterel.supercleaner.deepclean.model.RarelyUsedAppItem;
import com.alterel.supercleaner.util.DeviceUtils;

import java.util.ArrayList;
import java.util.Map;

/**
 * Finds the installed user apps that the usage stats show no use of in the last seven days, with
 * their version, dates and (Android O and up) sizes. The callback hears of each app and of the
 * finished list on the main thread.
 */
public class AppScanTask extends AsyncTask<Void, RarelyUsedAppItem, ArrayList<RarelyUsedAppItem>> {
    /**
     * 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms; the 7L makes the arithmetic long.
     */
    private static final long RARELY_USED_PERIOD = 7L * 24 * 60 * 60 * 1000;

    private final Context context;
    private final ScanCallback callback;

    public AppScanTask(Context context, ScanCallback callback) {
        // Keeps the application context, which outlives any activity that starts the task.
        this.context = context.getApplicationContext();
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        callback.onScanStarted();
    }

    @Override
    protected ArrayList<RarelyUsedAppItem> doInBackground(Void... ignore) {
        long now = System.currentTimeMillis();
        UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        // One aggregated entry per package name over the seven-day window.
        Map<String, UsageStats> usage = usageStatsManager.queryAndAggregateUsageStats(now - RARELY_USED_PERIOD, now);
        PackageManager packageManager = context.getPackageManager();
        ArrayList<RarelyUsedAppItem> apps = new ArrayList<>();
        for (ApplicationInfo info : packageManager.getInstalledApplications(0)) {
            // Cancelling ends the loop early; AsyncTask then calls onCancelled instead of
            // onPostExecute, so onScanFinished is not reached.
            if (isCancelled()) break;
            UsageStats stats = usage.get(info.packageName);
            // An app with no stats entry is kept. One last used 8 days ago also qualifies, since 8
            // days ≥ 7; one used 2 days ago is skipped.
            if (DeviceUtils.isSystemApp(info) || (stats != null && now - stats.getLastTimeUsed() < RARELY_USED_PERIOD)) {
                continue;
            }
            RarelyUsedAppItem app = new RarelyUsedAppItem(info.packageName);
            app.setAppName(packageManager.getApplicationLabel(info).toString());
            try {
                PackageInfo packageInfo = packageManager.getPackageInfo(info.packageName, 0);
                app.setVersion(packageInfo.versionName);
                app.setFirstInstallDate(DeviceUtils.formatDateTime(packageInfo.firstInstallTime));
                app.setLastUpdateDate(DeviceUtils.formatDateTime(packageInfo.lastUpdateTime));
            } catch (PackageManager.NameNotFoundException e) {
                // The package can vanish between the listing and this lookup, for example by
                // uninstall; it is then skipped unreported.
                continue;
            }
            // StorageStatsManager exists only from API 26 (O).
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                readSizes(app);
            }
            // Published before being added to the list; one item per call, which is why
            // onProgressUpdate reads apps[0].
            publishProgress(app);
            apps.add(app);
        }
        return apps;
    }

    private void readSizes(RarelyUsedAppItem app) {
        StorageStatsManager storageStatsManager = (StorageStatsManager) context.getSystemService(Context.STORAGE_STATS_SERVICE);
        try {
            StorageStats stats = storageStatsManager.queryStatsForPackage(StorageManager.UUID_DEFAULT,
                    app.getPackageName(), Process.myUserHandle());
            // The data bytes already hold the cache.
            app.setCodeSize(stats.getAppBytes());
            app.setDataSize(stats.getDataBytes());
            app.setCacheSize(stats.getCacheBytes());
            // Cache is not added on top: app 40 MB plus data 10 MB (holding 3 MB cache) gives 50
            // MB.
            app.setTotalSize(stats.getAppBytes() + stats.getDataBytes());
        } catch (Exception e) {
            // Sizes stay 0 for a package the stats can't be read for.
        }
    }

    @Override
    protected void onProgressUpdate(RarelyUsedAppItem... apps) {
        callback.onAppScanned(apps[0]);
    }

    @Override
    protected void onPostExecute(ArrayList<RarelyUsedAppItem> apps) {
        callback.onScanFinished(apps);
    }
}
