package com.pritelor.core.barcode;

/**
 * Told of each barcode scanned.
 */
public interface BarcodeListener {

    void onBarcodeScanned(BarcodeResult result);
}
