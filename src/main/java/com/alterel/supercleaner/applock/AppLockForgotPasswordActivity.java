/*
 * Resets the unlock pattern after the user answers a security question. The selected question and
 * the typed answer are compared with "key_app_lock_question" and "key_app_lock_answer". On a
 * match, the question panel gives way to pattern entry. A pattern drawn twice the same then
 * overwrites "key_app_lock_password" and the activity finishes. The Done button and the keyboard's
 * Done action both go through checkSecurityAnswer.
 */
package com.alterel.supercleaner.applock;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.alterel.supercleaner.applock.adapter.ArrayDropDownAdapter;
import com.alterel.supercleaner.base.BaseToolbarActivity;
import com.alterel.supercleaner.ui.Lock9View;
import com.alterel.supercleaner.util.PrefUtils;
import com.google.android.material.snackbar.Snackbar;

import org.angmarch.views.NiceSpinner;

import smarttool.alterel.batterysaver.phonebooster.phoneoptimizer.R;

public class AppLockForgotPasswordActivity extends BaseToolbarActivity {

    Lock9View lockView;
    Lock9View lockViewAgain;
    View questionView;
    View passwordView;
    View passwordAgainView;
    NiceSpinner questionSpinner;
    TextView doneButton;
    EditText answerEdit;


    /**
     * The first drawn pattern, read by the confirmation panel's callback.
     */
    private String firstPattern;


    @Override
    public int getLayoutId() {
        return R.layout.activity_app_lock_forgot_password;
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
        doneButton = (TextView) findViewById(R.id.done);
        passwordView = findViewById(R.id.la_password);
        passwordAgainView = findViewById(R.id.la_password_again);
        lockView = (Lock9View) findViewById(R.id.lock_view);
        lockViewAgain = (Lock9View) findViewById(R.id.lock_view_again);
        answerEdit = (EditText) findViewById(R.id.edt_answer);

        questionView = findViewById(R.id.la_question);
        questionSpinner = (NiceSpinner) findViewById(R.id.spinner_question);
        // Spinner entries come from R.array.question_arrays. The selected entry's text is compared
        // with the stored question, so the stored text must equal one of these entries exactly.
        questionSpinner.setAdapter(
                new ArrayDropDownAdapter(this, getResources().getStringArray(R.array.question_arrays)));


        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkSecurityAnswer();
            }
        });

        answerEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    checkSecurityAnswer();
                }
                // Returning false leaves the event unconsumed, so the keyboard's default handling
                // still runs after the check.
                return false;
            }
        });

        lockView.setCallBack(new Lock9View.Lock9Callback() {
            @Override
            public void onFinish(String password) {
                firstPattern = password;
                // The flow advances only when the lock view reports a non-null pattern.
                if (firstPattern != null) {
                    passwordView.setVisibility(View.GONE);
                    passwordAgainView.setVisibility(View.VISIBLE);
                }
            }
        });

        lockViewAgain.setCallBack(new Lock9View.Lock9Callback() {
            @Override
            public void onFinish(String password) {
                // On a mismatch the confirmation panel stays up and firstPattern is kept for the
                // next try.
                if (firstPattern.equals(password)) {
                    PrefUtils.putString(preferences, "key_app_lock_password", password);
                    finish();
                } else {
                    Snackbar.make(passwordAgainView, R.string.patterns_do_not_match, Snackbar.LENGTH_SHORT).show();
                }
            }
        });
    }


    // Checks the security question and answer before allowing a new pattern
    private void checkSecurityAnswer() {
        // An empty answer is rejected before any comparison; whitespace alone still counts as
        // non-empty.
        if (answerEdit.getText().toString().length() == 0) {
            Snackbar.make(passwordAgainView, R.string.answer_is_not_empty, Snackbar.LENGTH_SHORT).show();
            return;
        }
        // Both comparisons are exact and case-sensitive, so "Paris" against a stored "paris"
        // fails.
        boolean doQuestionMatch = PrefUtils.getString(preferences, "key_app_lock_question", "")
                .equals(questionSpinner.getSelectedItem().toString());

        boolean doAnswerMatch = PrefUtils.getString(preferences, "key_app_lock_answer", "")
                .equals(answerEdit.getText().toString());

        // Both question and answer must match, and the error message does not say which one
        // failed.
        if (doQuestionMatch && doAnswerMatch) {
            questionView.setVisibility(View.GONE);
            passwordView.setVisibility(View.VISIBLE);
        } else
            Snackbar.make(passwordAgainView, R.string.question_or_answer_do_not_match, Snackbar.LENGTH_SHORT).show();
    }

}
