package com.alterel.supercleaner.billing;

import android.content.Context;

import com.android.billingclient.api.a_2;
import com.android.billingclient.api.i;

public class BillingClientHolder {
    private static a_2 instance = null;

    public static a_2 getInstance(Context context, i purchasesUpdatedListener) {
        if (instance == null) {
            instance = createClient(context, purchasesUpdatedListener);
        }
        return instance;
    }

    private static a_2 createClient(Context context, i purchasesUpdatedListener) {
        a_2.a_3 builder = a_2.a(context);
        builder.b();
        builder.a(purchasesUpdatedListener);
        return builder.a();
    }
}
