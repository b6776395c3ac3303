/*
 * Extends AppLockItem with a fake-message flag that is set at construction and can be changed
 * later; AppLockStore saves it per package.
 */
package com.alterel.supercleaner.applock.model;

public class LockedApp extends AppLockItem {

    private boolean fakeMessage;

    public LockedApp(String label, String packageName, boolean locked, boolean fakeMessage) {
        super(label, packageName, locked);
        this.fakeMessage = fakeMessage;
    }

    public void setFakeMessage(boolean flag) {
        fakeMessage = flag;
    }

    public boolean isFakeMessage() {
        return fakeMessage;
    }
}
