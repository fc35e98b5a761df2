/*
 * Holds the latest barcode found for one tracked item and draws its raw value in white 36-pixel
 * text, 20 pixels in from the left and 40 up from the bottom of the overlay canvas; updateItem
 * swaps the barcode and asks the overlay to redraw.
 */
package com.pritelor.core.barcode;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.google.android.gms.vision.barcode.Barcode;

/**
 * Shows a found barcode's value on the overlay.
 */
public class BarcodeGraphic extends GraphicOverlay.Graphic {

    private final Paint textPaint = new Paint();

    /**
     * Volatile, so a barcode set by updateItem is seen by draw even when the two run on different
     * threads.
     */
    private volatile Barcode barcode;

    public BarcodeGraphic(GraphicOverlay<?> overlay) {
        super(overlay);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(36.0f);
    }

    public Barcode getBarcode() {
        return barcode;
    }

    /**
     * Shows the barcode as found in the latest frame.
     */
    public void updateItem(Barcode barcode) {
        this.barcode = barcode;
        postInvalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        // Read once, so the null checks and the drawing use the same barcode even if updateItem
        // replaces it meanwhile.
        final Barcode current = barcode;
        if (current != null && current.rawValue != null) {
            canvas.drawText(current.rawValue, 20.0f, canvas.getHeight() - 40.0f, textPaint);
        }
    }
}
