/*
 * Asks the user to confirm a URL and, on confirmation, passes it to Database.updateSchedule;
 * newInstance stores the URL under "arg_url". The confirmed flag links the positive button to
 * onDismiss. A dismissal without confirmation, whether by the cancel button, back or a touch
 * outside, finishes the host activity when that activity implements the FinishOnDismiss marker
 * interface.
 */
package com.selbero.azimov.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.pritelor.config.Strings;
import com.selbero.azimov.model2.Database;

/**
 * Asks the user to confirm a URL before it is handled
 */
public class ConfirmUrlDialogFragment extends DialogFragment {

    private boolean confirmed;

    /**
     * This marker has no methods; an activity implements it so that it is closed when this dialog
     * is dismissed without confirmation.
     */
    public interface FinishOnDismiss {}

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment ConfirmUrlDialogFragment.
     */
    public static ConfirmUrlDialogFragment newInstance(String argUrl) {
        ConfirmUrlDialogFragment fragment = new ConfirmUrlDialogFragment();

        Bundle args = new Bundle();
        args.putString("arg_url", argUrl);

        fragment.setArguments(args);
        return fragment;
    }

    public ConfirmUrlDialogFragment() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        // DialogFragment creates the dialog in onCreateDialog before it asks for the view, so
        // getDialog returns it here. A touch outside then dismisses the dialog through onDismiss,
        // the same path as the cancel button.
        dialog.setCanceledOnTouchOutside(true);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                //
                // Positive confirm button
                //
                .setPositiveButton(Strings.dialogNetworkDownloadPositive(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Bundle args = getArguments();
                        if (args != null) {
                            // The flag is set before the button dismisses the dialog, so onDismiss
                            // sees it and keeps the activity open. With no arguments the flag
                            // stays false, and the activity is finished just as on cancel.
                            confirmed = true;
                            Database.updateSchedule(args.getString("arg_url"));
                        }
                    }
                })
                //
                // Negative cancel button
                //
                .setNegativeButton(Strings.dialogNetworkDownloadNegative(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Nothing to do, the user cancelled
                    }
                })
                .setTitle(Strings.dialogNetworkDownloadTitle())
                .setMessage(Strings.dialogNetworkDownloadMessage()).create();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // Only unconfirmed dismissals close the activity; a confirmed one leaves it running.
        if (!confirmed) {
            Activity a = getActivity();
            if (a instanceof FinishOnDismiss) {
                a.finish();
            }
        }
        super.onDismiss(dialog);
    }
}
