package com.pritelor.core.barcode;

/**
 * A scanned barcode.
 */
public class BarcodeResult {

    private final String text;

    /**
     * @param text what the barcode holds
     */
    public BarcodeResult(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
