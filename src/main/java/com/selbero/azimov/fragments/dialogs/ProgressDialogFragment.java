package com.selbero.azimov.fragments.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.DialogFragment;

import com.selbero.azimov.AppResources;
import com.selbero.azimov.common.ProgressStyle;

/**
 * Progress dialog. Its style and message can be overridden through the arguments.
 */
public class ProgressDialogFragment extends DialogFragment {
    private ProgressDialog progressDialog;

    @Override
    public void a_(Bundle savedInstanceState) {
        super.a_(savedInstanceState);
        e(true);
    }

    @Override
    public Dialog c(Bundle savedInstanceState) {
        progressDialog = new ProgressDialog(s());

        int style = ProgressDialog.STYLE_SPINNER;

        // The style is read from the key named after ProgressStyle's class name. Without that key
        // it stays STYLE_SPINNER.
        if (m() != null && m().containsKey(ProgressStyle.class.getName())) {
            style = m().getInt(ProgressStyle.class.getName());
        }

        // set properties
        progressDialog.setProgressStyle(style);
        progressDialog.setMessage(getMessageText());

        return progressDialog;
    }

    private CharSequence getMessageText() {
        CharSequence message = a(AppResources.StringRes.loading);

        // see if we have custom text
        Bundle bundle = m();
        if (bundle != null) {
            String customMessage = bundle.getString("message");
            // A null or empty "message" argument falls back to the loading string.
            if (!TextUtils.isEmpty(customMessage)) {
                return customMessage;
            }
        }
        return message;
    }

    /**
     * Delegates to super.b() only when v() is non-null. Otherwise it does nothing.
     */
    @Override
    public void a() {
        if (v() != null) {
            super.b();
        }
    }
}
