/*
 * Scans installed apps with AppScanTask and lists the rarely used ones that it returns. initViews
 * counts a use of the feature and asks AdManager to show an interstitial. initData finds the views
 * and starts the scan. The callback shows the loading animation, names each app as it is scanned,
 * and on finish stores the list, plays the zoom-out animations and attaches the adapter. Tapping
 * an app opens its detail dialog, and back is ignored while the list is scrolling.
 */
package com.alterel.supercleaner.deepclean;

import android.os.AsyncTask;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.alterel.supercleaner.appmanager.AppManagerFragment;
import com.alterel.supercleaner.base.BaseToolbarActivity;
import com.alterel.supercleaner.deepclean.model.RarelyUsedAppItem;
import com.alterel.supercleaner.deepclean.task.AppScanTask;
import com.alterel.supercleaner.dialog.AppDetailDialog;
import com.alterel.supercleaner.home.AppListAdapter;
import com.alterel.supercleaner.util.AdManager;
import com.alterel.supercleaner.util.DeviceUtils;
import com.alterel.supercleaner.ui.MyTextView;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;

import smarttool.alterel.batterysaver.phonebooster.phoneoptimizer.R;

public class RarelyUsedAppActivity extends BaseToolbarActivity implements AppListAdapter.AppClickListener {

    /**
     * Set only when the scan finishes. It is the same list handed to the adapter, so click
     * positions index it directly.
     */
    private ArrayList<RarelyUsedAppItem> apps;
    private FastScrollRecyclerView recyclerView;
    private MyTextView scanningText;
    private AppListAdapter adapter;
    private LottieAnimationView loadingAnimation;
    /**
     * Kept so onDestroy can cancel a scan that is still running.
     */
    private AppScanTask scanTask;
    @Override
    public int getLayoutId() {
        return R.layout.activity_rarely_used_app;
    }

    @Override
    public int getTitleResId() {
        return R.string.deep_clean_app_rarely_used_title;
    }

    @Override
    public void initViews() {

        DeviceUtils.incrementFeatureUseCount(this);

        // No listener is passed, so nothing here waits for the ad to close.
        AdManager.getInstance(this).showInterstitial(null);
    }

    @Override
    public void initData() {

        recyclerView = findViewById(R.id.app_manager_list_rarely_used_app);
        loadingAnimation = findViewById(R.id.anim_loading);
        scanningText = findViewById(R.id.tv_scanning_app);

        scanTask = new AppScanTask(this, new ScanCallback() {
            @Override
            public void onScanStarted() {
                loadingAnimation.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAppScanned(RarelyUsedAppItem item) {
                // Each scanned app's name is put into the localized "scanning" string using the
                // device locale.
                scanningText.setText(String.format(
                        DeviceUtils.getLocale(RarelyUsedAppActivity.this),
                        getString(R.string.optimize_battery_scanning_application),
                        item.getAppName()));
            }

            @Override
            public void onScanFinished(ArrayList<RarelyUsedAppItem> apps) {

                RarelyUsedAppActivity.this.apps = apps;

                // Each view gets its own Animation instance loaded from the same zoom-out
                // resource.
                Animation hideAnim = AnimationUtils.loadAnimation(RarelyUsedAppActivity.this,
                        R.anim.anim_object_zoom_out);
                Animation scanningTextAnim = AnimationUtils.loadAnimation(RarelyUsedAppActivity.this,
                        R.anim.anim_object_zoom_out);

                // The Lottie playback is stopped before the view animation starts on it.
                loadingAnimation.cancelAnimation();
                loadingAnimation.startAnimation(hideAnim);

                scanningText.startAnimation(scanningTextAnim);

                adapter = new AppListAdapter(RarelyUsedAppActivity.this, apps, RarelyUsedAppActivity.this);
                final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(RarelyUsedAppActivity.this);
                recyclerView.setLayoutManager(linearLayoutManager);
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                recyclerView.setAdapter(adapter);
                DeviceUtils.playLayoutAnimation(recyclerView);

            }
        });
        // The thread pool executor lets the scan run alongside other AsyncTasks instead of queuing
        // on the default serial executor.
        scanTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A scan still running stops and no longer reports to this screen.
        if (scanTask != null) scanTask.cancel(true);
    }

    @Override
    public void onAppClick(int position) {
        // position indexes the same list that was handed to the adapter.
        RarelyUsedAppItem app = apps.get(position);

        AppDetailDialog appDetailDialog = new AppDetailDialog(this, app, AppManagerFragment.AppType.USER);
        appDetailDialog.show();
    }

    @Override
    public void onBackPressed() {
        // A back press while the list is dragging or settling is dropped, not queued.
        if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
            super.onBackPressed();
        }
    }
}
