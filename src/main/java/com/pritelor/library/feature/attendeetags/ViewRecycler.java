package com.pritelor.library.feature.attendeetags;

import android.util.SparseArray;
import android.view.View;

import java.util.Stack;

/**
 * Keeps views for reuse, grouped by type.
 */
public class ViewRecycler<T extends View> {
    // map of views by type.
    SparseArray<Stack<T>> viewsByType = new SparseArray<>();

    /**
     * Adds a type of view to recycle.
     *
     * @param type  the type
     * @param view  the view to recycle
     */
    public void recycle(int type, T view) {
        Stack<T> values = viewsByType.get(type);
        if (values == null) {
            values = new Stack<>();
            viewsByType.put(type, values);
        }

        // Views of each type are kept in a stack. Recycling the same view twice stores it twice.
        values.add(view);
    }

    /**
     * Attempts to obtain a view of a specific type.
     *
     * @param type  the type
     * @return the view, or null if none is available.
     */
    public T obtain(int type) {
        final Stack<T> values = viewsByType.get(type);
        // A type never recycled and an emptied stack both give null.
        if (values == null || values.isEmpty()) {
            return null;
        }

        // The most recently recycled view of the type is returned first.
        return values.pop();
    }
}
