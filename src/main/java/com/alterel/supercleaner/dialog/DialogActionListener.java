/*
 * Callback for the left and right buttons of an ActionDialog.
 */
package com.alterel.supercleaner.dialog;

public interface DialogActionListener {
    void onLeftClick();
    void onRightClick();
}
