/*
 * Builds the home dashboard: gauges for storage use, CPU temperature and RAM use, buttons that
 * open the cleaner and info screens, an auto-scrolling feature carousel and a native ad. setupList
 * looks up every view and wires the click handlers, then fills the gauges once and starts the
 * carousel. After that, updateStorage and updateCpuAndRam redraw the gauges from fresh device
 * readings on each onResume and on each battery broadcast. batteryReceiver stores the last
 * BatteryInfo it received, and the device-info button passes it on. Most storage-based screens
 * first check storage permission and show a dialog instead when it is missing.
 */
package com.alterel.supercleaner.appmanager;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import com.alterel.supercleaner.MainActivity;
import com.alterel.supercleaner.model.BatteryInfo;
import com.alterel.supercleaner.deepclean.DeepCleanActivity;
import com.alterel.supercleaner.deepclean.RarelyUsedAppActivity;
import com.alterel.supercleaner.dialog.ActionDialog;
import com.alterel.supercleaner.dialog.DialogActionListener;
import com.alterel.supercleaner.duplicate.FindDuplicateFileActivity;
import com.alterel.supercleaner.junk.util.SizeFormatter;
import com.alterel.supercleaner.base.LayoutFragment;
import com.alterel.supercleaner.home.HomeFeatureAdapter;
import com.alterel.supercleaner.junkcleaner.ui.JunkCleanActivity;
import com.alterel.supercleaner.util.AdManager;
import com.alterel.supercleaner.util.DeviceUtils;
import com.alterel.supercleaner.util.PrefUtils;
import com.alterel.supercleaner.optimize.NewOptimizeActivity;
import com.alterel.supercleaner.storageanalyze.StorageAnalyzeActivity;
import com.alterel.supercleaner.ui.MyTextView;
import com.alterel.supercleaner.ui.circleprogressbar.CircularProgressView;
import com.alterel.supercleaner.view.activity.AppManagerActivity;
import com.alterel.supercleaner.view.activity.CPUCoolerActivity;
import com.alterel.supercleaner.view.activity.DeviceInfoActivity;
import com.google.android.ads.nativetemplates.TemplateView;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

import me.relex.circleindicator.CircleIndicator3;
import smarttool.alterel.batterysaver.phonebooster.phoneoptimizer.R;

public class MainFragment extends LayoutFragment {
    private TemplateView nativeAdView;
    /**
     * Created in initViewPager and cancelled, purged and cleared in onDestroy. While it runs, it
     * drives the carousel from a background thread.
     */
    private Timer autoScrollTimer;
    private RelativeLayout deviceInfoButton, duplicateFilesButton, appManagerButton, analyzeStorageButton, rarelyUsedButton, deepCleanButton;
    private FrameLayout junkCleanButton;
    /**
     * Holds the latest value from the ACTION_BATTERY_CHANGED_SEND broadcast. It stays null until
     * one arrives, so the device-info screen may receive a null extra.
     */
    private BatteryInfo batteryInfo;
    private MyTextView freeStorageText, totalStorageText, usedStorageText, storagePercentText;
    private CircularProgressView storageProgress, cpuProgress, ramProgress;
    private MyTextView cpuValueText, ramValueText, ramFreeText, ramTotalText;
    private ImageView outerCircleImage, rippleCircleImage;
    private Button cleanButton;
    private LinearLayout ramInfoLayout, cpuInfoLayout;
    private ViewPager2 featureViewPager;

    /**
     * Registered in registerBatteryReceiver and unregistered in onDestroy. Of the three registered
     * actions, only ACTION_BATTERY_CHANGED_SEND leads to any work here.
     */
    BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                if (intent.getAction().equals("smarttool.alterel.batterysaver.phonebooster.phoneoptimizer.ACTION_BATTERY_CHANGED_SEND")) {
                    // Reading the parcelable or redrawing can throw; the exception is printed and
                    // the broadcast dropped, so the receiver never crashes the fragment.
                    try {
                        batteryInfo = intent.getParcelableExtra("battery_info_key");
                        updateBatteryUi();
                        return;
                    } catch (Exception exception) {
                        exception.printStackTrace();
                        return;
                    }
                }

