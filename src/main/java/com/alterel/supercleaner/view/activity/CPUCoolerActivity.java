/*
 * Scans for running processes and installed packages on a background thread, asks the system to
 * kill each one not on the protected list, and moves the screen from a scanning animation to a
 * cooled state. initData sets the activity manager, package manager and protected list before
 * setupViews starts KillProcessesTask, because the task reads all three. The task first collects
 * process names by API level and kills the unprotected ones without any label updates. It then
 * collects up to 81 package names and handles the first 61 one at a time, publishing each name to
 * the scanning label. onPostExecute swaps the CPU and ripple animations for the success animation
 * and the cooled text.
 */
package com.alterel.supercleaner.view.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.airbnb.lottie.LottieAnimationView;
import com.alterel.supercleaner.base.BaseToolbarActivity;
import com.alterel.supercleaner.model.ProtectedApp;
import com.alterel.supercleaner.model.ProtectedAppsLoader;
import com.alterel.supercleaner.ui.MyTextView;
import com.alterel.supercleaner.util.AdManager;
import com.alterel.supercleaner.util.DeviceUtils;
import com.jaredrummler.android.processes.AndroidProcesses;
import com.jaredrummler.android.processes.models.AndroidAppProcess;
import com.jaredrummler.android.processes.models.AndroidProcess;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import smarttool.alterel.batterysaver.phonebooster.phoneoptimizer.R;

