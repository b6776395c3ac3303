/*
 * Reports an app scan's progress: its start, each scanned app, then the finished list.
 */
package com.alterel.supercleaner.deepclean;

import com.alterel.supercleaner.deepclean.model.RarelyUsedAppItem;

import java.util.ArrayList;

public interface ScanCallback {
    void onScanStarted();
    void onAppScanned(RarelyUsedAppItem app);
    void onScanFinished(ArrayList<RarelyUsedAppItem> installedApps);
}
