/*
 * Lists the game leaderboard from GameApi's entries, with a GameHeaderFragment placed in the
 * game_header container above it. The adapter is built once in initLoader, and its list is
 * replaced when a leaderboard event arrives. Tapping a row posts navigation to that attendee, but
 * only while the attendee database is attached and sync is allowed. The cursor loader callbacks
 * required by the base class do nothing.
 */
package com.selbero.azimov.game;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selbero.azimov.R;
import com.selbero.azimov.fragments.CursorListFragment2;
import com.selbero.azimov.model2.Attendee2;
import com.selbero.azimov.model2.logging.Logger;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.t.Nav;
import com.selbero.azimov.util.ReplaceInfoUtil;

import java.util.ArrayList;

public class GameLeaderboardFragment extends CursorListFragment2 {

    /**
     * Decides whether tapping a row opens the attendee. It is true only when the attendee database
     * is attached and sync is allowed, and it is recomputed on view creation and on each database
     * change event.
     */
    private boolean leaderboardEnabled = false;

    /**
     * Null until initLoader runs, so event handlers must check it.
     */
    private LeaderboardAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_game_leaderboard, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        GameHeaderFragment gh = new GameHeaderFragment();
        getChildFragmentManager().beginTransaction().replace(R.id.game_header, gh).commit();
        leaderboardEnabled = canViewLeaderboard();
    }

    private boolean canViewLeaderboard() {
        return AttendeeApi.getInstance().isDbAttached() && AttendeeApi.getInstance().canSync();
    }

    @com.squareup.otto.Subscribe
    public void onAttendeeDBDownload(AttendeeApi.DbChangedEvent downloadCompleteEvent) {
        leaderboardEnabled = canViewLeaderboard();
    }

    @Override
    protected void initLoader() {
        // The adapter starts from the leaderboard GameApi holds at this moment; later lists arrive
        // through onLeaderboardUpdated.
        ArrayList<GameLeaderboardEntry> items = GameApi.getInstance().getLeaderboard();
        adapter = new LeaderboardAdapter(items);
        setListAdapter(adapter);
        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                if (leaderboardEnabled) {
                    // Reads from the adapter at click time, so positions match whatever list was
                    // set last.
                    GameLeaderboardEntry entry = adapter.getItems().get(pos);
                    ReplaceInfoUtil.post(new Nav(new Attendee2(entry.getAttendeeId())));
                }
            }
        });
    }

    @com.squareup.otto.Subscribe
    public void onLeaderboardUpdated(LinkListHolder event) {

        // An update that arrives before initLoader has built the adapter is dropped.
        if (adapter == null) {
            return;
        }

        // The ListView re-reads the count and rows only after notifyDataSetChanged, so the new
        // list appears only after this call.
        adapter.setItems(event.getEntries());
        adapter.notifyDataSetChanged();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the whole fragment lifetime, from onCreate to onDestroy, so updates can
        // arrive while no view or adapter exists.
        Logger.register(this);
    }

    @Override
    public void onDestroy() {
        Logger.unregister(this);
        super.onDestroy();
    }

    @Override
    public androidx.loader.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Rows come from GameApi, not from a cursor, so no loader is created and the other loader
        // callbacks do nothing.
        return null;
    }

    @Override
    public void onLoaderReset(androidx.loader.content.Loader<Cursor> loader) {

    }

    @Override
    public void onLoadFinished(androidx.loader.content.Loader<Cursor> loader, Cursor data) {

    }
}
