/*
 * Shows a titled alert with a positive and a negative button, and posts an ActionEvent to Logger
 * that names the pressed button and an AlertType. Callers fill a Bundle with the nested Builder
 * and set it as the fragment's arguments. onCreateDialog then copies those arguments into the
 * fields through readArguments before it builds the dialog. Subclasses change behaviour by
 * overriding readArguments, the two listener factories or shouldShowIcon, which onCreateDialog
 * calls in that order.
 */
package com.selbero.azimov.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.model2.logging.Logger;
import com.selbero.azimov.schedule.DialogHelper.AlertType;
import com.selbero.azimov.schedule2.ActionEvent;

public class AlertDialogFragment extends DialogFragment {

    /**
     * These are the values used when the fragment has no arguments; readArguments overwrites all
     * of them.
     */
    String title = "";
    AlertType action = AlertType.NO_ACTION;
    String message = "";
    String positiveText = "";
    String negativeText = "";

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            // This must run before the builder below, which reads the fields; without arguments
            // the dialog shows the empty defaults and reports NO_ACTION.
            readArguments(args);
        }

        AlertDialog.Builder b = new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveText, createPositiveListener())
                .setNegativeButton(negativeText, createNegativeListener());

        if (shouldShowIcon()) {
            b.setIcon(R.drawable.warning_yellow);
        }

        return b.create();
    }

    protected void readArguments(Bundle args) {
        // The "args_*" keys must match the ones Builder.build writes. Bundle.getString with a
        // default also returns "" when a key holds null, so any Builder text left unset arrives
        // here as empty.
        title = args.getString("args_title", "");
        message = args.getString("args_message", "");
        negativeText = args.getString("args_negative", "");
        positiveText = args.getString("args_positive", "");
        int id = args.getInt("args_id");

        // The action travels as its ordinal. A missing "args_id" reads as 0 and gives the first
        // AlertType constant; an ordinal outside the values array throws
        // ArrayIndexOutOfBoundsException.
        action = AlertType.values()[id];
    }

    protected OnClickListener createNegativeListener() {
        return new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The action field is read when the button is pressed, so the event reports
                // whatever readArguments stored.
                Logger.post(new ActionEvent(ActionEvent.ButtonType.NEGATIVE, action));
            }
        };
    }

    protected OnClickListener createPositiveListener() {
        return new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Logger.post(new ActionEvent(ActionEvent.ButtonType.POSITIVE, action));
            }
        };
    }

    protected boolean shouldShowIcon() {
        return true;
    }

    /**
     * Builds the argument bundle for AlertDialogFragment
     */
    public static class Builder {
        String title;
        String message;
        String positiveText;
        String negativeText;

        /**
         * setAction stores an ordinal here; left unset it is 0, which readArguments turns into the
         * first AlertType constant.
         */
        int actionOrdinal;

        public Builder setTitle(String title) {
            this.title = title;
            return Builder.this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return Builder.this;
        }

        public Builder setTitleRes(int resId) {
            title = resolveString(resId);
            return Builder.this;
        }

        public Builder setMessageRes(int resId) {
            message = resolveString(resId);
            return Builder.this;
        }

        public Builder setPositiveRes(int resId) {
            positiveText = resolveString(resId);
            return Builder.this;
        }

        public Builder setNegativeRes(int resId) {
            negativeText = resolveString(resId);
            return Builder.this;
        }

        private String resolveString(int resId) {
            // The string is resolved at once against the application context, so the Bundle
            // carries the finished text and not the resource id.
            return Controller.getAppContext().getString(resId);
        }

        public Bundle build() {
            Bundle b = new Bundle();
            b.putString("args_message", message);
            b.putString("args_negative", negativeText);
            b.putString("args_positive", positiveText);
            b.putString("args_title", title);
            b.putInt("args_id", actionOrdinal);

            return b;
        }

        public Builder setAction(AlertType action) {
            this.actionOrdinal = action.ordinal();
            return Builder.this;
        }
    }
}
