/*
 * Loads every row of the meeting table from the user database through a cursor loader, turns each
 * row into a MeetingObject kept in an in-memory list, and tells the registered listener when that
 * list is refreshed. Callers set the listener, call startLoading with a LoaderManager, then read
 * the results through meetingIterator after the update callback. deleteExcept writes straight to
 * the same database, outside the loader.
 */
package com.selbero.azimov.schedule;

import android.database.Cursor;
import android.os.Bundle;

import com.selbero.azimov.Controller;
import com.selbero.azimov.data.favorites.UserDatabase;
import com.selbero.azimov.model2.MeetingObject;
import com.selbero.azimov.listeners.MeetingListListener;
import com.selbero.azimov.util.CursorUtils;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.SqlStatement;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * The loader for meetings
 *
 */
public class MeetingListLoader implements androidx.loader.app.LoaderManager.LoaderCallbacks<Cursor> {

    // loader id
    private static final int MEETING_LIST_LOADER = 13;

    // loaded meetings
    private List<MeetingObject> meetings = new ArrayList<MeetingObject>();

    // listener for meeting loader
    private MeetingListListener listener;

    /**
     * restartLoader drops any earlier loader with this id, so each call runs a fresh query instead
     * of reusing a cached cursor.
     */
    public void startLoading(androidx.loader.app.LoaderManager loaderManager) {
        // throw request for load
        loaderManager.restartLoader(MEETING_LIST_LOADER, null, this);
    }

    @Override
    public androidx.loader.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // build sql statement
        SqlStatement stmt = new SqlStatement();
        // Every MeetingObject.Column constant becomes a selected column, so each row carries what
        // the MeetingObject row constructor reads.
        stmt.append("Select " + CursorUtils.columnList(EnumSet.allOf(MeetingObject.Column.class))
                + " from " +
                MeetingObject.TABLE);
        // build the loader
        return new SqlCursorLoader(Controller.getAppContext(), stmt, getDatabase());
    }

    private SQLiteDatabase getDatabase() {
        return UserDatabase.getInstance().getWritableDatabase();
    }

    @Override
    public void onLoadFinished(androidx.loader.content.Loader<Cursor> loader, Cursor c) {
        // A null or closed cursor, or a non-empty one already positioned after its last row,
        // leaves the previous list as it was and skips the listener.
        if (c == null || c.isClosed() || (c.getCount() > 0 && c.isAfterLast())) {
            return;
        }

        // Cleared before refilling so rows from earlier loads do not pile up.
        meetings.clear();

        while (c.moveToNext()) {
            meetings.add(new MeetingObject(c));
        }

        // notify listener
        if (listener != null) {
            listener.onMeetingListUpdate();
        }
    }

    @Override
    public void onLoaderReset(androidx.loader.content.Loader<Cursor> loader) {

    }

    /**************************************************
     * Public API
     **************************************************/

    public void setListener(MeetingListListener listener) {
        this.listener = listener;
    }

    public Iterator<MeetingObject> meetingIterator() {
        return meetings.iterator();
    }

    /**
     * The ids text is spliced as-is into the where clause, so "3,7" deletes every meeting row
     * whose _id is neither 3 nor 7.
     */
    public void deleteExcept(String ids) {
        // delete all meetings whose id is not in the given comma separated list
        getDatabase().delete(MeetingObject.TABLE,
                "_id NOT IN (" + ids + ")",
                null);
    }

}
