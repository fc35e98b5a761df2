package com.selbero.azimov.interfaces;

import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import androidx.loader.app.LoaderManager;

import com.selbero.azimov.listeners.VisibilityListener;

import org.json.JSONObject;

/**
 * A section of a details page. It builds its view, may load data through the loader callbacks,
 * and tells its listener when its visibility may have changed.
 */
public interface FormItem extends LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * VISIBLE and HIDDEN sections are part of the page (a hidden one may show later);
     * NOT_ATTACHED ones are left out.
     */
    enum VisibilityState {
        VISIBLE,
        HIDDEN,
        NOT_ATTACHED
    }

    View getView(ViewGroup parent);

    /**
     * Updates the view after the data changed.
     */
    void refresh();

    void setVisibilityListener(VisibilityListener listener);

    void onPause();

    /**
     * Releases the section's loader.
     */
    void destroy();

    String getTitle();

    /**
     * The title of the group of sections this one heads, or "" for none.
     */
    String getSectionTitle();

    /**
     * True for the section that its tab shows as selected.
     */
    boolean isSelected();

    boolean needsSideMargins();

    /**
     * True when the section may start a titled group of sections.
     */
    boolean isSectionStart();

    /**
     * The section's style options.
     */
    JSONObject getParams();

    VisibilityState getAttachState();

    /**
     * The key of the tab the section belongs on.
     */
    long getSectionKey();
}
