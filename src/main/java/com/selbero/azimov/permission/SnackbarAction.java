package com.selbero.azimov.permission;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.selbero.azimov.util.ViewUtils;
import com.selbero.azimov.view.BottomSheetRequestView;

/**
 * Show a SnackBar with an action
 */
public class SnackbarAction {

    /**
     * Callback for the action
     */
    public interface FinishCallback {
        /**
         * Called when the action was clicked
         *
         * @param result true when the action was clicked
         */
        void onFinish(boolean result);
    }

    /**
     * Show a snack bar message with just a button
     *
     * @param message    the message to show
     * @param fragment   the fragment
     * @param onFinished the callback
     */
    public void showActionSnackbar(String message, Fragment fragment, final FinishCallback onFinished) {
        // The callback only ever receives true, and only when the action is clicked; no path here
        // reports false.
        BottomSheetRequestView.show(ViewUtils.findBottomAlertHolder(fragment.getView()), message, fragment.getActivity())
                .setActionListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onFinished.onFinish(true);
                    }
                })
                .slideIn();
    }
}
