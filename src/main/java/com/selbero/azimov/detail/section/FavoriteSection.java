/*
 * Lists an attendee's favourite events and reloads them when favourites change. FriendStore builds
 * the favourites query on a background thread, and the base startLoader then runs on the main
 * thread, so onCreateLoader sees the query set by that run. A FavoriteChangeEvent restarts the
 * same sequence. Registration follows resume and pause, and the other lifecycle callbacks do
 * nothing.
 */
package com.selbero.azimov.detail.section;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.content.Loader;

import com.selbero.azimov.Controller;
import com.selbero.azimov.adapters.EventAdapter2;
import com.selbero.azimov.adapters.RowAdapter;
import com.selbero.azimov.t.FavoriteChangeEvent;
import com.selbero.azimov.interfaces.ContentHost;
import com.selbero.azimov.interfaces.FormItem;
import com.selbero.azimov.interfaces.LifecycleListener;
import com.selbero.azimov.model2.Attendee2;
import com.selbero.azimov.model2.DataObject;
import com.selbero.azimov.model2.Event2;
import com.selbero.azimov.model2.logging.Logger;
import com.selbero.azimov.v.store.FriendStore;
import com.selbero.azimov.util.AppUtil;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.SqlStatement;

public class FavoriteSection extends AdapterSection implements LifecycleListener {

    /**
     * Written on the background thread in startLoader and read by onCreateLoader once the base
     * loader starts. It stays null until the first startLoader run has assigned it.
     */
    public SqlStatement favorites;

    private View.OnClickListener favoriteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The clicked row's tag carries the event serial. That event is reloaded rather than
            // opened.
            long serial = EventAdapter2.getIdFromTag(v);
            new Event2(serial).reload();
        }
    };

    public FavoriteSection(Cursor cursor, ContentHost contentHost, DataObject item) {
        super(cursor, contentHost, item);
    }

    /**
     * Any favourite change rebuilds the query and restarts the loader.
     */
    @com.squareup.otto.Subscribe
    public void onFavoriteChange(FavoriteChangeEvent e) {
        // reload
        startLoader();
    }


    @Override
    protected void startLoader() {
        // FriendStore builds the query off the main thread. The base loader start is posted back
        // to the main thread only after favorites has been assigned, so onCreateLoader never reads
        // the query before this run sets it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                favorites = FriendStore.getInstance().getFavoriteEventsQuery((Attendee2) item);

                AppUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        FavoriteSection.super.startLoader();
                    }
                });

            }
        }).start();
    }

    @Override
    protected RowAdapter createAdapter() {

        FragmentActivity activity = getActivity();
        if (activity == null) {
            return null;
        } else {
            // Rows use the shared click listener above. No adapter is made without an activity.
            return new EventAdapter2(activity, null, favoriteClickListener, "");
        }

    }

    /**
     * Wraps whatever favorites holds when the loader is created, so startLoader must build the
     * query first.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // favorites query
        return new SqlCursorLoader(Controller.getAppContext(), favorites);
    }


    @Override
    public FormItem.VisibilityState getAttachState() {
        return super.getAttachState();
    }

    @Override
    public void onStart() {
        // no op
    }

    @Override
    public void onStop() {
        // no op
    }

    /**
     * Registered on resume and unregistered on pause, so the two calls stay paired through each
     * resume and pause cycle.
     */
    @Override
    public void onResume() {
        Logger.register(this);
    }

    @Override
    public void onPause() {
        Logger.unregister(this);
    }

    @Override
    public void onDestroy() {
        // no op
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }


    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // no op
    }

    @Override
    public void onLowMemory() {
        // no op
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // no op
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // no op
    }
}
