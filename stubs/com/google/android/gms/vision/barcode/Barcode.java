/*
 * Stand-in for Google Play services' com.google.android.gms.vision.barcode.Barcode: one detected
 * barcode, its format and value. Play services' vision module is not here; see BarcodeDetector.
 */
package com.google.android.gms.vision.barcode;

public class Barcode {

    public int format;
    public String rawValue;
    public String displayValue;

    public Barcode() {
    }
}
