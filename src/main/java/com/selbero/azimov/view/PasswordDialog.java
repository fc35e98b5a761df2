/*
 * Builds an alert dialog with a username field above a masked password field and routes its
 * buttons to the Listener. OK passes both typed texts to onSubmit with an empty extra, Cancel and
 * a dismissal by back or an outside touch both reach onCancel, and the neutral button reaches
 * onForgotPassword. Whether the neutral button shows is kept in showRetry and applied both when it
 * is set and again in onStart, since the button views exist only once the dialog has been created.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.selbero.azimov.R;

/**
 * Asks for a password, and a username when one is needed. The listener receives what was entered,
 * or hears that the user cancelled or forgot the password.
 */
public class PasswordDialog extends AlertDialog {

    public interface Listener {
        /**
         * @param extra a further entry of the dialog; empty when there is none
         */
        void onSubmit(String username, String password, String extra);

        void onCancel();

        void onForgotPassword();
    }

    private final EditText usernameInput;
    private final EditText passwordInput;
    private boolean showRetry = true;

    public PasswordDialog(Context context, final Listener listener) {
        super(context);

        // 16dp turned into pixels; at density 2.0 this is 32px on the left, top and right, with no
        // bottom padding because the button bar follows.
        int padding = Math.round(16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, 0);

        usernameInput = new AzimovEditText(context);
        usernameInput.setHint(R.string.password_dialog_username_hint);
        usernameInput.setInputType(InputType.TYPE_CLASS_TEXT);
        usernameInput.setSingleLine();
        layout.addView(usernameInput);

        passwordInput = new AzimovEditText(context);
        passwordInput.setHint(R.string.password_dialog_password_hint);
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordInput.setSingleLine();
        layout.addView(passwordInput);

        setView(layout);

        // The extra argument is always empty here, and the username is read even while its field
        // is hidden, so it can be whatever text the field still holds.
        setButton(BUTTON_POSITIVE, context.getString(R.string.ok), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onSubmit(usernameInput.getText().toString(), passwordInput.getText().toString(), "");
            }
        });
        setButton(BUTTON_NEGATIVE, context.getString(R.string.cancel), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onCancel();
            }
        });
        setButton(BUTTON_NEUTRAL, context.getString(R.string.password_dialog_forgot_password), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onForgotPassword();
            }
        });
        // A cancel by back or an outside touch goes through this listener, so the Listener hears
        // onCancel for those as well as for the Cancel button.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                listener.onCancel();
            }
        });
    }

    /**
     * @param showRetry false hides the forgot password button
     */
    public void setShowRetry(boolean showRetry) {
        // Kept in a field so that onStart can apply it again when it is set before the dialog is
        // shown.
        this.showRetry = showRetry;
        applyRetryVisibility();
    }

    public void setShowUsername(boolean showUsername) {
        // GONE rather than INVISIBLE, so a hidden username field takes no space and the password
        // field moves up.
        usernameInput.setVisibility(showUsername ? View.VISIBLE : View.GONE);
    }

    public void setSubtitle(String subtitle) {
        // An empty or null subtitle clears the message instead of showing a blank line.
        setMessage(TextUtils.isEmpty(subtitle) ? null : subtitle);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // the buttons exist once the dialog is shown
        applyRetryVisibility();
    }

    private void applyRetryVisibility() {
        // Null before the dialog is created, in which case nothing is changed until onStart calls
        // this again.
        Button retry = getButton(BUTTON_NEUTRAL);
        if (retry != null) {
            retry.setVisibility(showRetry ? View.VISIBLE : View.GONE);
        }
    }
}
