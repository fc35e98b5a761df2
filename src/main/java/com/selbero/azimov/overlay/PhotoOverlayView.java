package com.selbero.azimov.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * View to load and manipulate an image overlay onto an image.  As well as allowing panning / scaling
 * of the image within the bounds of the overlay frame - a new merged bitmap is created
 */
public class PhotoOverlayView extends View {

    /**
     * Detector for scale gestures
     */
    private ScaleGestureDetector detector;

    /**
     * Overlay frame bitmap image, drawn over the photo
     */
    private Bitmap overlay;

    /**
     * Merged bitmap image, the photo and the overlay frame are drawn into this one,
     * with any user change made to the photo reflected when drawn
     */
    private Bitmap merged;

    /**
     * Photo bitmap image
     */
    private Bitmap photo;

    /**
     * Current scale factor of the photo bitmap
     */
    private float scale = 1.0f;

    /**
     * Current offset for the photo bitmap
     */
    private float offsetX;
    private float offsetY;

    /**
     * Touch offset used to calculate movement
     */
    private float touchX;
    private float touchY;
    private float savedX;
    private float savedY;
    private boolean dragging = false;

    /**
     * Canvas used to draw the frame merged with the photo
     */
    private Canvas canvas;

    /**
     * Source rect for drawing to canvas
     */
    private Rect srcRect = new Rect();

    /**
     * Destination rect for drawing to canvas
     */
    private Rect dstRect = new Rect();

    public PhotoOverlayView(Context context) {
        // Only a code constructor exists, so the view cannot be inflated from XML.
        super(context, null, 0);

        // Create our ScaleGestureDetector
        detector = new ScaleGestureDetector(context, new ScaleListener());
    }

    public void setOverlay(Bitmap overlay) {
        this.overlay = overlay;

        // Create merged bitmap and canvas to draw onto
        merged = Bitmap.createBitmap(overlay.getWidth(), overlay.getHeight(), overlay.getConfig());
        // merged has the overlay's size and config, so every offset and scale is in overlay
        // pixels. A later call replaces merged, so a bitmap from getMerged() stops updating.
        canvas = new Canvas(merged);
        fitPhoto();

        postInvalidate();
    }

    public void setPhoto(Bitmap photo) {
        this.photo = photo;
        fitPhoto();
        postInvalidate();
    }

