/*
 * Callback interface that receives a package name picked by the user.
 */
package com.alterel.supercleaner.applock.callback;

public interface PackageCallback {
    void onPackageSelected(String packageName);
}
