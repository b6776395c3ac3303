/*
 * Base activity that sets up the screen in a fixed order. It applies a fade transition, loads
 * preferences and applies the saved language, and inflates the layout from getLayoutId. It then
 * sets up the toolbar, then calls the subclass hooks initViews and initData. Because the layout is
 * inflated inside onCreate, a subclass must override getLayoutId or set layoutId before calling
 * super.onCreate.
 */
package com.alterel.supercleaner.base;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.alterel.supercleaner.dpreference.PreferenceStore;
import com.alterel.supercleaner.util.AdManager;
import com.alterel.supercleaner.util.DeviceUtils;
import com.alterel.supercleaner.util.PrefUtils;
import com.google.android.ads.nativetemplates.TemplateView;

import smarttool.alterel.batterysaver.phonebooster.phoneoptimizer.R;

public abstract class BaseToolbarActivity extends AppCompatActivity {

    public PreferenceStore preferences;
    protected int layoutId;
    protected Toolbar toolbar;
    protected TextView titleView;
    public TemplateView adTemplate;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.my_anim_fade_in,R.anim.my_anim_fade_out);
        preferences = DeviceUtils.getPreferences(this);
        // Runs before setContentView, so the layout is inflated after the saved language, or
        // "default", is applied.
        DeviceUtils.setAppLanguage(this, PrefUtils.getString(preferences, "my_battery_saver_language", "default"));
        setContentView(getLayoutId());
        initToolbar();
        initViews();
        initData();
    }


    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_navigation_back);
        setSupportActionBar(toolbar);
        // The up arrow is handled in onSupportNavigateUp, which turns it into a back press.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        titleView = toolbar.findViewById(R.id.toolbar_title);
        titleView.setText(getResources().getString(getTitleResId()));
        // The title is shown by the custom toolbar_title view, so the built-in title is turned
        // off.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Status bar colouring needs API 21 or above; below that the bar keeps its theme colour.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP && !isStatusBarTinted()) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
    }

    public abstract void initViews();
    /**
     * Only runs when a subclass calls it; the layout must contain the my_native_ads_template view.
     */
    public void initNativeAds() {
        adTemplate = findViewById(R.id.my_native_ads_template);
        AdManager.getInstance(this).loadNativeAd(adTemplate,true);
    }
    public abstract void initData();
    public int getTitleResId() {
        return R.string.app_name;
    }
    // Returning true leaves the status bar color untouched.
    public boolean isStatusBarTinted() {
        return false;
    }
    /**
     * Returns 0 unless a subclass assigns layoutId or overrides this.
     */
    public int getLayoutId() {
        return layoutId;
    }
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