    public void fitPhoto() {

        if (overlay == null || photo == null) return;

        // Fit the photo into the overlay size
        float photoWidth = photo.getWidth();
        float photoHeight = photo.getHeight();
        float overlayWidth = overlay.getWidth();
        float overlayHeight = overlay.getHeight();

        // Scale to fit
        float scaleX = overlayWidth / photoWidth;
        float scaleY = overlayHeight / photoHeight;

        // The larger factor covers the frame and crops the excess: overlay 1000x800, photo 500x500
        // -> scale 2, photo 1000x1000, offsetX 0, offsetY -100.
        scale = scaleX < scaleY ? scaleY : scaleX;

        // Position to center
        float viewWidth = photoWidth * scale;
        float viewHeight = photoHeight * scale;

        offsetX = (overlayWidth - viewWidth) / 2;
        offsetY = (overlayHeight - viewHeight) / 2;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Let the ScaleGestureDetector inspect all events.
        detector.onTouchEvent(event);

        // Don't do dragging with multi touch event (to allow multi-touch pinch)
        if (detector.isInProgress()) return true;

        // Drag the image
        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            // A lifted finger ends the drag, and only a new ACTION_DOWN restarts it, so offsets do
            // not jump to another pointer.
            case MotionEvent.ACTION_POINTER_UP:
                dragging = false;
                break;
            case MotionEvent.ACTION_DOWN:
                touchX = event.getX();
                touchY = event.getY();
                savedX = offsetX;
                savedY = offsetY;
                dragging = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    // calculate new, converting view pixels into overlay pixels
                    float ratioX = overlay != null && getWidth() > 0 ? (float) overlay.getWidth() / getWidth() : 1f;
                    float ratioY = overlay != null && getHeight() > 0 ? (float) overlay.getHeight() / getHeight() : 1f;
                    offsetX = savedX + (event.getX() - touchX) * ratioX;
                    offsetY = savedY + (event.getY() - touchY) * ratioY;
                    invalidate();
                }
                break;
        }

        return true;
    }

    /**
     * This is a private helper function to update a rect. We use this to prevent allocations
     * from the main method.
     *
     * @param rect   The rect we want to update
     * @param left   left
     * @param top    top
     * @param right  right
     * @param bottom bottom
     */
    private void setRect(Rect rect, int left, int top, int right, int bottom) {

        rect.left = left;
        rect.top = top;
        rect.right = right;
        rect.bottom = bottom;
    }

    @Override
    public void onDraw(Canvas canvas) {

        if (overlay == null || photo == null) return;

        // Fit the photo into the overlay size
        float scale = this.scale;
        float offsetX = this.offsetX;
        float offsetY = this.offsetY;

        float photoWidth = photo.getWidth();
        float photoHeight = photo.getHeight();

        float overlayWidth = overlay.getWidth();
        float overlayHeight = overlay.getHeight();

        // Check if the photo fits into the overlay, if not, then fit
        // (this wont hurt anyone)
        float viewWidth = photoWidth * scale;
        float viewHeight = photoHeight * scale;
        // A scale below the cover scale is replaced by the cover scale at draw time, so pinching
        // out cannot leave gaps.
        if (viewWidth < overlayWidth || viewHeight < overlayHeight) {
            // Scale to fit
            float scaleX = overlayWidth / photoWidth;
            float scaleY = overlayHeight / photoHeight;

            scale = scaleX < scaleY ? scaleY : scaleX;
            viewWidth = photoWidth * scale;
            viewHeight = photoHeight * scale;
        }

        // Position photo so is does not show any blank areas
        if (offsetX > 0) offsetX = 0;
        if (offsetY > 0) offsetY = 0;

        float left = offsetX;
        float right = offsetX + viewWidth;
        float top = offsetY;
        float bottom = offsetY + viewHeight;

        // A gap at the right is closed by moving the photo left: overlay 1000, photo 1200, offsetX
        // -300 -> right 900 -> left -200, right 1000.
        if (right < overlayWidth) {
            left += overlayWidth - right;
            right = overlayWidth;
        }

        if (bottom < overlayHeight) {
            top += overlayHeight - bottom;
            bottom = overlayHeight;
        }

        // create source rect
        setRect(this.srcRect, 0, 0, (int) photoWidth, (int) photoHeight);
        // create dest rect
        setRect(this.dstRect, (int) left, (int) top, (int) right, (int) bottom);
        // Draw bitmap onto memory canvas
        this.canvas.drawColor(Color.TRANSPARENT, android.graphics.PorterDuff.Mode.CLEAR);
        this.canvas.drawBitmap(photo, srcRect, dstRect, null);

        // Draw the overlay over the photo
        this.canvas.drawBitmap(overlay, 0, 0, null);

        // Update source and dest rect
        setRect(this.srcRect, 0, 0, this.canvas.getWidth(), this.canvas.getHeight());
        // merged is stretched to the view size, so the aspect ratio is kept only if the view
        // matches the overlay's.
        setRect(this.dstRect, 0, 0, super.getWidth(), super.getHeight());
        // Draw the merged image onto the view canvas
        canvas.drawBitmap(merged, srcRect, dstRect, null);
    }

    public Bitmap getMerged() {
        // Holds the result of the last onDraw; before the first draw after setOverlay it is blank.
        return merged;
    }

    // Handle scaling gestures:
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The factor compounds with no upper bound; the lower bound is applied only in onDraw.
            scale *= detector.getScaleFactor();
            invalidate();
            return true;
        }
    }
}
