/*
 * No-argument callback that ActionDialog calls from setOnDismissListener.
 */
package com.alterel.supercleaner.dialog;

public interface DismissListener {
    void onDismiss();
}
