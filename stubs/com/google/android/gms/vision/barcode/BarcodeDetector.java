/*
 * Stand-in for Google Play services' com.google.android.gms.vision.barcode.BarcodeDetector. Play
 * services' vision module, which does the detection, is not here: the stand-in detector reports that
 * it is not operational and finds nothing.
 */
package com.google.android.gms.vision.barcode;

import android.content.Context;

import com.google.android.gms.vision.Detector;

public final class BarcodeDetector extends Detector<Barcode> {

    /** Builds a detector for a context. */
    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public BarcodeDetector build() {
            return new BarcodeDetector();
        }
    }

    private BarcodeDetector() {
    }
}
