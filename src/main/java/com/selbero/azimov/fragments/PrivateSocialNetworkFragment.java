/*
 * Shows the private social network feed as a staggered grid of messages, or a login, opt-in or
 * no-permission prompt when stream use is not available. An AttendeeSearch built from the
 * navigation filters runs the query, and dataListener pushes its results into a
 * SocialMessageAdapter. updateView chooses between loading, create actions and the prompt, and
 * runs again on login, when the attendee db becomes ready and after a guest opts in. Otto events,
 * swipe refresh and onResume re-run or re-fetch the query, and onDestroyView drops the search and
 * adapter so a rebuilt view gets new ones.
 */
package com.selbero.azimov.fragments;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.pritelor.config.Config;
import com.selbero.azimov.R;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.adapters.SocialMessageAdapter;
import com.selbero.azimov.interfaces.FinishListener;
import com.selbero.azimov.schedule.AttendeeSearch;
import com.selbero.azimov.listeners.UpdateListener;
import com.selbero.azimov.model.LayoutMode;
import com.selbero.azimov.model2.ThemeManager;
import com.selbero.azimov.t.Nav;
import com.selbero.azimov.schedule2.MessageUpdateEvent;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.SyncUserPrefs;
import com.selbero.azimov.services.RestrictionManager;
import com.selbero.azimov.services.ServiceManager;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.AppUtil;
import com.selbero.azimov.view.emptyview.EmptyView;

/**
 * Private social network feed
 */
public class PrivateSocialNetworkFragment extends BaseFragment {

    /**
     * Created in onCreate, created again in onViewCreated when the view is rebuilt, and nulled in
     * onDestroyView, so every method that reaches it checks for
     * null first.
     */
    private AttendeeSearch attendeeSearch;

    private RecyclerView messageList;
    private SwipeRefreshLayout refreshLayout;
    private View noMessagesView;
    private Button createPostButton;
    private FloatingActionButton createFab;
    private SocialMessageAdapter messageAdapter;
    private EmptyView emptyView;
    /**
     * Set when data arrives and cleared by the login prompt; updateView shows the loading state
     * only while it is false.
     */
    private boolean loaded;

    /**
     * Listener for data associated with the message
     */
    private UpdateListener dataListener = new UpdateListener() {

        // Runs whenever the search reports items. It marks data as loaded, stops the swipe spinner
        // and, when an adapter exists, swaps in the items and shows the no-messages view if there
        // are none.
        @Override
        public void onDataChanged() {
            loaded = true;
            setRefreshing(false);

            // The adapter is null before setupAdapter and after the login prompt, so a result at
            // those times only clears the spinner and the empty view.
            if (messageAdapter != null) {

                messageAdapter.setMessages(attendeeSearch.getItems());
                if (attendeeSearch.hasItems()) {
                    noMessagesView.setVisibility(View.GONE);
                } else {
                    noMessagesView.setVisibility(View.VISIBLE);
                }
            }
            hideEmptyView();
        }

    };

