/*
 * Runs a one-shot phone boost screen: a background ScanTask collects the packages of non-system
 * apps other than this one and kills their background processes unless they are in the protected
 * list. It then publishes a few dozen app icons, one every 100 ms, which the UI thread flies
 * across four overlay containers while naming each package. When the task ends, the scanning text
 * gives way to a boosted message, and the vortex zooms out before a success animation plays. That
 * animation's end sets optimizeDone and reveals shortcut items that open other screens. initData's
 * scan reads the managers and protected list that initViews sets, so initViews has to have run
 * first.
 */
package com.alterel.supercleaner.optimize;

import android.animation.Animator;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.alterel.supercleaner.applock.AppLockActivity;
import com.alterel.supercleaner.appmonitor.AppMonitorActivity;
import com.alterel.supercleaner.base.BaseToolbarActivity;
import com.alterel.supercleaner.model.ProtectedApp;
import com.alterel.supercleaner.model.ProtectedAppsLoader;
import com.alterel.supercleaner.setting.ConnectivityHelper;
import com.alterel.supercleaner.setting.ScreenBrightness;
import com.alterel.supercleaner.setting.SyncHelper;
import com.alterel.supercleaner.setting.WifiToggle;
import com.alterel.supercleaner.junkcleaner.ui.JunkCleanActivity;
import com.alterel.supercleaner.util.AdManager;
import com.alterel.supercleaner.util.DeviceUtils;
import com.alterel.supercleaner.util.PrefUtils;
import com.alterel.supercleaner.ui.MyFeatureItem;
import com.alterel.supercleaner.view.activity.AppManagerActivity;
import com.alterel.supercleaner.view.activity.CPUCoolerActivity;
import com.alterel.supercleaner.view.activity.ThankYouActivity;
import com.jaredrummler.android.processes.AndroidProcesses;
import com.jaredrummler.android.processes.models.AndroidAppProcess;
import com.jaredrummler.android.processes.models.AndroidProcess;

