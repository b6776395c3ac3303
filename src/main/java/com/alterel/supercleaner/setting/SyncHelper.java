package com.alterel.supercleaner.setting;

import android.content.ContentResolver;

/**
 * The phone's auto-sync switch, which is one setting for all accounts.
 */
public class SyncHelper {
    private static SyncHelper instance = null;

    public static SyncHelper getInstance() {
        if (instance == null)
            instance = new SyncHelper();
        return instance;
    }

    public void setAutoSync(boolean enable) {
        ContentResolver.setMasterSyncAutomatically(enable);
    }
}
