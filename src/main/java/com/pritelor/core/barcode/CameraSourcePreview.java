/*
 * Fills itself with a SurfaceView and starts the camera source once a start was asked for and the
 * surface exists, whichever of the two happens last. start records the source and the request, and
 * surfaceCreated retries it. stop halts the camera but keeps the source; release also releases the
 * source and forgets it.
 */
package com.pritelor.core.barcode;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.selbero.azimov.util.Logger;

import java.io.IOException;

/**
 * Shows the preview of a camera source, with its graphic overlay drawn over it.
 */
public class CameraSourcePreview extends ViewGroup {

    private static final String TAG = "CameraSourcePreview";

    private final SurfaceView surfaceView;
    /**
     * Set and cleared by the surface callbacks; startIfReady checks it.
     */
    private boolean surfaceAvailable;
    /**
     * Set by start and cleared only after the camera has started.
     */
    private boolean startRequested;
    private CameraSource cameraSource;
    private GraphicOverlay<?> overlay;

    public CameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surfaceAvailable = true;
                try {
                    startIfReady();
                } catch (IOException ex) {
                    Logger.error(TAG, "Could not start camera source.", ex);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Only clears the flag, so a later start waits for the next surfaceCreated.
                surfaceAvailable = false;
            }
        });
        addView(surfaceView);
    }

    /**
     * Starts the camera source's preview, at once or as soon as the surface is there.
     */
    public void start(CameraSource cameraSource, GraphicOverlay<?> overlay) throws IOException {
        // A null source stops the previous one before it is forgotten; nothing starts afterwards.
        if (cameraSource == null) {
            stop();
        }
        this.cameraSource = cameraSource;
        this.overlay = overlay;
        if (cameraSource != null) {
            startRequested = true;
            startIfReady();
        }
    }

    public void stop() {
        if (cameraSource != null) {
            cameraSource.stop();
        }
    }

    public void release() {
        if (cameraSource != null) {
            cameraSource.release();
            cameraSource = null;
        }
    }

    private void startIfReady() throws IOException {
        // Because the request is cleared only after cameraSource.start returns, a start that
        // throws is retried on the next surfaceCreated; the overlay is cleared of graphics from
        // any earlier preview.
        if (startRequested && surfaceAvailable) {
            cameraSource.start(surfaceView.getHolder());
            if (overlay != null) {
                overlay.clear();
            }
            startRequested = false;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Each child, the surface view included, takes the group's full size at its top-left
        // corner.
        final int width = right - left;
        final int height = bottom - top;
        for (int i = 0; i < getChildCount(); ++i) {
            final View child = getChildAt(i);
            child.layout(0, 0, width, height);
        }
    }
}
