package com.pritelor.core.barcode;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;

/**
 * Makes a tracker for each barcode the detector finds: the barcode gets a graphic on the overlay
 * while it is in view, and the listener is told when it is first found.
 */
public class BarcodeProcessor implements MultiProcessor.Factory<Barcode> {

    private final GraphicOverlay<BarcodeGraphic> overlay;
    private final BarcodeListener listener;

    public BarcodeProcessor(GraphicOverlay<BarcodeGraphic> overlay, BarcodeListener listener) {
        this.overlay = overlay;
        this.listener = listener;
    }

    @Override
    public Tracker<Barcode> create(Barcode barcode) {
        final BarcodeTracker tracker = new BarcodeTracker(new BarcodeGraphic(overlay));
        tracker.onNewItem(barcode);
        return tracker;
    }

    /**
     * Follows one barcode across frames.
     */
    private class BarcodeTracker extends Tracker<Barcode> {

        private final BarcodeGraphic graphic;

        BarcodeTracker(BarcodeGraphic graphic) {
            this.graphic = graphic;
        }

        void onNewItem(Barcode item) {
            graphic.updateItem(item);
            overlay.add(graphic);
            listener.onBarcodeScanned(new BarcodeResult(item.rawValue));
        }

        public void onUpdate(Barcode item) {
            graphic.updateItem(item);
        }

        @Override
        public void onUpdate(Detector.Detections<Barcode> detections, Barcode item) {
            onUpdate(item);
        }

        public void onMissing() {
            overlay.remove(graphic);
        }

        public void onDone() {
            overlay.remove(graphic);
        }
    }
}
