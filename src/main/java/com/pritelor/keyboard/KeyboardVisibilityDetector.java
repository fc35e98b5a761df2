/*
 * Reports whether the soft keyboard looks open by listening to global layout passes on the given
 * view. It compares the root view's height with the visible window frame, in density-independent
 * pixels. Registration happens in the constructor. detach() unregisters the listener and drops
 * both references.
 */
package com.pritelor.keyboard;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Keyboard detection based on window layout.
 */
public class KeyboardVisibilityDetector implements ViewTreeObserver.OnGlobalLayoutListener{

    private SoftKeyboardListener listener;
    private View view;
    private float density = 1;

    public KeyboardVisibilityDetector(android.view.View view, Activity activity, SoftKeyboardListener listener) {
        this.listener = listener;
        this.view = view;
        final ViewTreeObserver observer = view.getViewTreeObserver();
        if (observer != null) {
            observer.addOnGlobalLayoutListener(this);
        }
        this.density = activity.getResources().getDisplayMetrics().density;
    }

    @Override
    public void onGlobalLayout() {
        android.graphics.Rect r = new Rect();
        view.getWindowVisibleDisplayFrame(r);
        // Density 2.0, root height 1920 and a visible frame of 1000 give (1920 - 1000) / 2 = 460,
        // which is above 200, so the keyboard is reported visible.
        float heightDiff = (view.getRootView().getHeight() - (r.bottom - r.top)) / density;
        if (this.listener != null) {
            this.listener.onToggleSoftKeyboard(heightDiff > 200);
        }
    }

    public void detach() {
        this.listener = null;
        final ViewTreeObserver observer = this.view.getViewTreeObserver();
        if (observer != null) {
            observer.removeOnGlobalLayoutListener(this);
        }
        this.view = null;
    }

    /**
     * Notified when the soft keyboard is shown or hidden.
     */
    public interface SoftKeyboardListener {
        void onToggleSoftKeyboard(boolean isVisible);
    }
}
