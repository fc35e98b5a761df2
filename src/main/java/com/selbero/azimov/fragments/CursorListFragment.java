/*
 * Base for list screens fed by a Cursor loader. A finished load swaps the new cursor into the
 * RowAdapter that a subclass sets, then shows the list. A loader reset detaches the cursor while
 * the activity is still running. The NavigableScreen answers are defaults: master panel, back
 * press not handled, no host fragment, and the navigation's display title.
 */
package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.widget.ListView;

import com.selbero.azimov.adapters.RowAdapter;
import com.selbero.azimov.interfaces.NavigableScreen;
import com.selbero.azimov.model.LayoutMode;
import com.selbero.azimov.t.Nav;

public abstract class CursorListFragment extends AdBannerListFragment implements NavigableScreen {

    /**
     * Set by subclasses; while it is null, finished loads still show the list but bind no rows.
     */
    protected RowAdapter cursorAdapter;

    /**
     * Stays INVALID_POSITION until a click handler stores the position of a clicked row.
     */
    protected int selectedPosition = ListView.INVALID_POSITION;

    @Override
    public void onLoadFinished(androidx.loader.content.Loader<Cursor> loader, Cursor cursor) {
        RowAdapter cursorAdapter = this.cursorAdapter;
        if (cursorAdapter != null) {
            // The cursor is swapped in before the isResumed() branch and the superclass callback run.
            cursorAdapter.swapCursor(cursor);
        }

        // Only a resumed fragment animates the list in; otherwise the list appears at once.
        if (isResumed()) {
            setListShown(true);
        } else {
            setListShownNoAnimation(true);
        }

        super.onLoadFinished(loader, cursor);
    }

    @Override
    public void onLoaderReset(androidx.loader.content.Loader<Cursor> loader) {
        // Skips clearing when getActivity() is null or finishing.
        if (getActivity() != null && !getActivity().isFinishing()) {
            RowAdapter cursorAdapter = this.cursorAdapter;
            if (cursorAdapter != null) {
                cursorAdapter.swapCursor(null);
            }
        }
    }

    @Override
    public LayoutMode getPanelMode() {
        return LayoutMode.MASTER;
    }

    @Override
    public boolean handleBackPress() {
        return false;
    }

    @Override
    public androidx.fragment.app.Fragment getHostFragment() {
        return null;
    }

    @Override
    public CharSequence getTitle() {
        Nav n = getNavigation();
        // With no navigation the title is an empty string rather than null.
        return n != null ? n.getDisplayTitle() : "";
    }
}