public class CPUCoolerActivity extends BaseToolbarActivity {
    private MyTextView scanningText;
    private MyTextView boostedText;
    private LottieAnimationView cpuAnimation;
    private LottieAnimationView successAnimation;
    private ImageView rippleView;
    private ActivityManager activityManager;
    private boolean cooled;
    /**
     * Rebuilt on every call to loadRunningProcesses and read only by killUnprotectedProcesses.
     */
    private ArrayList<String> processNames;
    /**
     * Loaded once in initData; isProtected matches names against it without regard to case.
     */
    private ArrayList<ProtectedApp> protectedApps;
    private ProtectedAppsLoader protectedAppsLoader;
    /**
     * Rebuilt by loadInstalledPackages and read by killPackageProcesses, which handles only its
     * first 61 entries.
     */
    private ArrayList<String> packageNames;
    private PackageManager packageManager;
    /**
     * Created in setupViews before execute, because killPackageProcesses publishes progress
     * through it from the worker thread.
     */
    private KillProcessesTask killTask;
    /**
     * Stays false unless the launching extras set it; when true, the interstitial is skipped and
     * back leads to ThankYouActivity.
     */
    private boolean fromNotification;
    /**
     * Runs on the task's worker thread and sleeps 100 ms per name, so 61 names take at least about
     * 6.1 seconds.
     */
    private void killPackageProcesses() {
        int index = 0;

        // Kills at most the first 61 collected packages
        while (index < this.packageNames.size() && index <= 60) {
            String packageName = this.packageNames.get(index);
            // Published before the protection check, so protected names still appear on the
            // scanning label.
            this.killTask.reportProcess(packageName);
            try {
                // A failed kill is logged and the loop moves on to the next name.
                if (!this.isProtected(packageName)) this.activityManager.killBackgroundProcesses(packageName);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            try {
                Thread.sleep(100L);
            } catch (InterruptedException interruptedException) {
                interruptedException.printStackTrace();
            }
            index = index + 1;
        }
    }
    private void startRippleAnimation() {
        // setAnimation attaches the animation to the view; onPostExecute clears it before starting
        // the zoom-out.
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.main_circle_outer_zoom_in);
        this.rippleView.setAnimation(animation);
    }
    /**
     * Prefers user-installed packages other than this app, then tops up from all packages when
     * fewer than 80 were found; both passes stop at 81 names.
     */
    private void loadInstalledPackages() {
        this.packageNames = new ArrayList<>();
        String ownPackage = this.getApplicationContext().getPackageName();
        List<ApplicationInfo> installedApps = this.packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
        int count = 0;
        for (ApplicationInfo applicationInfo : installedApps) {
            // The check comes before the add, so the pass ends after the 81st name.
            if (count > 80) {
                break;
            }
            // Packages that DeviceUtils.isSystemApp reports are skipped here and can only come in
            // through the top-up pass.
            if (!applicationInfo.packageName.equalsIgnoreCase(ownPackage) && !DeviceUtils.isSystemApp(applicationInfo)) {
                this.packageNames.add(applicationInfo.packageName);
                count = count + 1;
            }
        }
        // Too few user apps: top up from all installed packages
        if (this.packageNames.size() < 80) {
            // This pass skips packages the first pass already added. Example: 30 user apps leave
            // count at 30, and this pass adds 51 others to reach 81.
            for (ApplicationInfo applicationInfo : installedApps) {
                if (count > 80) {
                    // Nothing follows the top-up loop, so return here just ends the method.
                    return;
                }
                if (!applicationInfo.packageName.equalsIgnoreCase(ownPackage) && !this.packageNames.contains(applicationInfo.packageName)) {
                    this.packageNames.add(applicationInfo.packageName);
                    count = count + 1;
                }
            }
        }
    }
    /**
     * Picks the source of names by API level: getRunningAppProcesses below Lollipop,
     * AndroidProcesses up to Marshmallow, running services on API 24 and 25, and every installed
     * package on any later level.
     */
    private void loadRunningProcesses() {
        this.processNames = new ArrayList<>();
        String ownPackage = this.getApplicationContext().getPackageName();
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt < Build.VERSION_CODES.LOLLIPOP) {
            List<ActivityManager.RunningAppProcessInfo> list = this.activityManager.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : list) {
                // This app's own process name is left out of the list.
                if (!runningAppProcessInfo.processName.equals(ownPackage)) {
                    this.processNames.add(runningAppProcessInfo.processName);
                }
            }
        } else if (sdkInt <= Build.VERSION_CODES.M) {
            Iterator<AndroidAppProcess> iterator;
            for (iterator = AndroidProcesses.getRunningAppProcesses().iterator(); iterator.hasNext(); ) {
                AndroidProcess process = iterator.next();
                if (!process.name.equals(ownPackage)) {
                    this.processNames.add(process.name);
                }
            }
        } else {
            // Above Marshmallow, except on API 24 and 25, each installed package name other than
            // this app's is used as a process name.
            if (sdkInt != Build.VERSION_CODES.N && sdkInt != Build.VERSION_CODES.N_MR1) {
                for (ApplicationInfo applicationInfo : this.packageManager.getInstalledApplications(PackageManager.GET_META_DATA)) {
                    if (!applicationInfo.packageName.equalsIgnoreCase(this.getPackageName())) {
                        this.processNames.add(applicationInfo.packageName);
                    }
                }
            } else {
                // API 24/25: collect process names from the running services
                // Reads at most 1000 services. A process is skipped only when it repeats the
                // previous entry, so non-adjacent repeats are still added.
                List<ActivityManager.RunningServiceInfo> list = this.activityManager.getRunningServices(1000);
                String lastProcess = "";
                for (ActivityManager.RunningServiceInfo runningServiceInfo : list) {
                    // Each service's process, pid, uid and foreground flag go into a
                    // RunningAppProcessInfo, and only its processName reaches the list.
                    ActivityManager.RunningAppProcessInfo processInfo = new ActivityManager.RunningAppProcessInfo(runningServiceInfo.process, runningServiceInfo.pid, null);
                    processInfo.uid = runningServiceInfo.uid;
                    processInfo.importance = runningServiceInfo.foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND : ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
                    if (!lastProcess.equals(runningServiceInfo.process)) {
                        lastProcess = runningServiceInfo.process;
                        this.processNames.add(processInfo.processName);
                    }
                }
            }
        }
        // The kill runs at the end of collection and before loadInstalledPackages, so these names
        // never reach the scanning label.
        this.killUnprotectedProcesses();
    }
    /**
     * Kills each unprotected name in processNames with no pause and no published progress.
     */
    private void killUnprotectedProcesses() {
        int size = this.processNames.size();
        int index = 0;
        ActivityManager activityManager = null;
        while (index < size) {
            String processName = this.processNames.get(index);
            boolean isProtected = this.isProtected(processName);
            // The field is copied into the local only for unprotected names; if the manager is
            // null, the kill is skipped.
            if (!isProtected && (activityManager = this.activityManager) != null) {
                try {
                    activityManager.killBackgroundProcesses(processName);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
            index = index + 1;
        }
    }
    /**
     * Returns true on the first protected app whose package name matches; an empty protected list
     * leaves every name unprotected.
     */
    private boolean isProtected(String packageName) {
        Iterator<ProtectedApp> iterator = this.protectedApps.iterator();
        while (iterator.hasNext()) {
            ProtectedApp protectedApp = iterator.next();
            if (packageName.equalsIgnoreCase(protectedApp.getPackageName())) {
                return true;
            }
        }
        return false;
    }
    @Override
    public int getLayoutId() {
        return R.layout.activity_cpu_cooler;
    }
    @Override
    public int getTitleResId() {
        return R.string.home_btn_cpu_cooler;
    }
    // The views are bound in setupViews, which starts the scan once initData has set what it uses.
    @Override
    public void initViews() {
    }
    @Override
    public void initData() {
        // Gets the ad manager instance before the interstitial check further down.
        AdManager.getInstance(this);
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            // getBoolean returns false when the key is absent.
            this.fromNotification = bundle.getBoolean("request_feature_from_notification");
        }
        this.activityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        this.packageManager = this.getPackageManager();
        this.protectedAppsLoader = new ProtectedAppsLoader(this);
        this.protectedApps = this.protectedAppsLoader.load();
        DeviceUtils.incrementFeatureUseCount(this);
        if (!this.fromNotification) {
            // The interstitial shows only when the screen is not opened from a notification.
            AdManager.getInstance(this).showInterstitial(null);
        }
        // Must come last, because the task it starts reads the managers and the protected list set
        // above.
        this.setupViews();
    }
    /**
     * The views must be bound before execute, because onProgressUpdate and onPostExecute use them
     * on the UI thread.
     */
    public void setupViews() {
        this.boostedText = this.findViewById(R.id.tv_boosting_boosted_phone);
        this.scanningText = this.findViewById(R.id.tv_optimize_scanning_app);
        this.cpuAnimation = this.findViewById(R.id.animation_cpu);
        this.successAnimation = this.findViewById(R.id.animation_success);
        this.rippleView = this.findViewById(R.id.cpu_cooler_circle_outer_ripple);
        this.startRippleAnimation();
        this.killTask = new KillProcessesTask();
        this.killTask.execute();
    }
    @Override
    public void onBackPressed() {
        // From a notification, back opens ThankYouActivity and finishes this screen instead of
        // returning to the previous one.
        if (this.fromNotification) {
            Intent intent = new Intent(this, ThankYouActivity.class);
            this.startActivity(intent);
            this.finish();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Carries out the whole cooling pass; its String result is always null, and onPostExecute does
     * not read it.
     */
    private class KillProcessesTask extends AsyncTask<Void, String, String> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Order matters: running processes are killed first, then packageNames is built and
            // only afterwards read by the kill loop.
            CPUCoolerActivity.this.loadRunningProcesses();
            CPUCoolerActivity.this.loadInstalledPackages();
            CPUCoolerActivity.this.killPackageProcesses();
            return null;
        }
        /**
         * Lets the outer class reach the protected publishProgress from the worker thread; each
         * name arrives in onProgressUpdate on the UI thread.
         */
        public void reportProcess(String processName) {
            this.publishProgress(processName);
        }
        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // The label becomes visible on the first progress update.
            if (CPUCoolerActivity.this.scanningText.getVisibility() != View.VISIBLE) {
                CPUCoolerActivity.this.scanningText.setVisibility(View.VISIBLE);
            }
            // Puts the name into the scanning string using the locale from DeviceUtils.
            String text = String.format(DeviceUtils.getLocale(CPUCoolerActivity.this), CPUCoolerActivity.this.getString(R.string.optimize_battery_scanning_application), values[0]);
            CPUCoolerActivity.this.scanningText.setText(text);
        }
        @Override
        protected void onPostExecute(String result) {
            // Each view gets its own zoom-out Animation instance, loaded from the same resource.
            Animation cpuZoomOut = AnimationUtils.loadAnimation(CPUCoolerActivity.this, R.anim.anim_object_zoom_out);
            Animation rippleZoomOut = AnimationUtils.loadAnimation(CPUCoolerActivity.this, R.anim.anim_object_zoom_out);
            // The Lottie loop is stopped before the view zooms out.
            CPUCoolerActivity.this.cpuAnimation.cancelAnimation();
            CPUCoolerActivity.this.cpuAnimation.startAnimation(cpuZoomOut);
            CPUCoolerActivity.this.rippleView.clearAnimation();
            CPUCoolerActivity.this.rippleView.startAnimation(rippleZoomOut);
            CPUCoolerActivity.this.successAnimation.setVisibility(View.VISIBLE);
            CPUCoolerActivity.this.boostedText.setVisibility(View.VISIBLE);
            CPUCoolerActivity.this.boostedText.setText(CPUCoolerActivity.this.getString(R.string.optimize_phone_cooled));

            // The scanning label is hidden once the success state is shown.
            CPUCoolerActivity.this.scanningText.setVisibility(View.GONE);
            // Marks the pass as finished once the success views are shown.
            CPUCoolerActivity.this.cooled = true;
        }
    }
}
