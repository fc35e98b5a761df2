/*
 * Creates a new BarcodeScannerFragment on each call and sets the given listener on it before
 * returning it.
 */
package com.pritelor.core.barcode;

import androidx.fragment.app.Fragment;

import com.selbero.azimov.fragments.BarcodeScannerFragment;

/**
 * Scans barcodes in a {@link BarcodeScannerFragment}.
 */
public class BarcodeScannerImpl implements BarcodeScanner {

    @Override
    public Fragment createFragment(BarcodeListener listener) {
        final BarcodeScannerFragment fragment = new BarcodeScannerFragment();
        fragment.setBarcodeListener(listener);
        return fragment;
    }
}
