/*
 * Lazily builds one process-wide Play Billing client with pending purchases enabled, and hands
 * that same client to every caller.
 */
package com.alterel.supercleaner.billing;

import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PurchasesUpdatedListener;

public class BillingClientHolder {
    private static BillingClient instance = null;

    /**
     * Only the first call's context and listener are used. Later calls return the cached client
     * and ignore their arguments.
     */
    public static BillingClient getInstance(Context context, PurchasesUpdatedListener purchasesUpdatedListener) {
        if (instance == null) {
            instance = createClient(context, purchasesUpdatedListener);
        }
        return instance;
    }

    private static BillingClient createClient(Context context, PurchasesUpdatedListener purchasesUpdatedListener) {
        BillingClient.Builder builder = BillingClient.newBuilder(context);
        builder.enablePendingPurchases();
        builder.setListener(purchasesUpdatedListener);
        return builder.build();
    }
}
