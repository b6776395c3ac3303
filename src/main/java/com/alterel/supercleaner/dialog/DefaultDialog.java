/*
 * Provides a reusable two-button dialog with a title, a message and a body area, filled from
 * default strings at construction. Both buttons only dismiss until setButtonListener replaces them
 * with handlers that call back first and then dismiss. Subclasses and callers change the title,
 * message, button text and visibility, or swap the message for a custom view.
 */
package com.alterel.supercleaner.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import smarttool.alterel.batterysaver.phonebooster.phoneoptimizer.R;

public class DefaultDialog extends Dialog {

    TextView titleView;

    TextView messageView;

    Button rightButton;

    Button leftButton;

    public DefaultDialog(Context context) {
        super(context, R.style.Theme_Dialog);
        setContentView(R.layout.my_dialog_default);
        titleView = (TextView) findViewById(R.id.title);
        rightButton = (Button) findViewById(R.id.right_btn);
        leftButton = (Button) findViewById(R.id.left_btn);
        messageView = (TextView) findViewById(R.id.message);
        // The default title and message show until a caller or subclass overrides them.
        titleView.setText(getContext().getResources().getString(R.string.dialog_title_default));
        messageView.setText(getContext().getResources().getString(R.string.dialog_message_default));

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

    }

    public void setRightButtonVisibility(int visibility) {
        rightButton.setVisibility(visibility);
    }

    /**
     * Hides the message and appends the view to the body layout. Each call adds another view
     * rather than replacing the last one.
     */
    public void setCustomBody(View contentView) {
        messageView.setVisibility(View.GONE);
        LinearLayout rootView = (LinearLayout) findViewById(R.id.dialog_body);
        rootView.addView(contentView);
    }

    /**
     * A null callback leaves the plain dismiss handlers in place. The callback runs while the
     * dialog is still showing, and dismiss follows.
     */
    public void setButtonListener(final ButtonCallback callback) {
        if (callback != null) {
            leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    callback.onLeftClick();
                    dismiss();
                }
            });
            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    callback.onRightClick();
                    dismiss();
                }
            });
        }
    }

    public void setLeftButtonText(String text) {
        leftButton.setText(text);
    }

    public void setMessageRes(int res) {
        messageView.setText(res);
    }

    public void setMessage(String msg) {
        messageView.setText(msg);
    }

    /**
     * Hides or shows both buttons together through their shared panel.
     */
    public void setButtonPanelVisibility(int visibility) {
        findViewById(R.id.button_panel).setVisibility(visibility);
    }

    /**
     * Writes to the title view inside the layout, not to the window title the base Dialog would
     * set.
     */
    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public interface ButtonCallback {
        void onLeftClick();

        void onRightClick();
    }
}