                if (intent.getAction().equalsIgnoreCase("smarttool.alterel.batterysaver.phonebooster.phoneoptimizer.action_optimized_battery")) {
                    return;
                }
            }
        }
    };

    private void initViewPager() {
        featureViewPager = view.findViewById(R.id.my_viewpager_main_feature);
        HomeFeatureAdapter adapter = new HomeFeatureAdapter(context);
        featureViewPager.setAdapter(adapter);
        // Each page gets pageMarginAndoffset of padding on both left and right, so two
        // neighbouring pages sit twice that value apart.
        SpacingItemDecoration spacingItemDecoration = new SpacingItemDecoration(R.dimen.pageMarginAndoffset);
        featureViewPager.addItemDecoration(spacingItemDecoration);
        CircleIndicator3 circleIndicator = view.findViewById(R.id.my_viewpager_main_feature_indicator);
        circleIndicator.setViewPager(featureViewPager);
        adapter.registerAdapterDataObserver(circleIndicator.getAdapterDataObserver());
        // One page is kept built on each side of the current page, so the neighbours exist for the
        // transformer to shift into view as previews.
        featureViewPager.setOffscreenPageLimit(1);

        int pxOfDp = (int) getResources().getDimension(R.dimen.pagerOffset);
        // The shift per page is pagerOffset plus pageMarginAndoffset. For example, 20 px plus 16
        // px gives 36 px, which PageTransformer multiplies by each page's position.
        int pxOfDpWithOffset = (int) getResources().getDimension(R.dimen.pageMarginAndoffset) + pxOfDp;
        PageTransformer pageTransformer = new PageTransformer(pxOfDpWithOffset);
        featureViewPager.setPageTransformer(pageTransformer);
        // Try to swap the pager's scroller for one with a fixed scroll duration
        try {
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            AccelerateInterpolator sInterpolator = new AccelerateInterpolator();
            SlowScroller slowScroller = new SlowScroller(featureViewPager.getContext(), sInterpolator);
            scrollerField.set(featureViewPager, slowScroller);
        } catch (NoSuchFieldException | IllegalArgumentException | IllegalAccessException e) {
        }

        // Advance to the next page periodically, wrapping around after the last one
        final Handler handler = new Handler();
        // Wraps at the end. With 3 pages, current item 2 equals itemCount − 1, so the pager jumps
        // to 0; from item 0 or 1 it moves to the next page.
        final Runnable scrollRunnable = () -> {
            if (featureViewPager.getCurrentItem() == adapter.getItemCount() - 1) {
                featureViewPager.setCurrentItem(0, true);
            } else {
                featureViewPager.setCurrentItem(featureViewPager.getCurrentItem() + 1, true);
            }
        };
        autoScrollTimer = new Timer();
        // TimerTask runs on the Timer's own thread, so it only posts to the Handler, which was
        // created on the thread that called initViewPager. The first advance comes after 1.5 s and
        // each later one every 5 s.
        autoScrollTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(scrollRunnable);
            }
        }, 1500, 5000);
    }

    /**
     * The ad view is looked up in the activity, not in this fragment's layout. When the fragment
     * has no activity, nativeAdView stays null, which onDestroy and hideNativeAd both tolerate.
     */
    private void loadNativeAd() {
        if (getActivity() != null) {
            nativeAdView = getActivity().findViewById(R.id.my_native_ads_template);
            AdManager.getInstance(context).loadNativeAd(nativeAdView, true);
        }
    }

    /**
     * Despite the name, this refreshes only the storage, CPU and RAM gauges; the received
     * BatteryInfo itself is not displayed here.
     */
    private void updateBatteryUi() {
        updateStorage();
        updateCpuAndRam();
    }

    private void refreshStatus() {
        // junkCleanButton is set only once setupList has run, so it marks that the storage views
        // may be in place before updateStorage writes to them.
        if (junkCleanButton != null) {
            updateStorage();
        }

        updateCpuAndRam();
    }

    /**
     * Shared by every storage-gated button: analyze storage, deep clean, clean, junk clean and
     * duplicate files.
     */
    private void showStoragePermissionDialog() {
        ActionDialog actionDialog = new ActionDialog(context);
        actionDialog.setCancelable(true);
        actionDialog.setTitleVisible(true);
        actionDialog.setTitleRes(R.string.app_name);
        actionDialog.setMessage(getString(R.string.str_junk_clean_read_storage_permission_detail));
        actionDialog.setButtonListener(new DialogActionListener() {
            @Override
            public void onLeftClick() {
            }

            @Override
            public void onRightClick() {
                // From Android 11 the user is sent to the all-files-access settings for this
                // package. If that intent cannot be started, the general all-files-access list is
                // opened instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    try {
                        Uri uri = Uri.parse("package:smarttool.alterel.batterysaver.phonebooster.phoneoptimizer");
                        Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, uri);
                        startActivity(intent);
                    } catch (Exception e) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                        startActivity(intent);
                    }
                } else {
                    // Older releases ask for the runtime permission directly. The cast requires
                    // the hosting context to be MainActivity, which receives the result under
                    // request code 9999.
                    ActivityCompat.requestPermissions((MainActivity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 9999);
                }
            }
        });
        actionDialog.show();
    }

    private void showUsageAccessDialog() {
        ActionDialog actionDialog = new ActionDialog(context);
        // The dialog cannot be dismissed by back or outside taps, so the user has to answer
        // through its buttons.
        actionDialog.setCancelable(false);
        actionDialog.setTitleVisible(false);
        actionDialog.setMessage(getString(R.string.dialog_usage_access_permission_message));
        actionDialog.addContentView(getLayoutInflater().inflate(R.layout.view_battery_master_guide, null));
        actionDialog.setRightButtonText(R.string.grant_permission);
        actionDialog.setButtonListener(new DialogActionListener() {
            @Override
            public void onLeftClick() {
            }

            @Override
            public void onRightClick() {
                DeviceUtils.openUsageAccessSettings(context);
            }
        });
        actionDialog.show();
    }

    /**
     * The temperature is clamped to 100 before both the label and the progress value. For example,
     * a reading of 105.3 shows as 100.0 ℃ and sets the progress to 100.
     */
    private void updateCpuAndRam() {
        float cpuTemperature = DeviceUtils.getCpuTemperature();
        if (cpuTemperature > 100.f) {
            cpuTemperature = 100.f;
        }

        // The unit preference defaults to 1, which means Celsius. Any other stored value selects
        // Fahrenheit, converted from the already clamped Celsius value.
        if (PrefUtils.getInt(preferences, "temperature_unit", 1) == 1) {
            this.cpuValueText.setText(String.format(DeviceUtils.getLocale(context), "%.1f ℃", cpuTemperature) + "\n CPU");
        } else {
            float fahrenheit = DeviceUtils.celsiusToFahrenheit(cpuTemperature);
            this.cpuValueText.setText(String.format(DeviceUtils.getLocale(context), "%.1f °F", fahrenheit) + "\n CPU");
        }

        // The gauge always uses the Celsius figure, truncated to an int, even when the label shows
        // Fahrenheit.
        this.cpuProgress.setCurrentProgress((int) cpuTemperature);
        long totalMemory = DeviceUtils.getTotalMemory(context);
        long availableMemory = DeviceUtils.getAvailableMemory(context);
        // The 100L keeps the multiplication in long arithmetic before the division. For example,
        // total 4000 MB and available 1000 MB give (3000 × 100) / 4000 = 75, shown as "75%\n RAM".
        int memoryUsage = (int) ((totalMemory - availableMemory) * 100L / totalMemory);
        this.ramValueText.setText((memoryUsage ) + "%\n RAM");
        this.ramProgress.setCurrentProgress(memoryUsage);
        this.ramFreeText.setText(String.format(DeviceUtils.getLocale(context), getString(R.string.junk_clean_free),  SizeFormatter.format(context, availableMemory)));
        this.ramTotalText.setText( SizeFormatter.format(context, totalMemory));
    }

    private void updateStorage() {
        long availableSpace = DeviceUtils.getAvailableStorage();
        long totalSpace = DeviceUtils.getTotalStorage();
        long usedSpace = totalSpace - availableSpace;
        this.usedStorageText.setText( SizeFormatter.format(context, usedSpace) + " " + getResources().getString(R.string.used));

        // For example, total 64 GB and available 16 GB leave 48 GB used, so 48 / 64 × 100 = 75.0;
        // the progress gets 75.0 of 100 and the label reads "75".
        double usedPercentage = (double) usedSpace / totalSpace * 100.0d;
        this.storageProgress.setProgress(usedPercentage, 100.0d);
        this.storagePercentText.setText(String.format(DeviceUtils.getLocale(context), "%.0f", usedPercentage));
        this.freeStorageText.setText(String.format(DeviceUtils.getLocale(context), getString(R.string.junk_clean_free),  SizeFormatter.format(context, availableSpace)));
        this.totalStorageText.setText(String.format(DeviceUtils.getLocale(context), getString(R.string.junk_clean_total),  SizeFormatter.format(context, totalSpace)));
    }

    private void startOuterRotation() {
        // Starts a rotation built by DeviceUtils with the arguments 1 and 4000 on the outer ring
        // image.
        Animation outerRotation = DeviceUtils.createRotateAnimation(context, 1, 4000);
        this.outerCircleImage.startAnimation(outerRotation);
    }

    private void startRippleAnimation() {
        Animation rippleAnimation = AnimationUtils.loadAnimation(context, R.anim.main_circle_outer_zoom_in);
        // setAnimation only attaches the animation to the view, unlike startAnimation on the outer
        // ring.
        this.rippleCircleImage.setAnimation(rippleAnimation);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration made in setupReceiver through registerBatteryReceiver.
        context.unregisterReceiver(batteryReceiver);
        if (nativeAdView != null) {
            nativeAdView.destroyNativeAd();
        }
        if (autoScrollTimer != null) {
            // cancel stops all future runs, purge drops the cancelled task from the queue, and
            // nulling the field makes a repeated onDestroy skip this block.
            autoScrollTimer.cancel();
            autoScrollTimer.purge();
            autoScrollTimer = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        Intent intent = new Intent();
        intent.setAction("smarttool.alterel.batterysaver.phonebooster.phoneoptimizer.ACTION_BATTERY_NEED_UPDATE");
        // Sends a request for fresh battery data. Any ACTION_BATTERY_CHANGED_SEND broadcast that
        // arrives reaches batteryReceiver, which redraws the gauges again.
        context.sendBroadcast(intent);

        refreshStatus();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_main;
    }

    @Override
    public void setupReceiver() {
        // The saved language falls back to "default" when none is stored, and it is applied before
        // the receiver is registered.
        String language = PrefUtils.getString(preferences, "my_battery_saver_language", "default");
        DeviceUtils.setAppLanguage(context, language);

        registerBatteryReceiver();
    }

    @Override
    public void setupList() {
        // Uses getActivity(), so it is not affected by the view lookups that follow.
        loadNativeAd();

        freeStorageText = view.findViewById(R.id.tv_total_storage_used);
        totalStorageText = view.findViewById(R.id.tv_storage_total_device);

        ramInfoLayout = view.findViewById(R.id.main_info_ram);
        ramInfoLayout.setOnClickListener(view -> startActivity(new Intent(context, NewOptimizeActivity.class)));

        analyzeStorageButton = view.findViewById(R.id.btn_analyze_storage);
        analyzeStorageButton.setOnClickListener(view -> {
            if (!DeviceUtils.hasStoragePermission(context)) {
                showStoragePermissionDialog();
            } else {
                startActivity(new Intent(context, StorageAnalyzeActivity.class));
            }
        });

        rarelyUsedButton = view.findViewById(R.id.btn_show_rarely_used_app);
        rarelyUsedButton.setOnClickListener(view -> {
            // Below Lollipop the check is skipped. The button is hidden in that case anyway
            // further down, so the usage-access check only runs where the usage-stats permission
            // exists.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !DeviceUtils.hasUsageStatsPermission(context)) {
                showUsageAccessDialog();
            } else {
                startActivity(new Intent(context, RarelyUsedAppActivity.class));
            }
        });

        deepCleanButton = view.findViewById(R.id.btn_deep_clean);
        deepCleanButton.setOnClickListener(view -> {
            if (!DeviceUtils.hasStoragePermission(context)) {
                showStoragePermissionDialog();
            } else {
                startActivity(new Intent(context, DeepCleanActivity.class));
            }
        });

        outerCircleImage = view.findViewById(R.id.main_circle_outer);
        startOuterRotation();

        rippleCircleImage = view.findViewById(R.id.main_circle_outer_ripple);
        startRippleAnimation();

        cleanButton = view.findViewById(R.id.home_btn_clean);
        cleanButton.setOnClickListener(view -> {
            if (!DeviceUtils.hasStoragePermission(context)) {
                showStoragePermissionDialog();
            } else {
                startActivity(new Intent(context, JunkCleanActivity.class));
            }
        });

        cpuInfoLayout = view.findViewById(R.id.main_info_cpu);
        cpuInfoLayout.setOnClickListener(view -> startActivity(new Intent(context, CPUCoolerActivity.class)));

        junkCleanButton = view.findViewById(R.id.btn_junk_clean);
        junkCleanButton.setOnClickListener(view -> {
            if (!DeviceUtils.hasStoragePermission(context)) {
                showStoragePermissionDialog();
            } else {
                startActivity(new Intent(context, JunkCleanActivity.class));
            }
        });

        // These three storage views, together with the two assigned at the top, must all be looked
        // up before the updateStorage call below writes to them.
        usedStorageText = view.findViewById(R.id.tv_storage_used);
        storagePercentText = view.findViewById(R.id.storage_progress_value);
        storageProgress = view.findViewById(R.id.storage_progress);
        updateStorage();

        cpuProgress = view.findViewById(R.id.main_info_cpu_progress);
        ramProgress = view.findViewById(R.id.main_info_ram_progress);

        cpuValueText = view.findViewById(R.id.main_info_cpu_value);
        ramValueText = view.findViewById(R.id.main_info_ram_value);

        ramFreeText = view.findViewById(R.id.tv_ram_free);
        ramTotalText = view.findViewById(R.id.tv_ram_total);

        // Runs only after all six CPU and RAM views above are assigned, since updateCpuAndRam
        // writes to each of them.
        updateCpuAndRam();

        deviceInfoButton = view.findViewById(R.id.btn_show_device_info);
        deviceInfoButton.setOnClickListener(view -> {
            Intent deviceIntent = new Intent(context, DeviceInfoActivity.class);
            // batteryInfo may still be null if no battery broadcast has arrived yet.
            deviceIntent.putExtra("batteryInfo", batteryInfo);
            startActivity(deviceIntent);
        });

        duplicateFilesButton = view.findViewById(R.id.btn_find_duplicate_files);
        duplicateFilesButton.setOnClickListener(view -> {
            if (!DeviceUtils.hasStoragePermission(context)) {
                showStoragePermissionDialog();
            } else {
                startActivity(new Intent(context, FindDuplicateFileActivity.class));
            }
        });

        appManagerButton = view.findViewById(R.id.btn_app_manager);
        appManagerButton.setOnClickListener(view -> startActivity(new Intent(context, AppManagerActivity.class)));

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            rarelyUsedButton.setVisibility(View.GONE);
        }

        // Runs last, so the carousel timer starts only after all dashboard views are wired.
        initViewPager();
    }

    void registerBatteryReceiver() {
        IntentFilter batteryFilter = new IntentFilter();
        batteryFilter.addAction("smarttool.alterel.batterysaver.phonebooster.phoneoptimizer.ACTION_BATTERY_CHANGED_SEND");
        batteryFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        batteryFilter.addAction("smarttool.alterel.batterysaver.phonebooster.phoneoptimizer.action_optimized_battery");

        context.registerReceiver(batteryReceiver, batteryFilter);
    }

    /**
     * Not static because it reads the fragment's context to turn the dimension resource into
     * pixels.
     */
    class SpacingItemDecoration extends RecyclerView.ItemDecoration {
        int spacing;

        public SpacingItemDecoration(int dimen) {
            this.spacing = (int) context.getResources().getDimension(dimen);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = spacing;
            outRect.right = spacing;
        }
    }

    static class PageTransformer implements ViewPager2.PageTransformer {
        int offsetPx;

        public PageTransformer(int offsetPx) {
            this.offsetPx = offsetPx;
        }

        @Override
        public void transformPage(View view, float position) {
            // position is 0 for the centred page and ±1 for its neighbours. For example, with
            // offsetPx 36, the page at position 1 moves 36 px left, pulling it partly into view.
            view.setTranslationX(-offsetPx * position);
            // The height shrinks by a quarter per page of distance. Position 0 keeps scale 1,
            // position 0.5 gives 0.875, and position ±1 gives 0.75.
            float scale = 1 - (0.25f * Math.abs(position));
            view.setScaleY(scale);
        }
    }

    /**
     * Both startScroll overloads pass the fixed 300 ms duration, ignoring any duration the caller
     * requests, with the interpolator given in the constructor.
     */
    static class SlowScroller extends Scroller {
        private int scrollDuration = 300;

        public SlowScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, scrollDuration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, scrollDuration);
        }
    }

    /**
     * Only hides the ad view and leaves the loaded ad in place; onDestroy is where destroyNativeAd
     * is called.
     */
    public void hideNativeAd() {
        if (nativeAdView != null) {
            nativeAdView.setVisibility(View.GONE);
        }
    }
}
