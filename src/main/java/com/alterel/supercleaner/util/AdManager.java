/*
 * Manages the app's Google Mobile Ads: one interstitial that is created and loaded when the
 * manager is constructed, and native ads loaded into a TemplateView on request. After the first
 * load, the interstitial's listener drives reloading: each close notifies the current AdCallback
 * and then requests a fresh ad. showInterstitial only shows on alternate calls, tracked by
 * showCount, and only when an ad is ready. Both ad paths do nothing when DeviceUtils.enabled is
 * false.
 */
package com.alterel.supercleaner.util;

import android.content.Context;
import android.view.View;

import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import smarttool.alterel.batterysaver.phonebooster.phoneoptimizer.R;

public class AdManager {
    private InterstitialAd interstitialAd;
    public AdCallback listener;
    private static AdManager instance;
    private Context context;
    private boolean adLoaded;
    /**
     * Counts every showInterstitial call, shown or not; after int overflow the parity still
     * alternates, since Java's % keeps the sign and -1 != 0.
     */
    private int showCount;

    public AdManager(Context context){
        this.context = context;

        showCount = 0;

        // The flag is read once here, so when it is false interstitialAd stays null for this
        // instance's lifetime even if the flag changes later.
        if (DeviceUtils.enabled) {
            loadInterstitial();
            MobileAds.initialize(context);
        }
    }

    public static AdManager getInstance(Context context) {
        // Lazily created; later calls ignore their context argument and return the first instance.
        if (instance == null) {
            instance = new AdManager(context);
        }
        return instance;
    }

    private void loadInterstitial() {
        interstitialAd = new InterstitialAd(context);

        interstitialAd.setAdUnitId(context.getResources().getString(R.string.ads_full));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // The callback runs before the reload is requested, so the following show request
                // can find a freshly loaded ad.
                super.onAdClosed();
                if (listener != null) {
                    listener.onClosed();
                }

                // Load the next ad right after this one is closed
                interstitialAd.loadAd(new AdRequest.Builder()
                        .addTestDevice("C75F51317E474BB6D09AF27C637386A3")
                        .build());
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // Tracks the latest load result; showInterstitial asks isLoaded() directly.
                adLoaded = false;
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adLoaded = true;
            }
        });
        // First request, issued as soon as the ad object exists.
        interstitialAd.loadAd(new AdRequest.Builder()
                .addTestDevice("C75F51317E474BB6D09AF27C637386A3")
                .build());
    }

    /**
     * The callback is replaced on every call, even when nothing is shown. It runs only from the
     * interstitial listener's onAdClosed() handler.
     */
    public void showInterstitial(AdCallback adCallback) {
        this.listener = adCallback;

        // Only every second request shows the interstitial
        if (DeviceUtils.enabled && showCount % 2 == 0) {
            // interstitialAd stays null when ads were disabled at construction, and show() is called
            // only when isLoaded() is true.
            if (interstitialAd != null && interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
        }

        // Example: calls 1, 3 and 5 see counts 0, 2 and 4 and may show; calls 2 and 4 never do,
        // even if the previous turn showed nothing.
        showCount++;
    }

    public void loadNativeAd(final TemplateView google_ad_template, final boolean show) {

        // A null store or an absent key counts as false, because PrefUtils returns the default.
        if (!DeviceUtils.enabled || PrefUtils.getBoolean(DeviceUtils.getPreferences(context), "fast_charging_2020_pro_version", false)) {
            google_ad_template.setVisibility(View.GONE);
            return;
        }

        // A new loader and listener pair is built on every call, so repeated calls issue separate
        // requests for the same template.
        AdLoader.Builder builder = new AdLoader.Builder(context, context.getResources().getString(R.string.ads_native));

        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                google_ad_template.setNativeAd(unifiedNativeAd);

                // With show false the ad is still bound, but visibility is left as the caller set
                // it.
                if (show) {
                    google_ad_template.setVisibility(View.VISIBLE);
                }
            }
        });

        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);

                // Any load failure hides the template, whatever show was.
                google_ad_template.setVisibility(View.GONE);
            }
        }).build();

        adLoader.loadAd(new AdRequest.Builder()
                .addTestDevice("C75F51317E474BB6D09AF27C637386A3")
                .build());
    }

    public interface AdCallback {
        void onClosed();
    }
}
