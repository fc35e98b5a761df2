package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pritelor.core.barcode.BarcodeListener;
import com.pritelor.core.barcode.BarcodeResult;
import com.pritelor.core.product.Product;
import com.selbero.azimov.R;
import com.selbero.azimov.model2.Preferences;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.Logger;

/**
 * A fragment that scans a code and stores it in the preferences
 */
public class AttendeeScanFragment extends androidx.fragment.app.DialogFragment implements BarcodeListener {

    /**
     * The log tag
     */
    private final String TAG = "AttendeeScanCode_F";

    /**
     * The barcode scanner fragment
     */
    private androidx.fragment.app.Fragment scannerFragment;

    /**
     * If we are expecting a scan
     */
    private boolean awaitingScan = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_attendee_scancode, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // remove the cached scan code
        Preferences.getInstance().remove("pref_scanner_code");

        // The stored code is removed first so a code left from an earlier scan is not picked up
        // here.
        this.scannerFragment = Product.getInstance().createBarcodeScanner().createFragment(this);

        // add the scanner fragment
        androidx.fragment.app.FragmentManager fm = getChildFragmentManager();
        androidx.fragment.app.FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.replace(R.id.qr_scan, scannerFragment);
        fragmentTransaction.commit();

    }

    @Override
    public void onResume() {
        super.onResume();

        if (AttendeeApi.getInstance().isLoggedIn()) {
            dismiss();
        } else {
            // When not logged in, the next scan is accepted again even if a code is already
            // stored.
            awaitingScan = true;
        }

    }

    /**
     * Be notified of a scanned event
     */
    @Override
    public void onBarcodeScanned(BarcodeResult barcodeResult) {

        final String code = barcodeResult.getText();
        // Empty results are ignored and leave awaitingScan unchanged.
        if (TextUtils.isEmpty(code)) {
            // quit early
            return;
        }

        // Once a scan has been taken, further codes are dropped while the preference still holds
        // one, so the first stored code stays.
        if (!awaitingScan) {
            if (Preferences.getInstance().contains("pref_scanner_code")) {
                return;
            }
        }

        Logger.debug(TAG, "scan: " + code);

        // clear the flag
        awaitingScan = false;

        // store the preference
        Preferences.getInstance().put("pref_scanner_code", code);

        dismiss();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwarded to the scanner; scannerFragment is set only once onViewCreated(View, Bundle) has run.
        scannerFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
