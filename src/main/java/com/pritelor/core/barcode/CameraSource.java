/*
 * Drives the android.hardware.Camera for a detector. The builder collects facing, preview size
 * (1024x768 by default), frame rate (30 by default), focus and flash. start opens the first camera
 * with that facing, chooses the supported preview size and frame rate range nearest to the
 * request, applies focus and flash only where supported, and previews on the given surface. The
 * public camera methods are synchronized on the instance, and camera is non-null only while a
 * preview runs. stop closes the camera so start can reopen it; release also releases the detector.
 */
package com.pritelor.core.barcode;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.google.android.gms.vision.Detector;
import com.selbero.azimov.util.Logger;

import java.io.IOException;
import java.util.List;

/**
 * The camera, previewing for a detector: it opens the camera with the requested facing, preview
 * size, frame rate, focus and flash, and shows the preview on a surface.
 */
@SuppressWarnings("deprecation")
public class CameraSource {

    private static final String TAG = "CameraSource";

    private final Detector<?> detector;
    private final int facing;
    private final int requestedWidth;
    private final int requestedHeight;
    private final float requestedFps;
    private final String focusMode;
    /**
     * Not final: setFlashMode stores a new mode here so the next openCamera applies it too.
     */
    private String flashMode;

    /**
     * Set by a successful start and cleared by stop or a failed start; setZoom and setFlashMode do
     * nothing to the hardware while it is null.
     */
    private Camera camera;

    private CameraSource(Builder builder) {
        this.detector = builder.detector;
        this.facing = builder.facing;
        this.requestedWidth = builder.width;
        this.requestedHeight = builder.height;
        this.requestedFps = builder.fps;
        this.focusMode = builder.focusMode;
        this.flashMode = builder.flashMode;
    }

    public static class Builder {

        private final Detector<?> detector;
        private int facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        private int width = 1024;
        private int height = 768;
        private float fps = 30.0f;
        private String focusMode;
        private String flashMode;

        public Builder(Context context, Detector<?> detector) {
            this.detector = detector;
        }

        /**
         * @param facing Camera.CameraInfo.CAMERA_FACING_BACK or CAMERA_FACING_FRONT
         */
        public Builder setFacing(int facing) {
            this.facing = facing;
            return this;
        }

        public Builder setRequestedPreviewSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder setRequestedFps(float fps) {
            this.fps = fps;
            return this;
        }

        /**
         * @param focusMode a Camera.Parameters focus mode, or null for the camera's default
         */
        public Builder setFocusMode(String focusMode) {
            this.focusMode = focusMode;
            return this;
        }

        /**
         * @param flashMode a Camera.Parameters flash mode, or null for the camera's default
         */
        public Builder setFlashMode(String flashMode) {
            this.flashMode = flashMode;
            return this;
        }

        public CameraSource build() {
            return new CameraSource(this);
        }
    }

    /**
     * Opens the camera and shows its preview on the surface.
     *
     * @throws IOException when the camera cannot be opened or cannot preview on the surface
     */
    public synchronized CameraSource start(SurfaceHolder holder) throws IOException {
        // A second start neither reopens the camera nor moves the preview to another surface.
        if (camera != null) {
            return this;
        }
        camera = openCamera();
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException | RuntimeException ex) {
            // The camera is released and the field cleared so a later start can try again; runtime
            // failures are wrapped so callers handle only IOException.
            camera.release();
            camera = null;
            throw ex instanceof IOException ? (IOException) ex : new IOException(ex);
        }
        return this;
    }

    public synchronized void stop() {
        if (camera != null) {
            // Preview stops before release, and the field is cleared so start can open the camera
            // again.
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * Stops the camera and lets go of the detector.
     */
    public synchronized void release() {
        // The camera goes first, then the detector it previews for.
        stop();
        detector.release();
    }

    /**
     * Zooms in (scale above 1) or out (below 1), within the camera's zoom range.
     */
    public synchronized void setZoom(float scale) {
        if (camera == null) {
            return;
        }
        final Camera.Parameters parameters = camera.getParameters();
        if (!parameters.isZoomSupported()) {
            return;
        }
        final int max = parameters.getMaxZoom();
        // The scale beyond 1 is taken as a share of the whole zoom range: with max 30, scale 1.5
        // gives round(30 × 0.5) = 15 steps up and scale 0.8 gives −round(30 × 0.2) = −6; the sum
        // is clamped, so zoom 20 + 15 becomes 30.
        final int step = scale > 1 ? Math.round(max * (scale - 1)) : -Math.round(max * (1 - scale));
        parameters.setZoom(Math.max(0, Math.min(max, parameters.getZoom() + step)));
        camera.setParameters(parameters);
    }

    public synchronized void setFlashMode(String mode) {
        // Stored even when it is null, unsupported or the camera is closed, so the next openCamera
        // tries it.
        flashMode = mode;
        if (camera != null && mode != null) {
            final Camera.Parameters parameters = camera.getParameters();
            final List<String> modes = parameters.getSupportedFlashModes();
            if (modes != null && modes.contains(mode)) {
                parameters.setFlashMode(mode);
                camera.setParameters(parameters);
            }
        }
    }

    private Camera openCamera() throws IOException {
        // The first camera with the requested facing wins; −1 marks that none was found.
        int id = -1;
        final Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                id = i;
                break;
            }
        }
        if (id == -1) {
            throw new IOException("No camera facing " + facing);
        }
        final Camera opened = Camera.open(id);
        final Camera.Parameters parameters = opened.getParameters();

        // the supported preview size nearest to the requested one
        Camera.Size best = null;
        for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
            // Strictly smaller distance only, so on a tie the earlier size stays: for 1024x768,
            // 1280x720 scores 256 + 48 = 304 and 960x720 scores 64 + 48 = 112, so 960x720 is
            // chosen.
            if (best == null || distance(size) < distance(best)) {
                best = size;
            }
        }
        if (best != null) {
            parameters.setPreviewSize(best.width, best.height);
        }

        // the supported frame rate range nearest to the requested rate
        final int fps = (int) (requestedFps * 1000.0f);
        int[] bestRange = null;
        for (int[] range : parameters.getSupportedPreviewFpsRange()) {
            // A range scores the distance of both its ends from the rate: for 30000, [15000,
            // 30000] scores 15000 and [30000, 30000] scores 0, so the fixed range wins.
            if (bestRange == null || Math.abs(fps - range[0]) + Math.abs(fps - range[1])
                    < Math.abs(fps - bestRange[0]) + Math.abs(fps - bestRange[1])) {
                bestRange = range;
            }
        }
        if (bestRange != null) {
            parameters.setPreviewFpsRange(bestRange[0], bestRange[1]);
        }

        // A mode the camera does not list is skipped, leaving the camera's default.
        if (focusMode != null && parameters.getSupportedFocusModes() != null
                && parameters.getSupportedFocusModes().contains(focusMode)) {
            parameters.setFocusMode(focusMode);
        }
        if (flashMode != null && parameters.getSupportedFlashModes() != null
                && parameters.getSupportedFlashModes().contains(flashMode)) {
            parameters.setFlashMode(flashMode);
        }
        // All chosen settings reach the camera in this single call.
        opened.setParameters(parameters);
        Logger.debug(TAG, "Camera " + id + " opened");
        return opened;
    }

    private int distance(Camera.Size size) {
        // Sum of the width and height gaps to the requested size.
        return Math.abs(size.width - requestedWidth) + Math.abs(size.height - requestedHeight);
    }
}
