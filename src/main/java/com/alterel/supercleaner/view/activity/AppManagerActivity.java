/*
 * Lists the installed applications other than this app on two tabbed pages, user apps and system
 * apps, each sorted by label with case ignored. initData starts an AppLoadTask. Its background
 * step, loadApps, rebuilds the userApps and systemApps lists and fills each AppInfo with its name,
 * version, dates and sizes. onPostExecute then sets a new pager adapter and links the tabs to the
 * pager. A package receiver starts the load again when a package is added or removed. Before O,
 * sizes come from a hidden PackageManager call through an asynchronous observer; on O and later
 * they come from StorageStatsManager, and only when usage access is granted.
 */
package com.alterel.supercleaner.view.activity;

import android.annotation.SuppressLint;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alterel.supercleaner.MasterCleanerApplication;
import com.alterel.supercleaner.dialog.ActionDialog;
import com.alterel.supercleaner.dialog.DialogActionListener;
import com.alterel.supercleaner.model.AppInfo;
import com.alterel.supercleaner.base.BaseToolbarActivity;
import com.alterel.supercleaner.appmanager.AppManagerFragment;
import com.alterel.supercleaner.util.AdManager;
import com.alterel.supercleaner.util.DeviceUtils;
import com.flyco.tablayout.SegmentTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;

import java.io.IOException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import smarttool.alterel.batterysaver.phonebooster.phoneoptimizer.R;

public class AppManagerActivity extends BaseToolbarActivity {

    private SegmentTabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Titles for the two segments, user then system. initData sets them, and setupTabs reads them
     * only after a load has finished.
     */
    private String[] tabTitles;

    private PackageManager packageManager;
    /**
     * Both lists are replaced with new ones at the start of each loadApps, and the adapter built
     * in onPostExecute gives the current lists to its fragments.
     */
    private ArrayList<AppInfo> userApps;
    private ArrayList<AppInfo> systemApps;
    private AppLoadTask loadTask;
    /**
     * Number of size callbacks expected in one load: the installed packages minus one for this
     * app, which loadApps skips. For example, 120 installed packages give 119.
     */
    private int appCount;
    /**
     * Counts size callbacks from the pre-O path, which arrive on binder threads. It is compared
     * against appCount so the completion broadcast is sent once per load.
     */
    private final AtomicInteger statsReceivedCount = new AtomicInteger();
    /**
     * True when the launch intent carries request_feature_from_notification. In that case initData
     * shows no interstitial, and Back opens ThankYouActivity.
     */
    private boolean fromNotification;

