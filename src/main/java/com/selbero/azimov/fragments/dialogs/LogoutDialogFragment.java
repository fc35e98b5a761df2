/*
 * Confirmation dialog for logging out. The message is a resource string unless the "message_text"
 * argument holds non-empty text. OK logs out through AttendeeApi and passes on the
 * "defer_navigation" flag. It then either relaunches the multi-event screen and finishes the
 * activity, or reports true to the finish listener. Cancel, and dismissal by back or an outside
 * touch, report false. The listener lives only in a field, so a dialog that has been recreated has
 * no listener until setFinishListener is called again.
 */
package com.selbero.azimov.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.FinishListener;
import com.selbero.azimov.multievent.ActivityNavigator;
import com.selbero.azimov.services.AttendeeApi;

public class LogoutDialogFragment extends DialogFragment {
    private FinishListener finishListener;

    public void setFinishListener(FinishListener finishListener) {
        this.finishListener = finishListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String message = getContext().getString(R.string.logout_prompt);
        final Bundle args = getArguments();
        if (args != null) {
            String textFromClient = args.getString("message_text");
            if (textFromClient != null && !textFromClient.isEmpty()) {
                message = textFromClient;
            }
        }
        return new AlertDialog.Builder(getActivity())
            .setTitle(R.string.logout)
            .setMessage(message)
            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // A missing argument bundle counts as both flags false, so there is no
                    // deferred navigation and no multi-event launch.
                    AttendeeApi.getInstance().logoutWithFlag(getActivity(), args != null && args.getBoolean("defer_navigation", false));
                    // The multi-event branch finishes the activity and does not notify the finish
                    // listener.
                    if (args != null && args.getBoolean("is_multi_event", false)) {
                        ActivityNavigator.launchMultiEvent(getActivity());
                        getActivity().finish();
                    } else if (finishListener != null) {
                        finishListener.onFinish(true);
                    }
                }
            })
            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (finishListener != null) {
                        finishListener.onFinish(false);
                    }
                }
            })
            .create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // onCancel covers back presses and outside touches. Button clicks dismiss the dialog
        // without cancelling it, so each path reports to the listener only once.
        if (finishListener != null) {
            finishListener.onFinish(false);
        }
    }
}
