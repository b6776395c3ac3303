/*
 * Checks a drawn pattern against the stored app lock password. LayoutFragment supplies the
 * inflated view, the host context and the preferences store used here. setupList wires the pattern
 * view's callback. A match marks the lock as passed and swaps this fragment for the app lock home.
 * A mismatch shows a snackbar whose action opens the password recovery screen.
 */
package com.alterel.supercleaner.applock.lockscreen;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.alterel.supercleaner.applock.AppLockActivity;
import com.alterel.supercleaner.applock.AppLockForgotPasswordActivity;
import com.alterel.supercleaner.base.LayoutFragment;
import com.alterel.supercleaner.ui.Lock9View;
import com.alterel.supercleaner.util.DeviceUtils;
import com.alterel.supercleaner.util.PrefUtils;
import com.google.android.material.snackbar.Snackbar;

import smarttool.alterel.batterysaver.phonebooster.phoneoptimizer.R;

/**
 * Asks for the saved pattern before the app lock opens. The right pattern opens the home screen;
 * a wrong one says so and offers the security question.
 */
public class AppLockScreenFragment extends LayoutFragment {

    @Override
    public int getLayoutId() {
        return R.layout.view_app_lock_screen;
    }

    /**
     * No broadcasts are handled by this screen.
     */
    @Override
    public void setupReceiver() {

    }

    @Override
    public void setupList() {
        Lock9View patternView = (Lock9View) view.findViewById(R.id.lock_view);
        patternView.setCallBack(new Lock9View.Lock9Callback() {
            @Override
            public void onFinish(String password) {
                // With no stored password the lookup returns null, and equals(null) is false, so
                // every pattern is refused.
                if (password.equals(PrefUtils.getString(preferences, "key_app_lock_password", null))) {
                    // Set before the fragment swap; it is static state on DeviceUtils, so it
                    // outlives this fragment.
                    DeviceUtils.appLockUnlocked = true;
                    FragmentTransaction transaction
                            = ((AppLockActivity) context).getSupportFragmentManager().beginTransaction();
                    // Replacing the container's content removes this lock fragment, so back does
                    // not return to the pattern.
                    transaction.replace(R.id.main_content_fragment, new AppLockHomeFragment());
                    transaction.commit();
                } else {
                    Snackbar.make(view, R.string.patterns_do_not_match, Snackbar.LENGTH_SHORT)
                            .setAction(R.string.forgot_password, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startActivity(new Intent(context, AppLockForgotPasswordActivity.class));
                                }
                            }).show();
                }
            }
        });
    }
}
