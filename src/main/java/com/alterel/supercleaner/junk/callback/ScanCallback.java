/*
 * Receives a scan's start, each found item, and the final list of grouped results.
 */
package com.alterel.supercleaner.junk.callback;

import com.alterel.supercleaner.junk.model.JunkItem;

import java.util.ArrayList;

public interface ScanCallback {

    void onScanStarted();

    void onItemFound(JunkItem item);

    void onScanFinished(ArrayList<JunkItem> junkGroups);


}
