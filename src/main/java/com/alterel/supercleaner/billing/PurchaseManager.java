package com.alterel.supercleaner.billing;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.a_2;
import com.android.billingclient.api.c_2;
import com.android.billingclient.api.d_2;
import com.android.billingclient.api.e_2;
import com.android.billingclient.api.f_2;
import com.android.billingclient.api.g_2;
import com.android.billingclient.api.h_2;
import com.android.billingclient.api.i;
import com.android.billingclient.api.j;
import com.android.billingclient.api.k;
import com.android.billingclient.api.l;
import com.alterel.supercleaner.util.DeviceUtils;
import com.alterel.supercleaner.util.PrefUtils;

import java.util.ArrayList;
import java.util.List;

public class PurchaseManager {
    private Context context;
    private a_2 billingClient;
    private g_2 consumeListener;
    private PurchaseCallback callback;
    private List<j> skuDetails;

    public PurchaseManager(Context context, PurchaseCallback callback) {
        this.context = context;
        this.callback = callback;
        setupBillingClient();
    }

    public interface PurchaseCallback {
        void onUserCancelled();
        void onPremiumUnlocked();
    }

    private void handlePurchases(List<h_2> purchases, boolean informCallback) {
        for (h_2 purchase : purchases) {
            if (purchase.d().get(0).equals("purchase_master_cleaner_upgrade_premium")) {
                DeviceUtils.enabled = false;
                PrefUtils.putBoolean(DeviceUtils.getPreferences(context), "fast_charging_2020_pro_version", true);
                if (informCallback) {
                    callback.onPremiumUnlocked();
                }
            } else {
                f_2.a_2 builder = f_2.b();
                builder.a(purchase.b());

                f_2 consumeParams = builder.a();
                billingClient.a(consumeParams, consumeListener);
            }
        }
    }

    public void launchPurchaseFlow() {
        j skuDetails = null;
        if (this.skuDetails != null && this.skuDetails.size() >= 1) {
            skuDetails = this.skuDetails.get(0);
        }

        if (skuDetails != null) {
            d_2.a_2 builder = d_2.h();
            builder.a(skuDetails);
            d_2 billingFlowParams = builder.a();
            billingClient.a((Activity) context, billingFlowParams).a();
        } else {
            Log.d("MyPurchaseManagerNew---", "doRemoveAds Can't get skuDetails");
        }
    }

    public void querySkuDetails() {
        Log.d("MyPurchaseManagerNew---", "initSkuList: initSkuList -----------------------");
        if (billingClient.a()) {
            List<String> listSku = new ArrayList<>();
            listSku.add("purchase_master_cleaner_upgrade_premium");
            k.a_2 billingFlowParams = k.c();
            billingFlowParams.a(listSku);
            billingFlowParams.a("inapp");
            k params = billingFlowParams.a();
            billingClient.a(params, new l() {
                @Override
                public void a(e_2 billingResult, List<j> list) {
                    String initLog;
                    // 0 is the OK response code
                    if (billingResult.a() == 0) {
                        skuDetails = list;
                        initLog = "initSkuList: onSkuDetailsResponse list.size():  " + list.size();
                    } else {
                        initLog = "initSkuList: onSkuDetailsResponse billingResult.getResponseCode() not OK : "
                                + billingResult.a();
                    }

                    Log.d("MyPurchaseManagerNew---", initLog);
                }
            });
        }
    }

    public void setupBillingClient() {
        consumeListener = new g_2() {
            @Override
            public void a(e_2 billingResult, String outToken) {
                billingResult.a();
            }
        };

        // to handle purchases
        i purchasesUpdatedListener = new i() {
            @Override
            public void a(e_2 billingResult, List<h_2> purchases) {
                Log.d("MyPurchaseManagerNew---", "onPurchasesUpdated: billingResult.getResponseCode() : "
                        + billingResult.a());
                // 0 is OK, 1 is USER_CANCELED
                if (billingResult.a() == 0 && purchases != null) {
                    handlePurchases(purchases, true);
                } else if (billingResult.a() == 1) {
                    Log.d("MyPurchaseManagerNew---", "onPurchasesUpdated: USER_CANCELED");
                    callback.onUserCancelled();
                }
            }
        };

        billingClient = BillingClientHolder.getInstance(context, purchasesUpdatedListener);

        billingClient.a(new c_2() {
            @Override
            public void a() {
                Log.d("MyPurchaseManagerNew---", "onBillingServiceDisconnected");
            }

            @Override
            public void a(e_2 billingResult) {
                Log.d("MyPurchaseManagerNew---", "onBillingSetupFinished: "
                        + billingResult.a());
                querySkuDetails();
                if (billingResult.a() == 0) {
                    List<h_2> purchases = billingClient.a("inapp").a();
                    handlePurchases(purchases, false);
                } else {
                    Log.d("MyPurchaseManagerNew---", "onBillingSetupFinished: "
                            + billingResult.a());
                }
            }
        });
    }

}
