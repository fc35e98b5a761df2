/*
 * Prompts the user to rate the app. Pressing OK tracks a "Rate this App" analytics event, opens
 * the app's store listing through AppUtil and records "market_opened" as true in Preferences. The
 * cancel button has a null listener, so it only closes the dialog.
 */
package com.selbero.azimov.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.pritelor.analytics.event.AnalyticsEvent;
import com.pritelor.config.Strings;
import com.pritelor.core.product.Product;
import com.selbero.azimov.R;
import com.selbero.azimov.model2.StorageUtils;
import com.selbero.azimov.model2.Preferences;
import com.selbero.azimov.util.AppUtil;

@SuppressWarnings("WeakerAccess")
public class RateAppDialogFragment extends DialogFragment {

    public RateAppDialogFragment() {
        // required
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The activity is captured once as final so the click listener uses the same one for the
        // analytics name, the store launch and the label string.
        final Activity activity = getActivity();

        //noinspection ConstantConditions
        return new AlertDialog.Builder(activity)
                .setMessage(Strings.rateThisApp())
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // send event
                        Product.getInstance().getAnalytics().track(
                                new AnalyticsEvent(StorageUtils.getAnalyticsName(activity),
                                        "Rate this App", ""));

                        AppUtil.openAppInMarket(
                                activity, activity.getString(R.string.rate_this_app) + "...");
                        // The flag is written after the store launch, so anything that later reads
                        // "market_opened" sees true once OK has been pressed.
                        Preferences.getInstance()
                                .putBoolean("market_opened", true);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

}
