/*
 * Shows a session's live polls from the local database and lets the user vote on them. A single
 * loader with id 0 queries either all polls of the session or, when pollId is set, only that poll.
 * reloadPolls restarts that loader, and onLoadFinished swaps the result into the adapter.
 * refreshPolls asks the live API to sync the session's polls, and a PollsSyncedEvent for the same
 * session triggers another reload. Tapping a poll selects it and enables submit, a back press
 * clears the selection, and the selection is kept across saved instance state.
 */
package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pritelor.analytics.event.AnalyticsEvent2;
import com.pritelor.config.AppSettings;
import com.selbero.azimov.R;
import com.selbero.azimov.adapters.LivePollsAdapter;
import com.selbero.azimov.adapters.RowAdapter;
import com.selbero.azimov.interfaces.BackPressHandler;
import com.selbero.azimov.interfaces.FinishListener;
import com.selbero.azimov.data.favorites.PollDao;
import com.selbero.azimov.services.SessionLiveApi;
import com.selbero.azimov.util.AppUtil;
import com.selbero.azimov.view.SwipeRefreshListView;

import java.util.List;

import org.json.JSONArray;

/**
 * Viewer and voting page for the live polls of a session
 */
public class SessionLivePollsFragment extends NavigationFragment implements LoaderManager.LoaderCallbacks<Cursor>, BackPressHandler {

    /**
     * Selected poll, or null while the whole list is shown; it decides which query the loader runs
     * and whether the adapter is read-only.
     */
    private Integer pollId;

    /**
     * The list
     */
    private SwipeRefreshListView pollList;

    /**
     * The list adapter
     */
    private LivePollsAdapter pollAdapter;

    /**
     * The session's id
     */
    private String sessionId;

    /**
     * Handles the updated polls
     *
     * @param event the updated poll
     */
    @com.squareup.otto.Subscribe
    public void onPollsUpdated(SessionLiveApi.PollsSyncedEvent event) {
        // Only syncs for this fragment's session reload the list; events carrying another serial
        // are ignored.
        if (getSessionIdValue().equals(event.serial)) {
            reloadPolls();
        }
    }

    /**
     * Reloads the list of polls from the DB to refresh UI
     */
    protected void reloadPolls() {
        // restartLoader rather than initLoader, so onCreateLoader runs again and picks up the
        // current pollId.
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            // restore selected poll
            if (savedInstanceState.containsKey("ARG_POLL_ID")) {
                // pollId is saved even when null, so the key can be present with a null value;
                // getSerializable then returns null and the full list is shown.
                pollId = (Integer) savedInstanceState.getSerializable("ARG_POLL_ID");
            }
        }

        // The open analytics event is posted only when navigation is available.
        if (null != getNavigation()) {
            postEvent(new AnalyticsEvent2(getNavigation(), "Open",
                    "SessionLivePolls"));
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        return inflater.inflate(getLayoutResId(), null);
    }

    protected int getLayoutResId() {
        return R.layout.session_live_polls;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The id is read once from the arguments; getSessionIdValue returns this field with no
        // fallback.
        sessionId = getArguments().getString("details_session_id");
    }

    protected RowAdapter createPollAdapter() {
        // readOnly is fixed when the adapter is built: it is true if live voting is off or a poll
        // is already selected, for example after restoring a saved pollId, and then no click
        // listener is attached.
        final boolean readOnly = isReadOnly();
        pollAdapter = new LivePollsAdapter(
                getActivity(),
                readOnly,
                new LivePollsAdapter.SubmitListener() {
                    @Override
                    public void onSubmit(int pollId, List<Integer> ids) {
                        // The chosen answer ids are stored locally as a JSON array (last argument
                        // false), then a sync with the server starts and a submit event is logged.
                        String sid = getSessionIdValue();
                        PollDao.insertAnswers(getAppContext(), sid, pollId, new JSONArray(ids), false);
                        refreshPolls();
                        postEvent(new AnalyticsEvent2(getNavigation(), "Submit", "SessionLivePolls"));
                    }
                });
        if (!readOnly) {
            pollAdapter.setClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each row's tag carries its poll id; selecting one switches the loader to
                    // that single poll and enables submit.
                    pollId = (Integer) view.getTag();
                    pollAdapter.setSubmitEnabled(true);
                    reloadPolls();
                }
            });
        }

        return pollAdapter;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        pollList = (SwipeRefreshListView) view.findViewById(R.id.pull_to_refresh_list);
        pollList.setEmptyView(createEmptyView());
        pollList.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshPolls();
            }
        });
        pollList.setAdapter(null);
        // The old adapter is cleared first, and then a fresh adapter built from the current pollId
        // and settings is attached.
        pollList.setAdapter(createPollAdapter());

        // Shows cached polls at once, then starts a network sync; its PollsSyncedEvent reloads the
        // list again.
        reloadPolls();
        refreshPolls();
    }

    private void refreshPolls() {
        SessionLiveApi.getInstance().syncPolls(getActivity(), getSessionIdValue(), new FinishListener() {
            @Override
            public void onFinish(Boolean success) {
                // Stopping the refresh indicator touches the view, so it is posted to the main
                // thread; it runs whether the sync succeeded or not.
                AppUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        pollList.setRefreshing(false);
                    }
                });
            }
        });
    }

    private boolean isReadOnly() {
        return !AppSettings.isLiveVotingAllowed() || pollId != null;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // With no selection the loader lists every poll of the session; otherwise it loads only
        // the selected poll.
        if (pollId == null) {
            return PollDao.queryPolls(getAppContext(), getSessionIdValue());
        }

        return PollDao.queryPoll(getAppContext(), pollId);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        pollAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // pollAdapter stays null until onViewCreated builds it, so a reset before then must not
        // touch it.
        if (null != pollAdapter) {
            pollAdapter.swapCursor(null);
        }
    }

    private String getSessionIdValue() {
        return sessionId;
    }

    /**
     * Creates the adapter's empty view
     *
     * @return the empty view
     */
    protected View createEmptyView() {
        String emptyLabel = getString(R.string.list_polls_empty);
        String emptySublabel = getString(R.string.list_polls_empty_sub);

        View emptyView = View.inflate(getAppContext(), R.layout.empty_message, null);
        ((ImageView) emptyView.findViewById(R.id.empty_picture)).setImageResource(R.drawable.placeholder_polls);
        ((TextView) emptyView.findViewById(R.id.empty_title)).setText(emptyLabel);
        TextView labelView = ((TextView) emptyView.findViewById(R.id.empty_subtitle));
        // An empty sublabel hides the subtitle with GONE, so it takes no space.
        if (!TextUtils.isEmpty(emptySublabel)) {
            labelView.setText(emptySublabel);
        } else {
            labelView.setVisibility(View.GONE);
        }
        return emptyView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("ARG_POLL_ID", pollId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean handleBackPress() {
        // leave the selected poll and show the whole list again
        if (pollId != null) {
            // A selected poll consumes the back press: returning true leaves the screen open and
            // shows the full list again, while false lets the default back handling run.
            pollId = null;
            pollAdapter.setSubmitEnabled(false);
            reloadPolls();
            return true;
        }

        return false;
    }

    @Override
    protected boolean shouldApplyBackground() {
        return true;
    }

    @Override
    public boolean shouldRegisterOnResume() {
        return true;
    }
}
