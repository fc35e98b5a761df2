package com.selbero.azimov.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.pritelor.core.barcode.BarcodeResult;
import com.pritelor.core.barcode.BarcodeGraphic;
import com.pritelor.core.barcode.BarcodeListener;
import com.pritelor.core.barcode.BarcodeProcessor;
import com.pritelor.core.barcode.CameraSource;
import com.pritelor.core.barcode.CameraSourcePreview;
import com.pritelor.core.barcode.GraphicOverlay;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.permission.PermissionHelper;
import com.selbero.azimov.util.AppUtil;
import com.selbero.azimov.util.feedback.MessageFactory;
import com.selbero.azimov.util.feedback.ToastBuilder;

/**
 * Fragment that scans barcodes with the camera.
 */
public class BarcodeScannerFragment extends androidx.fragment.app.Fragment   implements View.OnTouchListener,
                                                            CompoundButton.OnCheckedChangeListener {
    private static final String TAG = "Barcode-reader";

    private CameraSource cameraSource;

    private CameraSourcePreview cameraPreview;
    private GraphicOverlay<BarcodeGraphic> graphicOverlay;

    // helper objects for detecting taps and pinches.
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    private TextView noCameraView;
    private Switch flashSwitch;
    private BarcodeListener barcodeListener;

    private PermissionHelper cameraPermission;

    private BarcodeResult lastBarcode = null;

    public BarcodeScannerFragment() {
        this.cameraPermission = new PermissionHelper(Manifest.permission.CAMERA);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.barcode_capture, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        this.cameraPreview = (CameraSourcePreview) view.findViewById(R.id.preview);
        this.noCameraView = (TextView) view.findViewById(R.id.tv_no_camera);
        this.flashSwitch = (Switch) view.findViewById(R.id.use_flash);
        this.graphicOverlay = (GraphicOverlay<BarcodeGraphic>) view.findViewById(R.id.graphicOverlay);

        // Without permission no camera source exists yet, so startCameraSource in onResume shows
        // the no-camera view until the request succeeds.
        if (cameraPermission.hasPermission()) {
            createCameraSource(true, false);
        } else {
            // Request code 8 must match the check in onRequestPermissionsResult, which creates and
            // starts the camera once permission is granted.
            cameraPermission.requestPermissionForResource(R.string.error_message_camera_qr_reader, this, 8);
        }

        gestureDetector = new GestureDetector(Controller.getContext(), new TapListener());
        scaleDetector = new ScaleGestureDetector(Controller.getContext(), new ScaleListener());

        // Set touch listener onto the root view.
        view.setOnTouchListener(this);
        this.flashSwitch.setOnCheckedChangeListener(this);
    }

    /**
     * Touch event for the screen
     *
     * @param v     the view
     * @param event the touch event
     * @return true if consumed
     */
    public boolean onTouch(View v, MotionEvent event) {
        // Both detectors must see every event, so both calls are evaluated before the results are
        // combined; a short-circuit would starve the gesture detector.
        boolean b = scaleDetector.onTouchEvent (event);
        boolean c = gestureDetector.onTouchEvent (event);
        return b || c;
    }






    @SuppressLint ("InlinedApi")
    private void createCameraSource(boolean autoFocus, boolean useFlash) {
        Context context = Controller.getContext();

        // A barcode detector is created to track barcodes.  An associated multi-processor instance
        // is set to receive the barcode detection results, track the barcodes, and maintain
        // graphics for each barcode on screen.  The factory is used by the multi-processor to
        // create a separate tracker instance for each barcode.
        com.google.android.gms.vision.barcode.BarcodeDetector barcodeDetector = new
                com.google.android.gms.vision.barcode.BarcodeDetector.Builder(context).build();
        BarcodeProcessor barcodeFactory = new BarcodeProcessor(graphicOverlay, new BarcodeListener() {
            @Override
            public void onBarcodeScanned(final BarcodeResult barcode) {
                AppUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        BarcodeScannerFragment.this.onBarcodeDetected(barcode);
                    }
                });
            }
        });

        barcodeDetector.setProcessor(new com.google.android.gms.vision.MultiProcessor.Builder (barcodeFactory).build());

        // When the detector is not operational, a toast is shown but the camera source is still
        // built.
        if (!barcodeDetector.isOperational()) {
            Log.w(TAG, "Detector dependencies are not yet available.");

            MessageFactory
                .createToast()
                    .setTextResId(R.string.barcode_detection_unsupported)
                    .setDuration(ToastBuilder.ToastDuration.LONG)
                        .show();
        }

        // Creates the camera source. A high preview resolution is requested so that
        // small barcodes can be detected at long distances.
        CameraSource.Builder builder = new CameraSource.Builder(context, barcodeDetector)
                .setFacing(0)
                .setRequestedPreviewSize(1600, 1600)
                .setRequestedFps(30.0f)
                .setFocusMode(autoFocus ? Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE : null)
                .setFlashMode(useFlash ? Camera.Parameters.FLASH_MODE_TORCH : null);


        // Replaces any earlier source, because the permission callback calls this again after
        // onViewCreated.
        cameraSource = builder.build();
    }

    /**
     * Restarts the camera.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (cameraPermission.hasPermission()) {
            startCameraSource();
        }
    }

    /**
     * Stops the camera.
     */
    @Override
    public void onPause() {
        super.onPause();

        // Only the preview is stopped here; it is released in onDestroy, so onResume can start it
        // again.
        if (cameraPreview != null) {
            cameraPreview.stop();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (getActivity() != null) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Releases the camera preview.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (cameraPreview != null) {
            cameraPreview.release();
        }
    }

    /**
     * Callback for the result from requesting permissions.
     *
     * @param requestCode  The request code of the permission request.
     * @param permissions  The requested permissions.
     * @param grantResults The grant results for the corresponding permissions.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        if (requestCode == 8) {
            if (cameraPermission.allGranted(grantResults)) {
                Log.d(TAG, "Camera permission granted - initialize the camera source");

                // we have permission, so create the camerasource
                createCameraSource (true, false);
                startCameraSource();
            } else {
                cameraPermission.openAppSettingsWithRequest(getActivity(), requestCode);
            }
        }
    }

    /**
     * Starts or restarts the camera source, if it exists.  If the camera source doesn't exist yet
     * (e.g., because onResume was called before the camera source was created), this will be called
     * again when the camera source is created.
     */
    private void startCameraSource() {

        // check that the device has play services available.
        int code = com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(
                Controller.getContext());

        // A non-zero code shows the returned dialog, using request code 9001, and then tries to
        // start the camera anyway.
        if (code != com.google.android.gms.common.ConnectionResult.SUCCESS) {
            Dialog dlg =
                    com.google.android.gms.common.GoogleApiAvailability.getInstance().getErrorDialog(getActivity(), code, 9001);
            if (dlg != null) {
                dlg.show();
            }
        }

        if (cameraSource != null && cameraPermission.hasPermission()) {
            try {
                cameraPreview.start (cameraSource, graphicOverlay);
            } catch (Exception e) {
                Log.e(TAG, "Unable to start camera source.", e);
                // A source that failed to start is released and cleared. The no-camera view then
                // shows, and zoom and flash changes skip it.
                cameraSource.release();
                cameraSource = null;
            }
        }

        // Skipped until both views exist.
        if (noCameraView != null && cameraPreview != null) {
            if (cameraSource == null) {
                noCameraView.setVisibility(View.VISIBLE);
                cameraPreview.setVisibility(View.GONE);
            } else {
                noCameraView.setVisibility(View.GONE);
                cameraPreview.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Callback for when a barcode is detected.
     *
     * @param barcode - the barcode.
     *
     * @return the success of the detection event
     */

    private boolean onBarcodeDetected (BarcodeResult barcode) {

        // Identity check, not equals. A tap passes lastBarcode itself, so once a barcode has been
        // reported, taps return true without notifying again.
        if (barcode != null && barcode == lastBarcode) {
            // same as the last one
            return true;
        }

        // The reported value comes from the first graphic on the overlay, not from the barcode
        // argument, which serves only for the identity check above.
        BarcodeGraphic graphic = graphicOverlay.getFirstGraphic();
        if(graphic != null) {
            com.google.android.gms.vision.barcode.Barcode data = graphic.getBarcode();
            if(data != null) {
                lastBarcode = new BarcodeResult(data.rawValue);
                // setBarcodeListener must have been called before any barcode is found here, or
                // this call fails on null.
                barcodeListener.onBarcodeScanned(lastBarcode);
            } else {
                Log.d("Barcode-reader", "barcode data is null");
            }
        }
        else
        {
            Log.d("Barcode-reader", "no barcode detected");
        }

        // True once any barcode has been reported, even if this call found nothing new.
        return lastBarcode != null;
    }

    private class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {

        /**
         * Returning false keeps the detector measuring from the gesture start, so the factor read
         * in onScaleEnd covers the whole pinch. For example, a span growing from 200 to 400 pixels
         * gives a factor of 2.0.
         */
        public boolean onScale (ScaleGestureDetector detector) {
            return false;
        }

        public boolean onScaleBegin (ScaleGestureDetector detector) {
            return true;
        }

        public void onScaleEnd (ScaleGestureDetector detector) {
            // Zoom is applied once, when the pinch ends.
            if (cameraSource != null) {
                cameraSource.setZoom (detector.getScaleFactor());
            }
        }
    }

    private class TapListener extends GestureDetector.SimpleOnGestureListener {

        public boolean onSingleTapConfirmed (MotionEvent e) {
            return onBarcodeDetected(lastBarcode) || super.onSingleTapConfirmed (e);
        }

        public boolean onDoubleTap (MotionEvent e) {

            if (flashSwitch != null) {
                // Flipping the switch goes through onCheckedChanged, which sets the torch mode, so
                // double tap and switch stay in step.
                flashSwitch.setChecked (!flashSwitch.isChecked());
            }

            return true;
        }
    }

    public void setBarcodeListener(BarcodeListener barcodeListener) {
        this.barcodeListener = barcodeListener;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.equals(this.flashSwitch)) {
            if (cameraSource != null) {
                cameraSource.setFlashMode(isChecked ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            }
        }
    }
}
