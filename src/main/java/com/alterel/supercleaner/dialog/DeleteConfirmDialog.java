/*
 * Builds a delete confirmation on DefaultDialog by setting its title, message and left button
 * label from delete strings. Both buttons still just dismiss unless a listener is set.
 */
package com.alterel.supercleaner.dialog;

import android.content.Context;
import android.content.res.Resources;

import smarttool.alterel.batterysaver.phonebooster.phoneoptimizer.R;

public class DeleteConfirmDialog extends DefaultDialog {
    public DeleteConfirmDialog(Context context) {
        super(context);
        Resources resources = context.getResources();
        setTitle(resources.getString(R.string.dialog_delete_item_title));
        setLeftButtonText(resources.getString(R.string.dialog_delete));
        setMessage(resources.getString(R.string.dialog_delete_item_message));
    }
}
