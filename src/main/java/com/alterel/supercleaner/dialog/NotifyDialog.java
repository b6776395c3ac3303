/*
 * Makes a one-button notice from DefaultDialog by hiding the right button and setting a notify
 * title resource.
 */
package com.alterel.supercleaner.dialog;

import android.content.Context;
import android.view.View;

import smarttool.alterel.batterysaver.phonebooster.phoneoptimizer.R;

public class NotifyDialog extends DefaultDialog {
    public NotifyDialog(Context context) {
        super(context);
        setRightButtonVisibility(View.GONE);
        setTitle(R.string.dialog_notify_title);
    }
}
