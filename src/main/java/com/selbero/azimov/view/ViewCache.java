/*
 * Stores views by integer index in a SparseArray and returns null for an index never stored. It
 * also keeps a count that callers set separately; putView does not change it.
 */
package com.selbero.azimov.view;

import android.util.SparseArray;
import android.view.View;

/**
 * A simple view cache
 */
public class ViewCache {

    private SparseArray<View> views = new SparseArray<View>();
    private int count;

    public View getView(int index) {
        return this.views != null && this.views.indexOfKey(index) >= 0 ?
                this.views.get(index) : null;
    }

    public void putView(int index, View view) {
        this.views.put(index, view);
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getCount() {
        return this.count;
    }
}