    /**
     * Registered in initData for package added and removed broadcasts and unregistered in
     * onDestroy. Each broadcast it receives starts a new AppLoadTask.
     */
    private BroadcastReceiver packageChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            reloadApps();
        }
    };



    /**
     * Links the segment tabs and the pager both ways: a tab tap moves the pager, and a swipe
     * highlights the matching tab. tabTitles must be set and the pager must already have its
     * adapter, which is why onPostExecute calls setupPager first.
     */
    private void setupTabs() {

        tabLayout.setTabData(tabTitles);
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                viewPager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {
            }
        });

        // Each load sets the tabs up again, so the previous load's listener is dropped first.
        viewPager.clearOnPageChangeListeners();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                tabLayout.setCurrentTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Every finished load opens on the user-apps page.
        viewPager.setCurrentItem(0);

    }

    /**
     * Writes the code, data, cache and total sizes into pAppInfo. Before O the figures are written
     * later, from the observer callback, so they may land after loadApps has returned. On O and
     * later they are written before this method returns. Without usage access on O and later,
     * nothing is written.
     */
    private void loadAppSize(Context pContext, final AppInfo pAppInfo) {

        String packageName = pAppInfo.getPackageName();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            try {
                Context context = pContext;
                // Falls back to the application instance when no context is given; loadApps passes
                // the activity.
                if (context == null) {
                    context = MasterCleanerApplication.getInstance();
                }
                PackageManager packageManager = context.getPackageManager();
                // getPackageSizeInfo is hidden, so it is called through reflection
                @SuppressLint("PrivateApi") Method getPackageSizeInfoMtd = packageManager.getClass().getMethod("getPackageSizeInfo", String
                        .class, IPackageStatsObserver.class);
                getPackageSizeInfoMtd.invoke(packageManager, packageName, new IPackageStatsObserver.Stub() {
                    @Override
                    public void onGetStatsCompleted(PackageStats packageStats, boolean succeeded) {

                        // Each callback is counted first, whether or not it succeeded, and the
                        // fields are written after that.
                        int received = statsReceivedCount.incrementAndGet();
                        long cacheSize = packageStats.cacheSize;
                        long appSize = packageStats.codeSize;  // application size
                        long dataSize = packageStats.dataSize;
                        long externalCacheSize = packageStats.externalCacheSize;
                        long externalAppSize = packageStats.externalCodeSize;   // application size on external memory
                        long externalDataSize = packageStats.externalDataSize;
                        // The total adds code and data, internal and external, and leaves cache
                        // out. For example, code 10 MB, data 5 MB, external data 2 MB and cache 3
                        // MB give 17.
                        long totalSize = appSize + dataSize + externalAppSize + externalDataSize;
                        // The stored code, data and cache figures each fold the external part into
                        // the internal one.
                        appSize += externalAppSize;
                        dataSize += externalDataSize;
                        cacheSize += externalCacheSize;

                        pAppInfo.setTotalSize(totalSize);
                        pAppInfo.setCodeSize(appSize);
                        pAppInfo.setDataSize(dataSize);
                        pAppInfo.setCacheSize(cacheSize);

                        // Callbacks can arrive in any order; only the count matters. The callback
                        // whose count equals appCount sends the completion broadcast.
                        if (received == appCount) {
                            DeviceUtils.sendBroadcastAction(AppManagerActivity.this,
                                    "smarttool.alterel.batterysaver.phonebooster.phoneoptimizeronGetStatsCompleted");
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (DeviceUtils.hasUsageStatsPermission(this)) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                StorageStatsManager storageStatsManager = (StorageStatsManager) getSystemService(Context.STORAGE_STATS_SERVICE);
                StorageManager storageManager = (StorageManager) getSystemService(Context.STORAGE_SERVICE);

                List<StorageVolume> storageVolumes = storageManager.getStorageVolumes();
                UserHandle userHandle = Process.myUserHandle();
                // Each volume whose query succeeds overwrites all four fields, so the stored
                // figures are those of the last successful volume in the list.
                for (StorageVolume volume : storageVolumes) {
                    String uuidStr = volume.getUuid();
                    UUID uuid = null;
                    try {
                        // A volume with no UUID string, or one that doesn't parse as a UUID, is
                        // queried with UUID_DEFAULT.
                        uuid = uuidStr == null ? StorageManager.UUID_DEFAULT : UUID.fromString(uuidStr);
                    } catch (IllegalArgumentException e) {
                        uuid = StorageManager.UUID_DEFAULT;
                    }

                    try {
                        StorageStats storageStats = storageStatsManager.queryStatsForPackage(uuid, pAppInfo.getPackageName(), userHandle);

                        pAppInfo.setCodeSize(storageStats.getAppBytes());
                        pAppInfo.setDataSize(storageStats.getDataBytes());
                        pAppInfo.setCacheSize(storageStats.getCacheBytes());
                        // On this path total is app plus data bytes; data already holds the cache.
                        pAppInfo.setTotalSize(storageStats.getAppBytes() + storageStats.getDataBytes());
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }

            }

        }

    }



    /**
     * A new adapter is set on every load, so getItem builds pages over the lists that this load
     * has just made.
     */
    private void setupPager(ViewPager viewPager) {

        AppPagerAdapter adapter = new AppPagerAdapter(getSupportFragmentManager());
        adapter.attachContext(this);
        viewPager.setAdapter(adapter);

    }

    /**
     * Tests only the FLAG_SYSTEM bit. An app with that bit set goes to the system tab; every other
     * app goes to the user tab.
     */
    private boolean isSystemApp(ApplicationInfo pInfo) {
        return ((pInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_app_manager;
    }

    @Override
    public int getTitleResId() {
        return R.string.app_manager;
    }

    @Override
    public void initData() {

        AdManager.getInstance(this);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            fromNotification = bundle.getBoolean("request_feature_from_notification", false);
        }
        packageManager = getPackageManager();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean granted = DeviceUtils.hasUsageStatsPermission(getApplicationContext());

            if (!granted) {
                ActionDialog alertDialog = new ActionDialog(this);
                alertDialog.setCancelable(false);
                alertDialog.setTitleVisible(true);
                alertDialog.setTitleRes(R.string.app_manager);
                String message = getString(R.string.dialog_usage_access_permission_message);
                alertDialog.setMessage(message);
                LayoutInflater inflater = getLayoutInflater();
                @SuppressLint("InflateParams") View contentView = inflater.inflate(R.layout.view_battery_master_guide, null);
                alertDialog.addContentView(contentView);
                alertDialog.setRightButtonText(R.string.grant_permission);
                alertDialog.setButtonListener(new DialogActionListener() {
                    @Override
                    public void onRightClick() {

                        DeviceUtils.openUsageAccessSettings(AppManagerActivity.this);
                    }

                    @Override
                    public void onLeftClick() {

                    }
                });
                alertDialog.show();

            }

        }

        // loadTask keeps the latest task; reloadApps stores the tasks it starts there too.
        loadTask = new AppLoadTask();
        loadTask.execute();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: data URI, so the filter must name that scheme or it
        // matches none of them.
        intentFilter.addDataScheme("package");
        registerReceiver(packageChangeReceiver, intentFilter);
        // These are set after the load starts, but onPostExecute runs on the main thread after
        // initData returns, so setupTabs already sees them.
        tabTitles = new String[]{getString(R.string.app_manager_user_app), getString(R.string.app_manager_system_app)};
        DeviceUtils.incrementFeatureUseCount(this);
        // The interstitial is shown only for launches that didn't come from the notification.
        if (!fromNotification) {
            AdManager.getInstance(this).showInterstitial(null);
        }

    }

    @Override
    public void initViews() {

        tabLayout = (SegmentTabLayout) findViewById(R.id.my_tab_app_manager_mode);
        viewPager = (ViewPager) findViewById(R.id.my_viewpager_app_manager_mode);
    }

    /**
     * Runs on the task's background thread. For each installed app except this one, it builds an
     * AppInfo with its label, its version, and its first-install and last-update dates as
     * MM/dd/yyyy text in the locale from DeviceUtils.getLocale. It then requests the sizes and
     * files the app into the system or user list. Both lists are sorted at the end.
     */
    public void loadApps() {
        userApps = new ArrayList<>();
        systemApps = new ArrayList<>();

        List<ApplicationInfo> packages = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
        appCount = packages.size() - 1;
        // The count is reset together with appCount, so this load's pre-O callbacks are counted
        // from zero.
        statsReceivedCount.set(0);
        for (ApplicationInfo applicationInfo : packages) {
            if(applicationInfo.packageName.equalsIgnoreCase(getPackageName())) {
                continue;
            }
            // -1 marks a date that wasn't read. If getPackageInfo throws, the label may already be
            // set while the version and both dates stay unset.
            long lastUpdateTime = -1, firstInstallTime = -1;
            String name = "";
            String version = "";

            try {
                name = packageManager.getApplicationLabel(applicationInfo).toString();
                PackageInfo packageInfo = packageManager.getPackageInfo(applicationInfo.packageName, 0);
                version = packageInfo.versionName;
                firstInstallTime = packageInfo.firstInstallTime;
                lastUpdateTime = packageInfo.lastUpdateTime;

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            AppInfo appInfo = new AppInfo(applicationInfo.packageName);

            // An empty label or version is not stored, so AppInfo keeps its own value; a null
            // versionName also counts as empty here.
            if (!TextUtils.isEmpty(name)) {
                appInfo.setAppName(name);
            }
            if (!TextUtils.isEmpty(version)) {
                appInfo.setVersion(version);
            }
            if (firstInstallTime != -1) {
                SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy", DeviceUtils.getLocale(this));
                String installDate = dateFormat.format(new Date(firstInstallTime));

                appInfo.setFirstInstallDate(installDate);

            }
            if (lastUpdateTime != -1) {

                SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy", DeviceUtils.getLocale(this));
                String lastUpdated = dateFormat.format(new Date(lastUpdateTime));

                appInfo.setLastUpdateDate(lastUpdated);
            }

            loadAppSize(this, appInfo);

            if (isSystemApp(applicationInfo)) {
                systemApps.add(appInfo);
            } else {
                userApps.add(appInfo);
            }

        }

        // Collections.sort is stable, so names that differ only in case keep the order in which
        // they were installed-listed.
        Collections.sort(userApps, (first, second) -> first.getAppName().compareToIgnoreCase(second.getAppName()));
        Collections.sort(systemApps, (first, second) -> first.getAppName().compareToIgnoreCase(second.getAppName()));


    }

    /**
     * Called from the package receiver on the main thread, as AsyncTask.execute requires. Tasks
     * started with execute run one at a time on the shared serial executor, so this load waits for
     * an earlier one to finish.
     */
    public void reloadApps() {
        loadTask = new AppLoadTask();
        loadTask.execute();
    }

    @Override
    public void onBackPressed() {
        // When opened from the notification, Back opens ThankYouActivity and closes this screen
        // instead of going back normally.
        if (fromNotification) {
            startActivity(new Intent(this, ThankYouActivity.class));
            finish();
        } else {
            super.onBackPressed();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only a running task is cancelled. cancel(true) interrupts the background thread, and a
        // cancelled task skips onPostExecute, so no pager is set up on a destroyed activity.
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadTask.cancel(true);
        }
        unregisterReceiver(packageChangeReceiver);
        statsReceivedCount.set(0);

    }

    /**
     * Shows the progress bar, loads on a background thread, then hides the bar and rebuilds the
     * pager and tabs on the main thread. The bar is looked up when the task is created, so the
     * null checks cover a layout without it.
     */
    private class AppLoadTask extends AsyncTask<Void, Void, String> {
        ProgressBar progressBar = AppManagerActivity.this.findViewById(R.id.progress_bar);

        @Override
        protected String doInBackground(Void... voids) {

            loadApps();

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }

            // The adapter is set before setupTabs so that its selection of page 0 has pages to act
            // on.
            setupPager(viewPager);
            if (tabLayout != null) {
                // The tabs are made visible only once a load has built the pages.
                tabLayout.setVisibility(View.VISIBLE);
                setupTabs();
            }

        }

        @Override
        protected void onPreExecute() {
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * A state adapter removes its pages when the pager gets a new adapter, so each load's getItem
     * builds fresh pages over the new lists.
     */
    class AppPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT puts only the page on screen in the resumed state;
         * the other page is held at started.
         */
        public AppPagerAdapter(FragmentManager fm) {
            super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        public void attachContext(Context context) {

        }

        @Override
        public int getCount() {
            // Page 0 holds the user apps and page 1 the system apps.
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return new AppManagerFragment(AppManagerFragment.AppType.USER, userApps);
            } else if (position == 1) {
                return new AppManagerFragment(AppManagerFragment.AppType.SYSTEM, systemApps);
            }
            return null;
        }
    }
}