import smarttool.alterel.batterysaver.phonebooster.phoneoptimizer.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class NewOptimizeActivity extends BaseToolbarActivity {
    private ImageView vortexImage;
    private TextView scanningText, boostedText;
    private LottieAnimationView successAnimation, trophyAnimation, congratulationAnimation;
    private MyFeatureItem cpuCoolingItem, junkCleanItem, monitorItem, appLockItem, appManagerItem;
    private LinearLayout afterOptimizeView;
    /**
     * The first three come from intent extras and stay false when the intent carries none.
     * optimizeDone becomes true only when the success animation ends, and it gates the back
     * button.
     */
    private boolean charging, fromNotification, fastChargeFromService, optimizeDone = false;

    /**
     * Rebuilt from scratch on each collectProcessesToKill call on the worker thread, and read
     * right afterwards by killCollectedProcesses on that same thread.
     */
    private ArrayList<String> processesToKill;
    private ScanTask scanTask;

    private PackageManager packageManager;
    private ActivityManager activityManager;
    private ArrayList<ProtectedApp> whiteList;
    private ProtectedAppsLoader whiteListLoader;
    /**
     * Overlay containers that take flying icons in round robin; index i pairs with gravityGrid row
     * i and with animation anim_optimize_(i+1) in onProgressUpdate.
     */
    private FrameLayout[] chargeBoostContainers = new FrameLayout[4];

    /**
     * Each row lists three placements for icons in the container with the same index.
     * onProgressUpdate draws the column index from gravityRowOne's length, so every row must be at
     * least that long.
     */
    private int[] gravityRowOne = {Gravity.CENTER_HORIZONTAL | Gravity.TOP,
            Gravity.LEFT | Gravity.CENTER_VERTICAL,
            Gravity.LEFT | Gravity.BOTTOM};
    private int[] gravityRowTwo = {Gravity.LEFT | Gravity.TOP,
            Gravity.CENTER_HORIZONTAL | Gravity.TOP,
            Gravity.RIGHT | Gravity.CENTER_VERTICAL};
    private int[] gravityRowThree = {Gravity.RIGHT | Gravity.TOP,
            Gravity.RIGHT | Gravity.CENTER_VERTICAL,
            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL};
    private int[] gravityRowFour = {Gravity.BOTTOM | Gravity.RIGHT,
            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
            Gravity.LEFT | Gravity.CENTER_VERTICAL};
    private int[][] gravityGrid = {gravityRowOne, gravityRowTwo, gravityRowThree, gravityRowFour};
    /**
     * Next container to receive an icon; changed only in onProgressUpdate on the UI thread,
     * cycling 0, 1, 2, 3, 0.
     */
    private int containerIndex = 0;
    private ScreenBrightness brightnessHelper;
    private SyncHelper syncHelper;
    private ConnectivityHelper connectivityHelper;
    /**
     * Compared against process and package names so this app never lands in the kill list or the
     * icon list.
     */
    private String ownPackageName;

    /**
     * Applies the charging settings with the defaults that Settings -> Battery shows: auto-sync and
     * Bluetooth are turned off unless the user saved otherwise; brightness is reduced only when
     * the user turned that on.
     */
    private void applyChargingSettings() {
        if (PrefUtils.getBoolean(preferences, "disable_auto_sync", true)) {
            syncHelper.setAutoSync(false);
        }
        if (PrefUtils.getBoolean(preferences, "turn_off_bluetooth", true)) {
            connectivityHelper.setBluetooth(false, false);
        }
        if (PrefUtils.getBoolean(preferences, "reduce_brightness", false)) {
            brightnessHelper.setAutoMode(false);
            brightnessHelper.setBrightness(getWindow(), 60, false);
        }
    }

    private void startVortexAnimation() {
        RotateAnimation rotateAnimation = DeviceUtils.createRotateAnimation(this, 0, 1000);
        vortexImage.setAnimation(rotateAnimation);
    }

    /**
     * Every shortcut starts its screen and then finishes this one, so leaving that screen does not
     * come back to a finished boost screen.
     */
    private void bindFeatureItems() {
        afterOptimizeView = (LinearLayout) findViewById(R.id.view_after_optimize);
        trophyAnimation = (LottieAnimationView) findViewById(R.id.animation_trophy_finish);
        congratulationAnimation = (LottieAnimationView) findViewById(R.id.animation_congratulation_banner);
        cpuCoolingItem = (MyFeatureItem) findViewById(R.id.item_cpu_cooling);
        junkCleanItem = (MyFeatureItem) findViewById(R.id.item_junk_clean);
        monitorItem = (MyFeatureItem) findViewById(R.id.item_monitor);
        appLockItem = (MyFeatureItem) findViewById(R.id.item_app_lock);
        appManagerItem = (MyFeatureItem) findViewById(R.id.item_app_manager);
        cpuCoolingItem.setOnItemClick(v -> {
            startActivity(new Intent(NewOptimizeActivity.this, CPUCoolerActivity.class));
            finish();
        });
        junkCleanItem.setOnItemClick(v -> {
            startActivity(new Intent(NewOptimizeActivity.this, JunkCleanActivity.class));
            finish();
        });
        monitorItem.setOnItemClick(v -> {
            startActivity(new Intent(NewOptimizeActivity.this, AppMonitorActivity.class));
            finish();
        });
        appLockItem.setOnItemClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(NewOptimizeActivity.this, AppLockActivity.class));
                finish();
            }
        });
        appManagerItem.setOnItemClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(NewOptimizeActivity.this, AppManagerActivity.class));
                finish();
            }
        });
    }

    /**
     * Runs on the ScanTask worker thread and picks its source by API level. Before Lollipop it
     * uses the system's running process list; Lollipop through M uses the AndroidProcesses
     * library, which reads /proc. Android 7.0 and 7.1 derive names from running services; later
     * levels take every installed user package, running or not.
     */
    private void collectProcessesToKill() {
        processesToKill = new ArrayList<>();
        // Each API range exposes running apps through a different source
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            List<ActivityManager.RunningAppProcessInfo> procList =
                    activityManager.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo proc : procList) {
                if (!proc.processName.equals(ownPackageName) && isUserApp(proc.processName)) {
                    processesToKill.add(proc.processName);
                }
            }
        } else if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.M) {
            Iterator<AndroidAppProcess> iterator = AndroidProcesses.getRunningAppProcesses().iterator();
            while (iterator.hasNext()) {
                AndroidProcess processRecord = iterator.next();
                if (!processRecord.name.equals(ownPackageName) &&
                        isUserApp(processRecord.name)) {
                    processesToKill.add(processRecord.name);
                }
            }
        } else if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.N ||
                android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.N_MR1) {
            // Skips a name only when it repeats the immediately preceding added entry: services
            // from processes A, A, B, A add A, B, A.
            String lastAddedProcess = "";
            List<ActivityManager.RunningServiceInfo> services =
                    activityManager.getRunningServices(1000);
            for (ActivityManager.RunningServiceInfo rs : services) {
                ActivityManager.RunningAppProcessInfo
                        info = new ActivityManager.RunningAppProcessInfo(rs.process,
                        rs.pid, null);
                info.uid = rs.uid;
                if (rs.foreground) {
                    info.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                } else {
                    info.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
                }
                if (!info.processName.equalsIgnoreCase(ownPackageName) &&
                        isUserApp(info.processName) && !lastAddedProcess.equals(rs.process)) {
                    lastAddedProcess = rs.process;
                    processesToKill.add(info.processName);
                }
            }
        } else {
            // Every installed non-system package other than this app becomes a candidate here,
            // whether or not it has a live process.
            List<ApplicationInfo> packages = packageManager.getInstalledApplications(
                    PackageManager.GET_META_DATA);
            for (ApplicationInfo app : packages) {
                if (!app.packageName.equalsIgnoreCase(ownPackageName) &&
                        isUserApp(app.packageName)) {
                    processesToKill.add(app.packageName);
                }
            }
        }
        // Killing follows collection directly on the same worker thread, before any icon is
        // published.
        killCollectedProcesses();
    }

    /**
     * Checks each name against the protected list before killing. A failure on one package is
     * logged and the loop moves on to the rest.
     */
    private void killCollectedProcesses() {
        for (int i = 0; i < processesToKill.size(); i++) {
            String packageName = processesToKill.get(i);
            if (!isWhiteListed(packageName) && activityManager != null) {
                try {
                    // This throws SecurityException when the KILL_BACKGROUND_PROCESSES permission
                    // is missing; the catch keeps the loop going.
                    activityManager.killBackgroundProcesses(packageName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reached only from the success animation's end. It loads the native ads through the base
     * class, then slides the result panel in from the right.
     */
    private void showOptimizedResult() {
        afterOptimizeView.setVisibility(View.VISIBLE);
        trophyAnimation.setVisibility(View.VISIBLE);
        congratulationAnimation.setVisibility(View.VISIBLE);
        initNativeAds();
        slideRightIn(afterOptimizeView);
    }

    /**
     * Zooms the vortex out first, then after 500 ms shows the success view and listens for its
     * end. That listener is the only place that sets optimizeDone, so back stays blocked until
     * this animation finishes.
     */
    private void playSuccessAnimation() {
        resetVortexAnimation();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                successAnimation.setVisibility(View.VISIBLE);
                successAnimation.addAnimatorListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // Set before the panel appears, so back works as soon as the shortcuts can
                        // be seen.
                        optimizeDone = true;
                        boostedText.setVisibility(View.GONE);
                        successAnimation.setVisibility(View.GONE);
                        showOptimizedResult();
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }
                });
            }
        }, 500);
    }

    /**
     * Clearing the rotation first lets the zoom-out replace it instead of competing with it.
     */
    private void resetVortexAnimation() {
        vortexImage.clearAnimation();
        Animation aniZoomOut = AnimationUtils.loadAnimation(this, R.anim.anim_zoom_out);
        vortexImage.setAnimation(aniZoomOut);
    }

    /**
     * Runs on the worker thread. Each pass breaks only once count exceeds 30, so at most 31 apps
     * are taken. For example, with 10 user apps the first pass ends at count 10, and the second
     * adds other packages until count reaches 31. At 100 ms per icon, 31 icons keep the scan on
     * screen for about 3.1 s.
     */
    private void loadAppIcons(ScanTask scanTask) {
        List<ApplicationInfo> packages =
                packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
        ArrayList<ApplicationInfo> shuffleListApps = new ArrayList<>();
        int maxShuffleApps = 30;
        int count = 0;
        for (ApplicationInfo app : packages) {
            if (count > maxShuffleApps) break;
            if (!app.packageName.equalsIgnoreCase(ownPackageName) &&
                    isUserApp(app.packageName)) {
                shuffleListApps.add(app);
                count++;
            }
        }
        // Top up with system apps when there are too few user apps
        if (shuffleListApps.size() < maxShuffleApps) {
            // This second pass admits system apps as well, skips the apps the first pass took, and
            // keeps counting from where the first pass stopped, so both passes share one cap.
            for (ApplicationInfo app : packages) {
                if (count > maxShuffleApps) break;
                // contains relies on ApplicationInfo identity, which holds because both passes
                // walk the same packages list.
                if (!app.packageName.equalsIgnoreCase(ownPackageName) && !shuffleListApps.contains(app)) {
                    shuffleListApps.add(app);
                    count++;
                }
            }
        }
        for (ApplicationInfo app : shuffleListApps) {
            try {
                Drawable icon = packageManager.getApplicationIcon(app);
                // Hands the icon to the UI thread through publishProgress; the sleep that follows
                // paces the stream.
                scanTask.publishAppIcon(new AppIconInfo(app.packageName, icon));
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
                // The task was cancelled: no more icons.
                return;
            }
        }
    }

    /**
     * Linear, case-insensitive scan; with an empty protected list nothing is spared.
     */
    private boolean isWhiteListed(String packageName) {
        for (ProtectedApp app : whiteList) {
            if (packageName.equalsIgnoreCase(app.getPackageName())) return true;
        }
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_optimize;
    }

    @Override
    public int getTitleResId() {
        return R.string.optimize_title;
    }

    /**
     * Sets the collaborators the scan reads and the three launch flags. The interstitial is
     * requested only when the screen was opened neither from the notification nor from the
     * fast-charge service.
     */
    @Override
    public void initViews() {
        whiteListLoader = new ProtectedAppsLoader(this);
        whiteList = whiteListLoader.load();
        activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        packageManager = getPackageManager();
        WifiToggle.getInstance(this);
        connectivityHelper = ConnectivityHelper.getInstance(this);
        brightnessHelper = ScreenBrightness.getInstance(this);
        syncHelper = SyncHelper.getInstance();
        ownPackageName = getApplicationContext().getPackageName();
        // Without extras, every flag stays false, so the screen acts as a plain boost and shows
        // the interstitial.
        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            charging = extra.getBoolean("isCharging");
            fromNotification = extra.getBoolean("request_feature_from_notification");
            fastChargeFromService = extra.getBoolean("isEnableFastChargeFromService");
        }
        if (!fastChargeFromService && !fromNotification) {
            AdManager.getInstance(this).showInterstitial(null);
        }
    }

    /**
     * Binds the views the task touches before starting it, so onProgressUpdate and onPostExecute
     * always find them set. Charging settings are applied before the scan, and only when launched
     * with the charging flag.
     */
    @Override
    public void initData() {
        chargeBoostContainers[0] = (FrameLayout)
                findViewById(R.id.charge_boost_container_1);
        chargeBoostContainers[1] = (FrameLayout)
                findViewById(R.id.charge_boost_container_2);
        chargeBoostContainers[2] = (FrameLayout)
                findViewById(R.id.charge_boost_container_3);
        chargeBoostContainers[3] = (FrameLayout)
                findViewById(R.id.charge_boost_container_4);
        vortexImage = (ImageView) findViewById(R.id.vortex_img);
        startVortexAnimation();
        successAnimation = (LottieAnimationView) findViewById(R.id.animation_success);
        boostedText = (TextView) findViewById(R.id.tv_boosting_boosted_battery);
        scanningText = (TextView) findViewById(R.id.tv_optimize_scanning_app);
        bindFeatureItems();
        if (charging) {
            applyChargingSettings();
        }
        scanTask = new ScanTask(this);
        scanTask.execute();
    }

    /**
     * An app counts as a user app when FLAG_SYSTEM is clear. An unknown name returns true, so a
     * process name such as "com.x:remote", which is not a package name, still counts as a user app
     * and stays a kill candidate.
     */
    public boolean isUserApp(String packageName) {
        int mask = ApplicationInfo.FLAG_SYSTEM;
        try {
            ApplicationInfo appInfo = packageManager.getApplicationInfo(packageName, 0);
            return (appInfo.flags & mask) == 0;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Before optimizeDone, back does nothing. After it, a normal launch takes the default back
     * behaviour, and finish() runs only if that throws. A launch from the notification or the
     * service opens ThankYouActivity and then finishes this screen.
     */
    @Override
    public void onBackPressed() {
        if (optimizeDone) {
            if (!fromNotification && !fastChargeFromService) {
                try {
                    super.onBackPressed();
                    return;
                } catch (Exception e) {
                }
            } else {
                startActivity(new Intent(NewOptimizeActivity.this, ThankYouActivity.class));
            }
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the saved language, or "default" when none is stored, before the screen's
        // strings are read.
        DeviceUtils.setAppLanguage(this,
                PrefUtils.getString(preferences, "my_battery_saver_language", "default"));
        AdManager.getInstance(this);
        DeviceUtils.incrementFeatureUseCount(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cancel(true) interrupts the worker thread, so a pending sleep in loadAppIcons throws
        // InterruptedException and the icon loop ends.
        if (scanTask != null) scanTask.cancel(true);
        if (adTemplate != null) adTemplate.destroyNativeAd();
        Runtime.getRuntime().gc();
    }

    /**
     * Starts the view offset right by its own width and moves it into place over 500 ms; fillAfter
     * keeps the end position. With a width of 720 it slides from x+720 to x, while a view not yet
     * laid out has width 0 and shows no slide.
     */
    public void slideRightIn(View view) {
        view.setVisibility(View.VISIBLE);
        TranslateAnimation animate = new TranslateAnimation(view.getWidth(), 0, 0, 0);
        animate.setDuration(500);
        animate.setFillAfter(true);
        view.startAnimation(animate);
    }

    /**
     * Carries AppIconInfo as its progress type, moving each icon from loadAppIcons on the worker
     * thread to onProgressUpdate on the UI thread.
     */
    private class ScanTask extends AsyncTask<Void, AppIconInfo, Void> {

        private WeakReference<NewOptimizeActivity> activityRef;

        private ScanTask(NewOptimizeActivity context) {
            activityRef = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Killing finishes before the first icon is published, so the flying icons show after
            // the real work is done.
            collectProcessesToKill();

            loadAppIcons(this);
            return null;
        }

        public void publishAppIcon(AppIconInfo appIcon) {
            publishProgress(appIcon);
        }

        /**
         * AsyncTask skips this after cancel, so a screen destroyed mid-scan never updates views,
         * stores a time or broadcasts.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (activityRef.get() != null) {
                scanningText.setVisibility(View.GONE);
                boostedText.setVisibility(View.VISIBLE);
                if (charging) {
                    boostedText.setText(getString(R.string.optimize_battery_fast_charge_boosted));
                } else {
                    boostedText.setText(getString(R.string.optimize_battery_phone_boosted));
                }

                Animation animation = AnimationUtils.loadAnimation(getApplicationContext(),
                        R.anim.anim_scale_finish_boost);
                boostedText.startAnimation(animation);
                playSuccessAnimation();
                // Stores the finish time in milliseconds since the epoch.
                PrefUtils.putLong(preferences, "key_time_optimized_battery",
                        System.currentTimeMillis());
                Intent it = new Intent();
                // Announces the finished boost so receivers for this action elsewhere in the app
                // can react.
                it.setAction("smarttool.alterel.batterysaver.phonebooster.phoneoptimizer.action_optimized_battery");
                sendBroadcast(it);
            }
        }

        /**
         * Places one icon per published item: with containerIndex at 0, the icon goes to container
         * 0 at a random placement from row one and plays anim_optimize_1. The fifth icon wraps
         * back to container 0.
         */
        @Override
        protected void onProgressUpdate(AppIconInfo... values) {
            int gravityColumn = new Random().nextInt(gravityRowOne.length);
            int iconSize = (int) getResources().getDimension(R.dimen.item_new_optimize_width_height);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.height = iconSize;
            params.width = iconSize;
            params.gravity = gravityGrid[containerIndex][gravityColumn];
            Animation animation;
            if (containerIndex == 0) {
                animation = AnimationUtils.loadAnimation(NewOptimizeActivity.this,
                        R.anim.anim_optimize_1);
            } else if (containerIndex == 1) {
                animation = AnimationUtils.loadAnimation(NewOptimizeActivity.this,
                        R.anim.anim_optimize_2);
            } else if (containerIndex == 2) {
                animation = AnimationUtils.loadAnimation(NewOptimizeActivity.this,
                        R.anim.anim_optimize_3);
            } else if (containerIndex == 3) {
                animation = AnimationUtils.loadAnimation(NewOptimizeActivity.this,
                        R.anim.anim_optimize_4);
            } else {
                animation = AnimationUtils.loadAnimation(NewOptimizeActivity.this,
                        R.anim.anim_optimize_0);
            }
            final ImageView iconView = new ImageView(NewOptimizeActivity.this);
            chargeBoostContainers[containerIndex].addView(iconView, params);
            containerIndex++;
            // Wraps after the last container so the index never goes out of bounds in
            // chargeBoostContainers or gravityGrid.
            if (containerIndex >= chargeBoostContainers.length) containerIndex = 0;
            iconView.setImageDrawable(values[0].icon);
            iconView.startAnimation(animation);
            scanningText.setVisibility(View.VISIBLE);
            // Formats with the app's locale and shows the package name of the icon just placed.
            scanningText.setText(String.format(DeviceUtils.getLocale(NewOptimizeActivity.this),
                    getString(R.string.optimize_battery_scanning_application), values[0].packageName));
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Hides each icon when its flight ends, so finished icons do not pile up on
                    // screen.
                    iconView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            super.onProgressUpdate(values);
        }
    }

    /**
     * Pairs one package name with its icon; the name fills the scanning text and the icon fills
     * the flying view.
     */
    static class AppIconInfo {
        String packageName;
        Drawable icon;

        AppIconInfo(String packageName, Drawable icon) {
            this.packageName = packageName;
            this.icon = icon;
        }
    }
}
