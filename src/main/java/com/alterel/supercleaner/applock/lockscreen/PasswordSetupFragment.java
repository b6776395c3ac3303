/*
 * Walks the user through creating the app-lock credentials in three steps: draw a pattern, draw it
 * again, then pick a security question and type an answer. The pattern callbacks hide each step's
 * layout and show the next. savePassword writes the pattern, question and answer to preferences,
 * marks the lock as passed and swaps this screen for AppLockHomeFragment.
 */
package com.alterel.supercleaner.applock.lockscreen;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.alterel.supercleaner.applock.AppLockActivity;
import com.alterel.supercleaner.applock.adapter.ArrayDropDownAdapter;
import com.alterel.supercleaner.base.LayoutFragment;
import com.alterel.supercleaner.ui.Lock9View;
import com.alterel.supercleaner.util.DeviceUtils;
import com.alterel.supercleaner.util.PrefUtils;
import com.google.android.material.snackbar.Snackbar;

import smarttool.alterel.batterysaver.phonebooster.phoneoptimizer.R;

public class PasswordSetupFragment extends LayoutFragment {

    /**
     * Set by the first pattern view; the second view compares against it.
     */
    private String pattern;
    private String patternAgain;

    TextView doneButton;
    EditText answerInput;
    View passwordLayout, passwordAgainLayout, questionLayout;
    Lock9View patternView, patternAgainView;
    Spinner questionSpinner;

    @Override
    public int getLayoutId() {
        return R.layout.view_app_lock_create_pattern;
    }

    @Override
    public void setupReceiver() {

    }

    @Override
    public void setupList() {
        doneButton = view.findViewById(R.id.done);
        answerInput = view.findViewById(R.id.edt_answer);
        passwordLayout = view.findViewById(R.id.la_password);
        passwordAgainLayout = view.findViewById(R.id.la_password_again);
        questionLayout = view.findViewById(R.id.la_question);
        patternView = (Lock9View) view.findViewById(R.id.lock_view);
        patternAgainView = (Lock9View) view.findViewById(R.id.lock_view_again);
        questionSpinner = view.findViewById(R.id.spinner_question);
        TextView title = view.findViewById(R.id.title);
        TextView titleOne = view.findViewById(R.id.title_1);
        TextView titleTwo = view.findViewById(R.id.title_2);
        TextView titleAgain = view.findViewById(R.id.title_again);

        patternView.setCallBack(new Lock9View.Lock9Callback() {
            @Override
            public void onFinish(String password) {
                pattern = password;
                // Only a non-null pattern advances to the confirm step, so pattern is always set
                // by the time the second view is in use.
                if (pattern != null) {
                    passwordLayout.setVisibility(View.GONE);
                    passwordAgainLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        patternAgainView.setCallBack(new Lock9View.Lock9Callback() {
            @Override
            public void onFinish(String password) {
                patternAgain = password;

                // On a mismatch the confirm step stays visible with a short message, so the user
                // can draw again.
                if (pattern.equals(patternAgain)) {
                    passwordAgainLayout.setVisibility(View.GONE);
                    questionLayout.setVisibility(View.VISIBLE);
                } else {
                    Snackbar.make(passwordAgainLayout, R.string.patterns_do_not_match, Snackbar.LENGTH_SHORT).show();
                }
            }
        });

        questionSpinner.setAdapter(new ArrayDropDownAdapter(context,
                getResources().getStringArray(R.array.question_arrays)));

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                savePassword();
            }
        });

        answerInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Returning false leaves the editor action unconsumed, so the default handling of
                // the done key still runs.
                if (i == EditorInfo.IME_ACTION_DONE) {
                    savePassword();
                }
                return false;
            }
        });
    }

    /**
     * An empty answer saves nothing and keeps the user on this screen.
     */
    private void savePassword() {
        String answer = answerInput.getText().toString();
        if (answer.length() == 0) return;

        PrefUtils.putString(preferences, "key_app_lock_password", pattern);
        // Stores the question's display text as chosen in the spinner, not its index.
        PrefUtils.putString(preferences, "key_app_lock_question", questionSpinner.getSelectedItem().toString());
        PrefUtils.putString(preferences, "key_app_lock_answer", answerInput.getText().toString());

        // Marks the lock as already passed, since the user has just set the pattern.
        DeviceUtils.appLockUnlocked = true;

        AppLockHomeFragment home = new AppLockHomeFragment();
        // The cast requires this fragment to be hosted by AppLockActivity; replace puts the home
        // screen into main_content_fragment in place of this one.
        FragmentTransaction transaction
                = ((AppLockActivity) context).getSupportFragmentManager().beginTransaction();

        transaction.replace(R.id.main_content_fragment, home);
        transaction.commit();
    }
}
