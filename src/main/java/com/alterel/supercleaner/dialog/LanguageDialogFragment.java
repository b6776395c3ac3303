/*
 * Shows a single-choice list of languages from a string array, with the stored position
 * preselected. Picking an entry saves its text under the language value key, dismisses the dialog
 * and forwards the choice to the item listener. Cancel only dismisses.
 */
package com.alterel.supercleaner.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.alterel.supercleaner.dpreference.PreferenceStore;
import com.alterel.supercleaner.util.DeviceUtils;
import com.alterel.supercleaner.util.PrefUtils;

import smarttool.alterel.batterysaver.phonebooster.phoneoptimizer.R;

public class LanguageDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {
    private DialogInterface.OnClickListener itemListener;
    private PreferenceStore prefs;
    private Context context;
    private CharSequence[] items;

    public void setItemListener(DialogInterface.OnClickListener listener) {
        this.itemListener = listener;
    }

    /**
     * With no item listener set, a tap does nothing: the choice is not saved and the dialog stays
     * open. Only the entry text is saved here; the position preference read in onCreateDialog is
     * not written.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (itemListener != null) {
            PrefUtils.putString(prefs, "language_local_value", items[which].toString());
            dialog.dismiss();
            itemListener.onClick(dialog, which);
        }
    }

    /**
     * prefs and items are loaded here, so onClick depends on onCreateDialog having run first. With
     * no stored position, the default 0 preselects the first entry.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        context = getActivity();
        prefs = DeviceUtils.getPreferences(context);
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DefaultAlertDialogTheme);
        builder.setTitle(getString(R.string.dialog_choose_language_title));
        builder.setNegativeButton(android.R.string.cancel, new CancelListener());
        int checkedItem = PrefUtils.getInt(prefs, "language_local_position", 0);
        items = getResources().getStringArray(R.array.language_entries);
        builder.setSingleChoiceItems(items, checkedItem, this);
        return builder.create();
    }

    public class CancelListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }
}
