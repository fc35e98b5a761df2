/*
 * Shows a progress dialog, with a spinner by default. Its arguments may carry a style int under
 * the ProgressStyle class name and a custom "message". A missing or empty message falls back to
 * the loading string. The fragment instance is retained across configuration changes, and dismiss
 * does nothing while the fragment is detached.
 */
package com.selbero.azimov.fragments.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.DialogFragment;

import com.selbero.azimov.R;
import com.selbero.azimov.common.ProgressStyle;

public class ProgressDialogFragment extends DialogFragment {
    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps this fragment object, and its progressDialog field, when
        // the activity is recreated for a configuration change.
        setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        progressDialog = new ProgressDialog(getActivity());

        int style = ProgressDialog.STYLE_SPINNER;

        // The containsKey check keeps STYLE_SPINNER unless a style was stored explicitly, instead
        // of taking getInt's default.
        if (getArguments() != null && getArguments().containsKey(ProgressStyle.class.getName())) {
            style = getArguments().getInt(ProgressStyle.class.getName());
        }

        // set properties
        progressDialog.setProgressStyle(style);
        progressDialog.setMessage(getMessageText());

        return progressDialog;
    }

    private CharSequence getMessageText() {
        CharSequence message = getString(R.string.loading);

        // see if we have custom text
        Bundle bundle = getArguments();
        if (bundle != null) {
            String customMessage = bundle.getString("message");
            // TextUtils.isEmpty treats null and "" the same, so both fall back to the loading
            // text.
            if (!TextUtils.isEmpty(customMessage)) {
                return customMessage;
            }
        }
        return message;
    }

    /**
     * Delegates to super.dismissAllowingStateLoss() only when getFragmentManager() is non-null. Otherwise it does nothing.
     */
    @Override
    public void dismiss() {
        if (getFragmentManager() != null) {
            // The state-loss variant means a dismiss after the activity has saved its state does
            // not throw.
            super.dismissAllowingStateLoss();
        }
    }
}
