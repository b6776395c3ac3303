/*
 * Connects to Google Play Billing, restores a premium purchase the user already owns, and sells
 * the single premium in-app product. The constructor gets the shared client and starts the
 * connection. Once setup finishes, the product details are fetched into skuDetails for
 * launchPurchaseFlow, and owned purchases are processed without notifying the callback. New
 * purchases arrive through the purchases-updated listener and are processed with the callback
 * informed. A premium purchase stores the pro preference flag, and any other purchase is consumed.
 */
package com.alterel.supercleaner.billing;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.alterel.supercleaner.util.DeviceUtils;
import com.alterel.supercleaner.util.PrefUtils;

import java.util.ArrayList;
import java.util.List;

public class PurchaseManager {
    private Context context;
    private BillingClient billingClient;
    private ConsumeResponseListener consumeListener;
    private PurchaseCallback callback;
    /**
     * Filled only by a successful details query and null until then, so launchPurchaseFlow only
     * logs if it is called before the query returns.
     */
    private List<SkuDetails> skuDetails;

    public PurchaseManager(Context context, PurchaseCallback callback) {
        this.context = context;
        this.callback = callback;
        setupBillingClient();
    }

    /**
     * Told when a purchase update reports a user cancellation or an owned premium purchase.
     */
    public interface PurchaseCallback {
        void onUserCancelled();
        void onPremiumUnlocked();
    }

    /**
     * Only the first SKU of each purchase is compared. A premium match sets DeviceUtils.enabled to
     * false, stores the pro flag, and notifies the callback only when informCallback is true.
     * Every other purchase is consumed through consumeListener, which setupBillingClient must
     * already have assigned. An empty list does nothing.
     */
    private void handlePurchases(List<Purchase> purchases, boolean informCallback) {
        for (Purchase purchase : purchases) {
            if (purchase.getSkus().get(0).equals("purchase_master_cleaner_upgrade_premium")) {
                DeviceUtils.enabled = false;
                PrefUtils.putBoolean(DeviceUtils.getPreferences(context), "fast_charging_2020_pro_version", true);
                if (informCallback) {
                    callback.onPremiumUnlocked();
                }
            } else {
                ConsumeParams.Builder builder = ConsumeParams.newBuilder();
                builder.setPurchaseToken(purchase.getPurchaseToken());

                ConsumeParams consumeParams = builder.build();
                billingClient.consumeAsync(consumeParams, consumeListener);
            }
        }
    }

    /**
     * The context must be an Activity, because it is cast to one to launch the flow. Uses the
     * first fetched SKU detail, and with none yet it only logs. The launch's response code is read
     * but not used; the outcome comes back through the purchases-updated listener.
     */
    public void launchPurchaseFlow() {
        SkuDetails skuDetails = null;
        if (this.skuDetails != null && this.skuDetails.size() >= 1) {
            skuDetails = this.skuDetails.get(0);
        }

        if (skuDetails != null) {
            BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
            builder.setSkuDetails(skuDetails);
            BillingFlowParams billingFlowParams = builder.build();
            billingClient.launchBillingFlow((Activity) context, billingFlowParams).getResponseCode();
        } else {
            Log.d("MyPurchaseManagerNew---", "doRemoveAds Can't get skuDetails");
        }
    }

    /**
     * Does nothing when the client is not ready. Asks for the one premium SKU as an in-app
     * product. On success the returned list replaces skuDetails; on failure the previous value is
     * kept and only the code is logged.
     */
    public void querySkuDetails() {
        Log.d("MyPurchaseManagerNew---", "initSkuList: initSkuList -----------------------");
        if (billingClient.isReady()) {
            List<String> listSku = new ArrayList<>();
            listSku.add("purchase_master_cleaner_upgrade_premium");
            SkuDetailsParams.Builder billingFlowParams = SkuDetailsParams.newBuilder();
            billingFlowParams.setSkusList(listSku);
            billingFlowParams.setType("inapp");
            SkuDetailsParams params = billingFlowParams.build();
            billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                    String initLog;
                    // 0 is the OK response code
                    if (billingResult.getResponseCode() == 0) {
                        skuDetails = list;
                        initLog = "initSkuList: onSkuDetailsResponse list.size():  " + list.size();
                    } else {
                        initLog = "initSkuList: onSkuDetailsResponse billingResult.getResponseCode() not OK : "
                                + billingResult.getResponseCode();
                    }

                    Log.d("MyPurchaseManagerNew---", initLog);
                }
            });
        }
    }

    /**
     * Builds the listeners and then starts the connection. The client comes from the shared
     * holder, so purchase updates reach the listener of whichever manager created the client
     * first.
     */
    public void setupBillingClient() {
        consumeListener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String outToken) {
                billingResult.getResponseCode();
            }
        };

        // to handle purchases
        PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                Log.d("MyPurchaseManagerNew---", "onPurchasesUpdated: billingResult.getResponseCode() : "
                        + billingResult.getResponseCode());
                // 0 is OK, 1 is USER_CANCELED
                if (billingResult.getResponseCode() == 0 && purchases != null) {
                    handlePurchases(purchases, true);
                } else if (billingResult.getResponseCode() == 1) {
                    Log.d("MyPurchaseManagerNew---", "onPurchasesUpdated: USER_CANCELED");
                    callback.onUserCancelled();
                }
            }
        };

        billingClient = BillingClientHolder.getInstance(context, purchasesUpdatedListener);

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                Log.d("MyPurchaseManagerNew---", "onBillingServiceDisconnected");
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.d("MyPurchaseManagerNew---", "onBillingSetupFinished: "
                        + billingResult.getResponseCode());
                // Runs before the result code is checked. querySkuDetails itself skips the query
                // when the client is not ready.
                querySkuDetails();
                if (billingResult.getResponseCode() == 0) {
                    // Owned purchases are handled with informCallback false, so a restore at
                    // startup unlocks premium without calling the callback.
                    List<Purchase> purchases = billingClient.queryPurchases("inapp").getPurchasesList();
                    handlePurchases(purchases, false);
                } else {
                    Log.d("MyPurchaseManagerNew---", "onBillingSetupFinished: "
                            + billingResult.getResponseCode());
                }
            }
        });
    }

}
