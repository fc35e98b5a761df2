/*
 * Shows one image that can be pinched to zoom and dragged to pan, loading it from the navigation's
 * image URL once the view exists. The image starts fitted by FIT_CENTER; on the first touch after
 * it has loaded, startMatrix copies that fitted matrix and switches to MATRIX scaling, so gestures
 * build on what is on screen. Each touch goes to both a scale detector and a scroll detector; each
 * edits the shared matrix, then applyMatrix keeps the picture in view and shows it. The scale
 * field tracks zoom relative to the fitted picture.
 */
package com.selbero.azimov.fragments;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selbero.azimov.t.Nav;
import com.selbero.azimov.util.ImageUtils;

/**
 * Shows the picture of its navigation (its image url, e.g. a venue's map) so that it can be zoomed
 * with two fingers and moved with one.
 */
public class ZoomImageFragment extends BaseFragment {

    private static final float MAX_SCALE = 6f;

    private ImageView image;
    private final Matrix matrix = new Matrix();
    private float scale = 1f;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        image = new ImageView(inflater.getContext());
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);

        final ScaleGestureDetector scaleDetector = new ScaleGestureDetector(inflater.getContext(),
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        float factor = detector.getScaleFactor();
                        // Clamp the running zoom to between 1 and MAX_SCALE and shrink the step to
                        // match: at scale 5 a factor of 1.5 would give 7.5, so newScale is 6 and
                        // the applied factor becomes 6 / 5 = 1.2.
                        float newScale = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
                        factor = newScale / scale;
                        scale = newScale;
                        matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                        applyMatrix();
                        return true;
                    }
                });
        final GestureDetector moveDetector = new GestureDetector(inflater.getContext(),
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                        // distanceX and distanceY are the previous position minus the new one, so
                        // negating them moves the picture with the finger; applyMatrix may take
                        // back part of the move at the edges.
                        matrix.postTranslate(-distanceX, -distanceY);
                        applyMatrix();
                        return true;
                    }
                });
        image.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches are consumed but ignored until the picture has loaded, so there is
                // nothing to zoom or pan yet.
                if (image.getDrawable() == null) {
                    return true;
                }
                if (image.getScaleType() != ImageView.ScaleType.MATRIX) {
                    startMatrix();
                }
                scaleDetector.onTouchEvent(event);
                moveDetector.onTouchEvent(event);
                return true;
            }
        });
        return image;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Nav nav = getNavigation();
        if (nav != null) {
            ImageUtils.ImageLoader.load(image, nav.getImageUrl()).start();
        }
    }

    /**
     * Takes over the fitted picture's position, so zooming starts from what is shown.
     */
    private void startMatrix() {
        matrix.set(image.getImageMatrix());
        scale = 1f;
        image.setScaleType(ImageView.ScaleType.MATRIX);
    }

    /**
     * Shows the picture through the matrix, kept from being moved out of the view.
     */
    private void applyMatrix() {
        Drawable drawable = image.getDrawable();
        if (drawable != null) {
            RectF bounds = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            matrix.mapRect(bounds);
            float dx = 0;
            float dy = 0;
            float width = image.getWidth();
            float height = image.getHeight();
            // A picture narrower than the view is centred; a wider one is shifted only when an
            // edge has come inside the view. Example: view 1000 wide, mapped bounds 200 to 1400,
            // left > 0, so dx = -200 and the picture sits at 0 to 1200.
            if (bounds.width() <= width) {
                dx = (width - bounds.width()) / 2f - bounds.left;
            } else if (bounds.left > 0) {
                dx = -bounds.left;
            } else if (bounds.right < width) {
                dx = width - bounds.right;
            }
            if (bounds.height() <= height) {
                dy = (height - bounds.height()) / 2f - bounds.top;
            } else if (bounds.top > 0) {
                dy = -bounds.top;
            } else if (bounds.bottom < height) {
                dy = height - bounds.bottom;
            }
            matrix.postTranslate(dx, dy);
        }
        image.setImageMatrix(matrix);
    }
}
