package com.selbero.azimov.fragments;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.selbero.azimov.R;
import com.selbero.azimov.adapters.SectionedAdapter;
import com.selbero.azimov.collection.JoinedAttendees;
import com.selbero.azimov.t.FavoriteChangeEvent;
import com.selbero.azimov.model2.Attendee2;
import com.selbero.azimov.model2.DataObject;
import com.selbero.azimov.model2.Event2;
import com.selbero.azimov.model2.EventType;
import com.selbero.azimov.model2.logging.Logger;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.SessionLiveApi;
import com.selbero.azimov.util.AppUtil;
import com.selbero.azimov.util.NetworkUtils;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.ViewUtils;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Radar of attendees in a session's live channel. Five loaders feed the sections of one
 * SectionedAdapter: all attendees, three attendee lists filtered by the serials the session API
 * reports, and the session event's own loader.
 */
public class RadarLiveFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * The List View
     */
    private RecyclerView radarList;
    /**
     * The container for the no Internet view
     */
    private FrameLayout noInternetContainer;
    /**
     * The swipe refresh control
     */
    private SwipeRefreshLayout refreshLayout;
    /**
     * The attendees present in the radar
     */
    private JoinedAttendees radarAttendees;
    /**
     * The adapter for the list view
     */
    private SectionedAdapter radarAdapter;
    /**
     * {@code false} if device is offline
     */
    private boolean online = true;
    /**
     * The session associated with this radar
     */
    private String sessionId;
    /**
     * The session channel
     */
    private DataObject sessionChannel;

    // ****************************************************************************
    // LIFECYCLE
    // ****************************************************************************

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Starts with an empty attendee set, so loaders created before the first fetch completes
        // get empty filters instead of a null set.
        radarAttendees = new JoinedAttendees(new JSONArray());
        // Fills sessionChannel early. joinSessionChannel reads the field directly and skips
        // joining while it is null.
        getSessionChannel();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_radar_live, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Bind views
        bindViews(view);
        // Setup adapter, layout manager, etc.
        setupRadar();
    }

    /**
     * Can run again from the try-again button, so every branch sets the online flag, the
     * visibility and the refresh listener.
     */
    private void setupRadar() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getAppContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        radarList.setLayoutManager(linearLayoutManager);

        // Determine if we have network connectivity
        if (isOnline()) {
            online = true;
            setNoInternetVisible(false);
            // The adapter is created only when online. The loader restarts check online so they
            // never reach a null adapter.
            setupAdapter();

            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // The spinner is stopped right away; it does not wait for logoutIfNeeded to
                    // finish.
                    AttendeeApi.getInstance().logoutIfNeeded(getActivity());
                    refreshLayout.setRefreshing(false);
                }
            });

        } else {
            // Offline, pull-to-refresh does nothing; only the try-again button recovers.
            refreshLayout.setOnRefreshListener(null);
            online = false;
            setNoInternetVisible(true);
            showNoInternetView();
        }
    }

    private void setNoInternetVisible(boolean visible) {
        radarList.setVisibility(ViewUtils.toVisibility(!visible));
        noInternetContainer.setVisibility(ViewUtils.toVisibility(visible));
    }

    private boolean isOnline() {
        return NetworkUtils.isNetworkAvailable();
    }

    private void setupAdapter() {
        radarAdapter = new SectionedAdapter(getActivity());
        radarList.setAdapter(radarAdapter);
    }

    private void bindViews(View view) {
        radarList = (RecyclerView) view.findViewById(R.id.rv_radar);
        noInternetContainer = (FrameLayout) view.findViewById(R.id.fl_no_internet);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.srl_refresh);
    }

    private boolean hasLeft() {
        return SessionLiveApi.getInstance().hasLeft(getSessionChannel());
    }

    /**
     * Display a view that prompts the user to resolve connectivity problems
     */
    private void showNoInternetView() {
        LayoutInflater inflater = LayoutInflater.from(getAppContext());
        View view = inflater.inflate(R.layout.no_internet, noInternetContainer, false);

        Button tryAgain = (Button) view.findViewById(R.id.btn_try_again);
        tryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isOnline()) {
                    // Once connectivity is back, this sets up the list and adapter, then fetches
                    // presence. The fetch restarts all loaders.
                    setupRadar();
                    loadCurrentUsers();
                }
            }
        });

        noInternetContainer.addView(view);
    }

    private Context getAppContext() {
        return getActivity().getApplicationContext();
    }

    // ****************************************************************************
    // DATA
    // ****************************************************************************

    /**
     * The session's id
     *
     * @return the serial
     */
    private String getSessionId() {
        // Read lazily from the arguments and cached. This lets getSessionChannel work from
        // onCreate, before any other setup has run.
        if (sessionId == null) {
            sessionId = getArguments().getString("details_session_id");
        }

        return sessionId;
    }

    /**
     * Obtain the current session channel
     *
     * @return a data object uniquely identifierable by the session's serial
     */
    private DataObject getSessionChannel() {
        if (sessionChannel == null) {
            sessionChannel = SessionLiveApi.fromSerialKey(getSessionId());
        }

        return sessionChannel;
    }

    /**
     * Fetches the radar details of the session
     */
    protected void loadCurrentUsers() {
        SessionLiveApi.getInstance().fetchRadarDetails(getSessionId(), new SessionLiveApi.DetailsCallback() {
            @Override
            public void onDetails(JSONArray details) {
                // Replaces the attendee set before the loaders restart, so the filters read in
                // onCreateLoader use the fresh details.
                radarAttendees = new JoinedAttendees(details);

                // The callback may arrive after the fragment is gone. Loaders are restarted only
                // while it is still active.
                AppUtil.runIfFragmentActive(RadarLiveFragment.this, new Runnable() {
                    @Override
                    public void run() {
                        // flag the DB to requery
                        restartAllLoaders();
                    }
                });
            }

            @Override
            public void onFailure() {
                // ignore the data in case of failure
            }
        });
    }

    // ****************************************************************************
    // LISTEN
    // ****************************************************************************

    /**
     * The database has been updated, so we should renew our pointers
     *
     * @param event the ready event
     */
    @com.squareup.otto.Subscribe
    public void onAttendeeDBReady(AttendeeApi.DbChangedEvent event) {
        restartAllLoaders();
    }

    /**
     * One of the events' favorite flag was changed so do a smart reload
     *
     * @param event the dummy event
     */
    @com.squareup.otto.Subscribe
    public void onFavoriteChange(FavoriteChangeEvent event) {
        // A favorite change only re-sorts the attendee lists, so the all-attendees and event
        // loaders are left alone.
        restartPartialLoaders();
    }

    /**
     * The users present in the radar has changed so reload the list of users
     */
    @com.squareup.otto.Subscribe
    public void onCurrentsUserLeft(SessionLiveApi.LeftEvent event) {
        // Left and joined events carry the serial of the session they concern. Events for other
        // sessions are ignored.
        if (event.serial.equals(getSessionId())) {
            // attendees are no longer in the session
            restartAllLoaders();
        }
    }

    /**
     * The users present in the radar has changed so reload the list of users
     */
    @com.squareup.otto.Subscribe
    public void onCurrentsUserJoined(SessionLiveApi.JoinedEvent event) {
        if (event.serial.equals(getSessionId())) {
            // add attendees to the session
            loadCurrentUsers();
        }
    }

    // ****************************************************************************
    // RADAR USERS
    // ****************************************************************************

    /**
     * Restarts the 3 attendee loaders for an updated sorting, should be used on favorite change
     */
    private void restartPartialLoaders() {
        // Offline there is no adapter to fill, so no loader is started.
        if (!online) {
            return;
        }

        getLoaderManager().restartLoader(
                16560, null, this
        );
        getLoaderManager().restartLoader(
                16562, null, this
        );
        getLoaderManager().restartLoader(
                16563, null, this
        );
    }

    /**
     * Restarts all 5 radar loaders
     */
    private void restartAllLoaders() {
        if (!online) {
            return;
        }

        getLoaderManager().restartLoader(
                16559, null, this
        );
        getLoaderManager().restartLoader(
                16560, null, this
        );
        getLoaderManager().restartLoader(
                16561, null, this
        );
        getLoaderManager().restartLoader(
                16562, null, this
        );
        getLoaderManager().restartLoader(
                16563, null, this
        );
    }

    // ****************************************************************************
    // DATA LOADER
    // ****************************************************************************

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The current attendee id is passed to the attendee queries. The loader for blocked
        // serials passes an empty string instead.
        final String currentUser = Long.toString(
                AttendeeApi.getInstance().getAttendeeId()
        );

        switch (id) {
            case 16560:
                // An empty loader is returned rather than null. The androidx LoaderManager rejects
                // a null loader from onCreateLoader.
                if (shouldSkipLoad()) {
                    return SqlCursorLoader.createEmpty(getAppContext());
                }

                // Unblocked serials feed the attendees section (setAttendees).
                String relaxedFilter = radarAttendees.getUnblockedSerials();
                return Attendee2.queryAttendees(getActivity(), -1, relaxedFilter, currentUser);
            case 16559:
                return Attendee2.queryAll(getActivity(), currentUser);
            case 16561:
                // check if we have the entity
                DataObject channel = getSessionChannel();

                // Only an Event2 channel provides an events loader. Any other channel type gives
                // an empty section.
                if (channel instanceof Event2) {
                    return ((Event2) channel).getChildrenLoader(getActivity());
                } else {
                    return SqlCursorLoader.createEmpty(getAppContext());
                }
            case 16562:
                if (shouldSkipLoad()) {
                    return SqlCursorLoader.createEmpty(getAppContext());
                }

                // Allowed serials feed the socials section (setSocials).
                String innerFilter = radarAttendees.getAllowedSerials();
                return Attendee2.queryAttendees(getActivity(), -1, innerFilter, currentUser);
            case 16563:
                if (shouldSkipLoad()) {
                    return SqlCursorLoader.createEmpty(getAppContext());
                }

                // Blocked serials feed the favorites section (setFavorites).
                String presentFilter = radarAttendees.getBlockedSerials();
                return Attendee2.queryAttendees(getActivity(), -1, presentFilter, "");
        }

        return null;
    }

    private boolean shouldSkipLoad() {
        return hasLeft() || radarAttendees == null || getActivity() == null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Each loader id maps to one adapter section. onLoaderReset clears the same section with
        // an empty list.
        switch (loader.getId()) {
            case 16561:
                populateSpeakers(cursor);
                break;
            case 16562:
                populateSocials(cursor);
                break;
            case 16560:
                populateAttendees(cursor);
                break;
            case 16563:
                populateFavorites(cursor);
                break;
        }
    }

    /**
     * Passes the speakers' ids in the cursor to the adapter
     *
     * @param data the speaker cursor
     */
    private void populateSpeakers(Cursor data) {
        ArrayList<EventType> users = new ArrayList<EventType>();

        // Column 0 is read as the id of each row. The cursor is closed here once its rows are
        // copied into the list.
        while (data.moveToNext()) {
            EventType user = new EventType(data.getLong(0));
            users.add(user);
        }
        data.close();

        radarAdapter.setSpeakers(users);
    }

    /**
     * Passes the attendees' ids in the cursor to the adapter's favorites
     *
     * @param data the attendee cursor
     */
    private void populateFavorites(Cursor data) {
        // A null cursor leaves the favorites section unchanged.
        if (data == null) {
            return;
        }

        ArrayList<Attendee2> users = new ArrayList<Attendee2>();

        while (data.moveToNext()) {
            Attendee2 user = new Attendee2(data.getLong(0));
            users.add(user);
        }
        data.close();

        radarAdapter.setFavorites(users);
    }

    /**
     * Passes the attendees' ids in the cursor to the adapter
     *
     * @param data the attendee cursor
     */
    private void populateAttendees(Cursor data) {
        ArrayList<Attendee2> users = new ArrayList<Attendee2>();

        while (data.moveToNext()) {
            Attendee2 user = new Attendee2(data.getLong(0));
            users.add(user);
        }
        data.close();

        radarAdapter.setAttendees(users);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        switch (loader.getId()) {
            case 16561:
                radarAdapter.setSpeakers(new ArrayList<EventType>());
                break;
            case 16562:
                radarAdapter.setSocials(new ArrayList<Attendee2>());
                break;
            case 16560:
                radarAdapter.setAttendees(new ArrayList<Attendee2>());
                break;
            case 16563:
                radarAdapter.setFavorites(new ArrayList<Attendee2>());
                break;
        }
    }

    /**
     * Passes the attendees' ids in the cursor to the adapter's socials
     *
     * @param data the attendee cursor
     */
    private void populateSocials(Cursor data) {
        // A null cursor leaves the socials section unchanged.
        if (data == null) {
            return;
        }

        ArrayList<Attendee2> users = new ArrayList<Attendee2>();

        while (data.moveToNext()) {
            Attendee2 user = new Attendee2(data.getLong(0));
            users.add(user);
        }
        data.close();

        radarAdapter.setSocials(users);
    }

    // ****************************************************************************
    // JOINING THE CHANNEL
    // ****************************************************************************

    @Override
    public void onResume() {
        super.onResume();

        // register for bus events
        Logger.register(this);
        // update user presence
        loadCurrentUsers();
        // send the joined channel
        joinSessionChannel();
    }

    /**
     * Join the current session's channel
     */
    private void joinSessionChannel() {
        // Presence is fetched on every resume, but the channel is joined again only if the API has
        // not recorded a recent join.
        SessionLiveApi sessionLiveApi = SessionLiveApi.getInstance();
        // check we have an instance
        if (sessionChannel == null
                || sessionLiveApi.hasRecentlyJoined(sessionChannel)) {
            return; // has recently joined ignore
        }
        // join the channel
        sessionLiveApi.joinRadar(sessionChannel);
    }

    @Override
    public void onPause() {
        // unregister from bus events
        Logger.unregister(this);
        // pause
        super.onPause();
    }

}
