package com.pritelor.core.barcode;

import androidx.fragment.app.Fragment;

/**
 * Makes the screens that scan barcodes with the camera.
 */
public interface BarcodeScanner {

    /**
     * @param listener told of each barcode scanned
     * @return the fragment showing the camera
     */
    Fragment createFragment(BarcodeListener listener);
}
