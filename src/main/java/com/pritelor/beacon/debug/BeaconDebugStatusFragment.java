/*
 * Builds a single padded TextView as the fragment's whole view and fills it with the beacon state
 * read from the BeaconService component. The text is rewritten on every resume, and subclasses
 * call showStatus again after they change a setting, since each value is read afresh.
 */
package com.pritelor.beacon.debug;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pritelor.beacon.BeaconService;
import com.pritelor.core.product.Product;

/**
 * Shows the state of beacons: whether the event uses them, the device supports them, the user
 * switched them on and the app scans for them.
 */
public class BeaconDebugStatusFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final TextView text = new TextView(inflater.getContext());
        // Converts 16 density-independent pixels to pixels and truncates the result: at density
        // 2.0 the padding is 32 pixels, at 1.5 it is 24.
        final int padding = (int) (16 * inflater.getContext().getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        return text;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws on every resume, so changes made on other screens show on return.
        showStatus();
    }

    /**
     * Writes the state into the view.
     */
    protected void showStatus() {
        final View view = getView();
        // getView() is null before onCreateView and after the view is destroyed, and the check
        // skips the update then.
        if (!(view instanceof TextView)) {
            return;
        }
        final BeaconService service = Product.getInstance().getComponent(BeaconService.class);
        ((TextView) view).setText("Beacons enabled for the event: " + service.getConfig().isEnabled()
                + "\nAround me available: " + service.getConfig().isAroundMeAvailable()
                + "\nBluetooth LE supported: " + service.getBeaconManager().isSupported()
                + "\nSwitched on: " + service.getBeaconManager().isEnabled()
                + "\nOpt-in: " + service.getPreferences().getOptInStatus()
                + "\nScanning: " + service.getScanner().isScanning());
    }
}
