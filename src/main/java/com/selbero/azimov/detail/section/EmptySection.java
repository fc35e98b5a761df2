/*
 * A do-nothing FormItem: it supplies no view and no loader, ignores every loader and lifecycle
 * callback, returns empty titles and null params, and always reports NOT_ATTACHED. It can stand in
 * wherever a FormItem is required but nothing should be shown.
 */
package com.selbero.azimov.detail.section;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.selbero.azimov.interfaces.FormItem;
import com.selbero.azimov.listeners.VisibilityListener;

import org.json.JSONObject;

public class EmptySection implements FormItem {

    @Override
    public View getView(ViewGroup parent) {
        // Callers get null instead of a view; this matches the NOT_ATTACHED state returned by
        // getAttachState.
        return null;
    }

    @Override
    public androidx.loader.content.Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        return null;
    }

    @Override
    public void refresh() {

    }

    @Override
    public void onLoaderReset(androidx.loader.content.Loader<Cursor> loader) {

    }

    @Override
    public void onLoadFinished(androidx.loader.content.Loader<Cursor> loader, Cursor data) {

    }

    @Override
    public void setVisibilityListener(VisibilityListener listener) {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void destroy() {

    }

    @Override
    public String getTitle() {
        // Both title getters return an empty string rather than null, so callers can test the
        // titles without a null check.
        return "";
    }

    @Override
    public String getSectionTitle() {
        return "";
    }

    @Override
    public boolean isSelected() {
        return false;
    }

    @Override
    public boolean needsSideMargins() {
        return false;
    }

    @Override
    public boolean isSectionStart() {
        return false;
    }

    @Override
    public JSONObject getParams() {
        // Unlike the titles, params are null, not an empty object.
        return null;
    }

    @Override
    public VisibilityState getAttachState() {
        return VisibilityState.NOT_ATTACHED;
    }

    /**
     * A fixed -1 section key, distinct from SectionGroup's -2; it matches no tab.
     */
    @Override
    public long getSectionKey() {
        return -1;
    }
}
