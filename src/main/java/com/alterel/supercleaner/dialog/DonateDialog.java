/*
 * Builds and shows a full-width dialog with a Lottie animation, a text and one button, using the
 * rating dialog style. The nested Builder collects the text, the button label and the listener.
 * create() then inflates the layout, measures it at screen width, caps its height at 80% of the
 * screen and installs it in the dialog. show() calls create() again each time and makes the dialog
 * cancellable by back and by an outside touch.
 */
package com.alterel.supercleaner.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;

import smarttool.alterel.batterysaver.phonebooster.phoneoptimizer.R;

public class DonateDialog extends Dialog {

    public DonateDialog(Context context) {
        super(context, R.style.rating_dialog_style);
    }

    public static class Builder {
        private LottieAnimationView animationView;
        private Button upgradeButton;
        private TextView contentView;
        private Context context;
        private int animationRes = -999;
        private DialogInterface.OnClickListener buttonListener;
        private CharSequence content;
        private CharSequence buttonText;
        /**
         * Holds the dialog from the latest create(); the button handler reads this field when it
         * is clicked.
         */
        private DonateDialog dialog;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setContent(CharSequence content) {
            this.content = content;
            return this;
        }

        public Builder setButton(CharSequence buttonText, DialogInterface.OnClickListener buttonListener) {
            this.buttonText = buttonText;
            this.buttonListener = buttonListener;
            return this;
        }

        public DonateDialog create() {

            View layout = LayoutInflater.from(context).inflate(R.layout.dialog_donate, null);

            dialog = new DonateDialog(context);
            animationView = (LottieAnimationView) layout.findViewById(R.id.dialog_donate_upgrade_image);
            upgradeButton = (Button) layout.findViewById(R.id.dialog_donate_upgrade_button);
            contentView = (TextView) layout.findViewById(R.id.dialog_donate_upgrade_content);

            if (animationRes != -999) {
                animationView.setAnimation(animationRes);
            }
            // If the content or button text is left null, the strings the layout defines stay in
            // place.
            if (content != null) {
                contentView.setText(content);
            }
            if (buttonText != null) {
                upgradeButton.setText(buttonText);
            }

            // The listener, when set, receives the dialog and BUTTON_NEUTRAL; the dialog is
            // dismissed after it either way.
            upgradeButton.setOnClickListener(view -> {
                if (buttonListener != null) {
                    buttonListener.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
                }
                dialog.dismiss();
            });

            // Measured at the screen's width with no height limit, as the full-width window lays it out.
            layout.measure(View.MeasureSpec.makeMeasureSpec(context.getResources().getDisplayMetrics().widthPixels,
                    View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

            int targetHeight = layout.getMeasuredHeight();

            // Cap the dialog at 80% of the screen height
            int height = (int) (context.getResources().getDisplayMetrics().heightPixels * 0.8d);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Example: on a 2000 px tall screen the cap is 1600. A layout measured at 1700 gets
            // height 1600, while one measured at 1200 keeps wrap-content.
            if (targetHeight >= height) {
                params.height = height;
            }
            dialog.setContentView(layout, params);
            Window window = dialog.getWindow();
            if (window != null) {
                // The window spans the screen width, wraps its height and is centred, so the
                // content's own height sets the window's height.
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                window.setGravity(Gravity.CENTER);

            }
            return dialog;
        }

        public DonateDialog show() {
            dialog = create();
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
            return dialog;
        }
    }
}