    /**
     * Null-checked because the search listener can call it before onViewCreated has found the
     * layout.
     */
    public void setRefreshing(boolean refresh) {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(refresh);
        }
    }

    /**
     * Called when a message has changed
     * @param event - the event with the associated meta data
     */
    @com.squareup.otto.Subscribe
    public void onMessageUpdate(MessageUpdateEvent event) {
        // Any message change re-runs the current query.
        refreshMessageList();
    }


    public void reloadMessages() {
        if (attendeeSearch != null) {
            // Fetches items again through the search; the results come back through dataListener.
            attendeeSearch.fetchItems();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_private_social_network, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The search and its query exist before any view, so events arriving early have a data
        // source. A message sync also starts as soon as the fragment is created.
        attendeeSearch = new AttendeeSearch(dataListener);
        attendeeSearch.setQuery(getNavigation().getSomeFilters());
        setHasOptionsMenu(true);
        enableTracking();
        ServiceManager.getInstance().syncMessages();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // If onDestroyView nulled the search, a new view rebuilds it the same way onCreate does.
        if (attendeeSearch == null) {
            attendeeSearch = new AttendeeSearch(dataListener);
            attendeeSearch.setQuery(getNavigation().getSomeFilters());
        }
        messageList = (RecyclerView) view.findViewById(R.id.rv_social_messages);
        createFab = (FloatingActionButton) view.findViewById(R.id.fab_create);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.srl_refresh);
        noMessagesView = view.findViewById(R.id.ll_no_messages);
        createPostButton = (Button) view.findViewById(R.id.create_post_btn);
        emptyView = (EmptyView) view.findViewById(R.id.ev_empty);


        Integer create_fab_color = ThemeManager.ThemeIntBuilder.of(getContext())
                .withResId(R.color.psn_fab_create)
                .getInt();


        Integer create_pressed_color = ThemeManager.ThemeIntBuilder.of(getContext())
                .withResId(R.color.psn_fab_create_pressed)
                .getInt();

        // Tint and ripple are applied only when both theme colors resolve; otherwise the button
        // keeps its layout colors.
        if (create_fab_color != null && create_pressed_color != null) {
            createFab.setBackgroundTintList(ColorStateList.valueOf(create_fab_color));
            createFab.setRippleColor(create_pressed_color);
        }


    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The column count is needed before the grid manager is built; a count of 2, for example,
        // gives a two-column vertical staggered grid.
        int nr_of_cols = getColumnCount();
        StaggeredGridLayoutManager mLayoutManager = new StaggeredGridLayoutManager(nr_of_cols, StaggeredGridLayoutManager.VERTICAL);
        messageList.setLayoutManager(mLayoutManager);
        updateView();

    }

    public int getColumnCount() {
        // Casts the host to DualPanelActivity, so this fragment works only inside that activity.
        DualPanelActivity activity = (DualPanelActivity) getActivity();
        int nr_of_cols_portrait = Config.getColumnCountSingle();

        int nr_of_cols_landscape = Config.getColumnCountDual();
        // A busy master pane gets the single count. Otherwise the dual count applies only when
        // isLandscapeMasterPane holds for this fragment. With counts of 1 and 2, for example, a
        // free master pane in landscape shows 2 columns.
        if (activity.isMasterBusy()) {
            return nr_of_cols_portrait;
        } else {
            return AppUtil.isLandscapeMasterPane(activity, getPanelMode()) ? nr_of_cols_landscape : nr_of_cols_portrait;
        }
    }


    /**
     * Updates the content view depending on logged in state etc
     */
    private void updateView() {
        // Stream use needs a login, sync ability and the attendee_stream type allowed; if any of
        // these fails, the prompt is shown instead.
        if (isLoggedInWithStream()) {
            if (!loaded) {
                showLoading();
            }
            // Create buttons, the adapter and swipe refresh are wired only once the attendee db is
            // attached; until then any loading state stays up.
            if (hasStreamAccess()) {
                setupCreateActions();
            }
        } else {
            showLoginPrompt();
        }

    }

    private void showLoading() {
        // State 1 is also what the opt-in button sets while it waits.
        emptyView.setState(1);
        emptyView.setVisibility(View.VISIBLE);
    }

    private boolean hasStreamAccess() {
        return AttendeeApi.getInstance().isDbAttached();
    }


    /**
     * Refreshes the view and the messages once the attendee db is ready.
     *
     * @param attendeeDbChangedEvent event
     */
    @com.squareup.otto.Subscribe
    public void onOnAttendeeDbReady(AttendeeApi.DbChangedEvent attendeeDbChangedEvent) {
        // if we have sync access to the db, lets enable the posting of messages
        updateView();
        // Re-runs the query, then fetches, so the list fills once the db exists.
        refreshMessageList();
        reloadMessages();
    }

    @com.squareup.otto.Subscribe
    public void onLogin(AttendeeApi.SyncCompletedEvent event) {
        // Only rechecks which view to show; the query is neither re-run nor re-fetched here.
        updateView();
    }

    /**
     * Shows the Login prompt
     */
    private void showLoginPrompt() {
        // Clearing loaded and the adapter means that, once access is granted, updateView shows
        // loading again and setupAdapter builds a new adapter.
        loaded = false;
        messageAdapter = null;
        createFab.setVisibility(View.GONE);
        int resIdTitle;
        int resIdSubtitle;
        int state = 0;
        EmptyView.Builder emptyViewBuilder = EmptyView.Builder.forView(emptyView);

        // Title, subtitle, button and state are chosen by account: not logged in, guest, or logged
        // in without stream use.
        if (!AttendeeApi.getInstance().isLoggedIn()) {
            // user not logged in
            resIdTitle = R.string.psn_login_title;
            resIdSubtitle = R.string.psn_login_subtitle;

            // add button
            emptyViewBuilder.setLoginRequest(getActivity());
            // State 2 is set only for the not-logged-in prompt; the guest and permission branches
            // leave state at 0.
            state = 2;
        } else if (AttendeeApi.getInstance().isGuest()) {
            resIdTitle = R.string.psn_title_opt_in;
            resIdSubtitle = R.string.psn_subtitle_opt_in;

            // add button
            emptyViewBuilder.setButton(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opting in sets the opt-out preference to true and makes the profile visible.
                    // When that finishes, updateView runs again on the main thread, whatever the
                    // success flag.
                    SyncUserPrefs.setAttendeeListOptOut(true);
                    AttendeeApi.getInstance().makeProfileVisible(new FinishListener() {
                        @Override
                        public void onFinish(Boolean success) {
                            AppUtil.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateView();
                                }
                            });
                        }
                    });

                    // Switches the empty view to state 1 at once while the profile request runs.
                    emptyView.setState(1);
                }
            }, R.string.psn_button_opt_in);
        } else {
            // If sync ability and stream permission are both present, no specific cause is known,
            // so the generic error title is used and -1 is passed as the subtitle resource.
            if (AttendeeApi.getInstance().canSync() && RestrictionManager.getInstance().isAllowedType(RestrictionManager.RestrictionType.attendee_stream)) {
                resIdTitle = R.string.psn_error_unknown;
                resIdSubtitle = -1;
            } else {
                resIdTitle = R.string.psn_title_no_permission;
                resIdSubtitle = R.string.psn_subtitle_no_permission;
            }
        }

        // Built for every branch; the state and visibility set afterwards apply on top of the
        // built content.
        emptyViewBuilder
                .setTitleRes(resIdTitle)
                .setSubtitleRes(resIdSubtitle)
                .build();

        // hide loading state
        emptyView.setState(state);
        emptyView.setVisibility(View.VISIBLE);
    }

    private void hideEmptyView() {
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
    }

    private void setupCreateActions() {
        createFab.setVisibility(View.VISIBLE);
        // The inline create button and the floating button both post the /psn_post navigation.
        createPostButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCreatePost();
            }
        });
        setupAdapter();
        // A pull shows the spinner and re-fetches; dataListener stops the spinner when the results
        // arrive.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                setRefreshing(true);
                reloadMessages();
            }
        });
        createFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCreatePost();
            }
        });
    }

    private boolean isLoggedInWithStream() {
        return AttendeeApi.getInstance().isLoggedIn() && AttendeeApi.getInstance().canSync() && RestrictionManager.getInstance().isAllowedType(RestrictionManager.RestrictionType.attendee_stream);
    }

    private void openCreatePost() {
        ReplaceInfoUtil.post(new Nav("/psn_post"));
    }


    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onResume() {
        super.onResume();
        // On return, the query is re-run and re-fetched only when stream use and db access both
        // hold.
        if (isLoggedInWithStream() && hasStreamAccess()) {
            refreshMessageList();
            reloadMessages();
        }
    }

    /**
     * Re-runs the message query
     */
    public void refreshMessageList() {
        if (attendeeSearch != null) {
            attendeeSearch.refresh();
        }
    }


    private void setupAdapter() {
        // An existing adapter is kept across updateView calls and only reattached to the list. A
        // new one gets the navigation filters as its session key and the search as its message
        // listener.
        if (messageAdapter == null) {
            messageAdapter = new SocialMessageAdapter();
            messageAdapter.setSessionKey(getNavigation().getSomeFilters());
            messageAdapter.setMessageListener(attendeeSearch);
        }
        messageList.setAdapter(messageAdapter);
    }


    @Override
    public void onDestroyView() {
        // Dropping both means the next onViewCreated and setupAdapter build fresh ones.
        attendeeSearch = null;
        messageAdapter = null;
        super.onDestroyView();
    }


    @Override
    public LayoutMode getPanelMode() {
        // MASTER is the mode getColumnCount passes to isLandscapeMasterPane.
        return LayoutMode.MASTER;
    }
}
