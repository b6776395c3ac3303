/*
 * Changes the stored unlock pattern in three steps, each on its own panel with a Lock9View. First
 * the old pattern is checked against "key_app_lock_password". Then a new pattern is drawn and
 * stored in firstPassword. Finally the pattern is drawn again to confirm. Panel visibility moves
 * the user forward, and a matching confirmation overwrites the preference and finishes.
 */
package com.alterel.supercleaner.applock;

import android.view.View;

import com.alterel.supercleaner.base.BaseToolbarActivity;
import com.alterel.supercleaner.ui.Lock9View;
import com.alterel.supercleaner.util.PrefUtils;
import com.google.android.material.snackbar.Snackbar;

import smarttool.alterel.batterysaver.phonebooster.phoneoptimizer.R;

public class AppLockEditPasswordActivity extends BaseToolbarActivity {

    Lock9View lockView;
    Lock9View lockViewOld;
    Lock9View lockViewAgain;
    View oldPasswordView;
    View passwordView;
    View passwordAgainView;

    /**
     * The pattern from the second panel, compared against the confirmation drawing.
     */
    private String firstPassword;


    @Override
    public int getLayoutId() {
        return R.layout.activity_app_lock_edit_password;
    }

    @Override
    public int getTitleResId() {
        return R.string.app_lock_title;
    }

    @Override
    public void initViews() {

    }

    @Override
    public void initData() {

        oldPasswordView = findViewById(R.id.la_old_password);
        passwordView = findViewById(R.id.la_password);
        passwordAgainView = findViewById(R.id.la_password_again);
        lockView = (Lock9View) findViewById(R.id.lock_view);
        lockViewAgain = (Lock9View) findViewById(R.id.lock_view_again);
        lockViewOld = (Lock9View) findViewById(R.id.lock_view_old);

        lockViewOld.setCallBack(new Lock9View.Lock9Callback() {
            @Override
            public void onFinish(String oldPassword) {
                // With no stored password the default is null, so no drawn pattern matches and the
                // flow stays on the first panel.
                if(oldPassword.equals(PrefUtils.getString(preferences, "key_app_lock_password", null))) {
                    oldPasswordView.setVisibility(View.GONE);
                    passwordView.setVisibility(View.VISIBLE);
                } else {
                    Snackbar.make(oldPasswordView, R.string.patterns_do_not_match, Snackbar.LENGTH_SHORT).show();
                }
            }
        });

        lockView.setCallBack(new Lock9View.Lock9Callback() {
            @Override
            public void onFinish(String password) {
                // There is no length or content check here; any finished pattern moves the flow on
                // to confirmation.
                firstPassword = password;
                passwordView.setVisibility(View.GONE);
                passwordAgainView.setVisibility(View.VISIBLE);
            }
        });

        lockViewAgain.setCallBack(new Lock9View.Lock9Callback() {
            @Override
            public void onFinish(String password) {
                // On a mismatch the user stays on the confirmation panel with firstPassword kept,
                // so only the confirmation has to be redrawn.
                if (firstPassword.equals(password)) {
                    PrefUtils.putString(preferences, "key_app_lock_password", password);
                    finish();
                } else {
                    Snackbar.make(passwordAgainView, R.string.patterns_do_not_match, Snackbar.LENGTH_SHORT).show();
                }
            }
        });
    }
}
