/*
 * Shows a session's live message stream, or a notice if streaming is disabled or has not opened,
 * and lets the user post messages and replies. Loader 0 fills a ReplyCursorAdapter from
 * LiveStreamMessages. It queries the whole stream, or one message's thread while selectedMessage
 * is set. A single-thread executor polls SessionLiveApi while resumed, and pull-to-refresh
 * triggers the same sync. Bus events for this session then stop the spinner or restart the loader.
 * Tapping a message swaps the compose bottom bar for an inline reply field, and a back press
 * undoes that before it leaves the screen.
 */
package com.selbero.azimov.fragments;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pritelor.analytics.event.AnalyticsEvent2;
import com.pritelor.config.Strings;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.R;
import com.selbero.azimov.adapters.ReplyCursorAdapter;
import com.selbero.azimov.api.LiveMessage;
import com.selbero.azimov.interfaces.BackPressHandler;
import com.selbero.azimov.model2.BottomBarItem;
import com.selbero.azimov.model2.DataObject;
import com.selbero.azimov.model2.Event2;
import com.selbero.azimov.model2.ResourceUtils;
import com.selbero.azimov.model2.ThemeManager;
import com.selbero.azimov.data.favorites.LiveStreamMessages;
import com.selbero.azimov.t.Nav;
import com.selbero.azimov.services.SessionLiveApi;
import com.selbero.azimov.util.AppUtil;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.StreamConfig;
import com.selbero.azimov.view.BottomBarView;
import com.selbero.azimov.view.FooterScrollListener;
import com.selbero.azimov.view.SwipeRefreshListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Live stream fragment
 *
 */
public class SessionLiveStreamFragment
        extends NavigationFragment
        implements LoaderManager.LoaderCallbacks<Cursor>, BackPressHandler {

    /**
     * Callback the adapter uses to report a tap on a row, given by its list position.
     */
    public interface OnItemActionListener {
        void onItemTapped(int position);
    }

    /**
     * We keep a local flag of the content being shown in order to avoid
     * an always active animation after the animation has shown
     */
    private boolean contentShown;

    /**
     * Cross-fades between the progress spinner and the list, and skips all work when the requested
     * state equals contentShown.
     */
    public void setContentShown(boolean shown, boolean animate) {
        if (contentShown == shown) {
            // If already shown or hidden (respectively) we don't need to do anything here
            return;
        }

        contentShown = shown;
        if (shown) {
            if (animate) {
                progressContainer.startAnimation(
                        AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out)
                );
                listContainer.startAnimation(
                        AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in)
                );
            }
            progressContainer.setVisibility(View.GONE);
            listContainer.setVisibility(View.VISIBLE);

            emptyView.setVisibility(View.VISIBLE);
        } else {
            if (animate) {
                progressContainer.startAnimation(
                        AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in)
                );
                listContainer.startAnimation(
                        AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out)
                );
            }
            progressContainer.setVisibility(View.VISIBLE);
            listContainer.setVisibility(View.INVISIBLE);

            // Hide the empty view while loading
            emptyView.setVisibility(View.GONE);
        }
    }

    public void setContentShown(boolean shown) {
        setContentShown(shown, true);
    }

    //
    // Events
    //

    @Subscribe
    public void onStreamMessageSynced(SessionLiveApi.StreamSyncedEvent event) {

        if (!getSessionId().equals(event.serial)) {
            // Ensure this is for the correct session
            return;
        }

        if (swipeRefreshList != null) {
            swipeRefreshList.setRefreshing(false);
        }
    }

    @Subscribe
    public void onNewStreamMessageReceived(SessionLiveApi.MessagesSyncedEvent event) {

        if (!getSessionId().equals(event.serial)) {
            // Ensure this is for the correct session
            return;
        }

        reloadMessages();
    }

    //
    // Polling
    //

    private ScheduledThreadPoolExecutor pollExecutor;

    /**
     * Starts true, and only startPolling writes it (again to true), so onResume always tries to
     * start polling.
     */
    private boolean pollingEnabled = true;

    @Override
    public void onPause() {
        stopPolling();
        super.onPause();
    }

    /**
     * Leaves pollingEnabled set so onResume restarts polling; nulling the field makes
     * isPollingStopped true for the next startPolling.
     */
    private void stopPolling() {
        // shutdownNow cancels the repeating task and interrupts a running sync, and purge drops
        // the cancelled task from the queue.
        if (pollExecutor != null) {
            pollExecutor.shutdownNow();
            pollExecutor.purge();
            pollExecutor = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Polling starts only while pollingEnabled holds; stopPolling leaves it set.
        if (pollingEnabled) {
            startPolling();
        }
    }

    /**
     * The isPollingStopped guard stops a repeated onResume from creating a second executor while
     * one is still live.
     */
    private void startPolling() {
        if (isPollingStopped()) {
            pollingEnabled = true;
            // One thread is enough because a sync is started at most once per period.
            pollExecutor = new ScheduledThreadPoolExecutor(1);
            long updateFrequency = StreamConfig.getStreamUpdateFrequency();
            // The initial delay equals the period, so the first poll comes one interval after
            // resume; for example, a frequency of 30000 gives syncs at 30 s, 60 s and so on, in
            // milliseconds.
            pollExecutor.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    refreshMessages();
                }
            }, updateFrequency, updateFrequency, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * True when no executor exists or the current one has begun or finished shutting down.
     */
    private boolean isPollingStopped() {
        return pollExecutor == null
                || pollExecutor.isTerminating()
                || pollExecutor.isShutdown();
    }

    //
    // Creation
    //

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Neither notice layout contains swipe_refresh_list_view, so onViewCreated returns early
        // for both and the list fields stay null.
        if (!isLiveStreamEnabled()) {
            View emptyView = inflater.inflate(R.layout.empty_message, container, false);

            ImageView ivPicture = (ImageView)emptyView.findViewById(R.id.empty_picture);
            ivPicture.setImageResource(R.drawable.placeholder_messages);

            TextView tvTitle = (TextView)emptyView.findViewById(R.id.empty_title);
            tvTitle.setText(Strings.getLiveStreamDisabledTitle());

            emptyView.findViewById(R.id.empty_subtitle).setVisibility(View.GONE);

            return emptyView;
        }

        // If the session is not an Event2, this is 0, and hasStarted(0) is true for any current
        // clock.
        long sessionStartTime = getSessionStartTime();
        if (!hasStarted(sessionStartTime)) {

            View emptyView = inflater.inflate(R.layout.empty_message, container, false);

            ImageView ivPicture = (ImageView)emptyView.findViewById(R.id.empty_picture);
            ivPicture.setImageResource(R.drawable.placeholder_messages);

            TextView tvTitle = (TextView)emptyView.findViewById(R.id.empty_title);
            tvTitle.setText(Strings.sessionLiveStreamNotOpenedYetTitle());

            // Formats the start with the device locale's short date and short time styles.
            String timeString = SimpleDateFormat.getDateTimeInstance(
                    SimpleDateFormat.SHORT, SimpleDateFormat.SHORT).format(new Date(sessionStartTime)
            );

            TextView tvSubtitle = (TextView)emptyView.findViewById(R.id.empty_subtitle);
            tvSubtitle.setText(getString(
                    R.string.session_live_stream_not_opened_yet_subtitle, timeString
            ));

            return emptyView;
        }

        return inflater.inflate(R.layout.fragment_sesslivestream, container, false);
    }

    /**
     * Inclusive, so the stream counts as started at the exact start millisecond.
     */
    private boolean hasStarted(long startTime) {
        return System.currentTimeMillis() >= startTime;
    }

    private boolean isLiveStreamEnabled() {
        return SessionLiveApi.isAttendeeStreamEnabled(getAppContext());
    }

    private View emptyView;

    private BottomBarView bottomBar;

    /**
     * Builds a single Compose item in the bottom bar. It returns quietly when there is no view
     * yet.
     */
    private void setupComposeButton() {

        View view = getView();
        if (view == null) {
            return;
        }

        Context context = getAppContext();

        // Compose
        bottomBar = ((BottomBarView)view.findViewById(R.id.bbv_bottom_bar));
        // Clearing first keeps items from piling up if the setup runs again.
        bottomBar.clear();

        Drawable background = ThemeManager.ThemeDrawableBuilder
                .of(context)
                .withResId(R.color.session_live_stream_compose_bgColor)
                .build();
        ResourceUtils.setBackground(bottomBar, background);

        // Items
        String composeText = getString(R.string.session_live_stream_compose);
        Drawable composeIcon = ThemeManager.ThemeDrawableBuilder
                .of(context)
                .withResId(R.drawable.session_live_stream_compose)
                .build();

        // Tapping the item dispatches navigation to the compose route, carrying this fragment's
        // session id.
        new BottomBarItem.Builder(composeText, composeIcon)
                .setTextColor(
                        ThemeManager.ThemeIntBuilder
                                .of(context)
                                .withResId(R.color.session_live_stream_compose_textColor)
                                .getInt()
                )
                .setClickAction(
                        new Runnable() {
                            @Override public void run() {

                                Nav activityNav = new Nav("/session_live_stream_compose");
                                activityNav.setSessionId(getSessionId());

                                ReplaceInfoUtil.dispatch(activityNav, true);
                            }
                        }
                )
                .setBar(bottomBar)
                .build();
    }

    /**
     * Wires the reply field so both the keyboard Send action and the submit button go through
     * submitText.
     */
    private void setupSubmitInput(ViewGroup view) {

        final EditText input = (EditText)view.findViewById(R.id.txt_submit);
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(
                    TextView v, int actionId, KeyEvent event) {

                // Only IME_ACTION_SEND is consumed. Other actions return false so the editor
                // applies its default handling.
                if (actionId == EditorInfo.IME_ACTION_SEND) {

                    submitText(input);
                    return true;
                }

                return false;
            }
        });
        ((ImageButton)view.findViewById(R.id.btn_submit)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitText(input);
            }
        });
    }

    //
    // Adapter
    //

    private ReplyCursorAdapter adapter;

    /**
     * Enters reply mode: it stores the tapped row as selectedMessage, and the next loader query
     * then returns only that message's thread.
     */
    private void selectMessage(int position) {
        if (getView() == null) {
            return;
        }
        // The adapter's item is its Cursor moved to this position, so LiveMessage reads that row.
        selectedMessage = new LiveMessage((Cursor) adapter.getItem(position));
        adapter.setMessage(selectedMessage);

        ListView listView = swipeRefreshList.getListView();
        listView.setSelectionAfterHeaderView();
        // Removing the scroll listener stops the footer logic from acting on the hidden bottom
        // bar. onLoadFinished does not reattach it while a message is selected.
        listView.setOnScrollListener(null);

        bottomBar.setVisibility(View.GONE);
        submitLayout.setVisibility(View.VISIBLE);

        // Restarting the loader makes onCreateLoader run again with the new selectedMessage.
        reloadMessages();
    }

    /**
     * Refresh the adapter data
     */
    private void reloadMessages() {
        // restartLoader, unlike initLoader, discards the existing loader, so the query branch in
        // onCreateLoader is evaluated anew.
        LoaderManager.getInstance(this).restartLoader(
                0, null, this
        );
    }

    private String sessionId;

    /**
     * Read once from the fragment arguments and cached; callers expect getArguments() to carry
     * details_session_id.
     */
    private String getSessionId() {
        if (sessionId == null) {
            sessionId = getArguments().getString("details_session_id");
        }
        return sessionId;
    }

    private DataObject session;

    /**
     * Cached lookup of the session object by its serial key; later calls reuse the first result.
     */
    private DataObject getSession() {
        if (session == null) {
            session = SessionLiveApi.fromSerialKey(getSessionId());
        }
        return session;
    }

    /**
     * Builds the "no messages" placeholder that the list shows when the cursor is empty.
     */
    private void setupEmptyView(ViewGroup container) {
        emptyView = LayoutInflater.from(getAppContext()).inflate(
                R.layout.empty_message,
                container, false
        );

        ((ImageView)emptyView.findViewById(
                R.id.empty_picture)).setImageResource(
                R.drawable.placeholder_messages
        );
        ((TextView)emptyView.findViewById(
                R.id.empty_title)).setText(
                R.string.list_messages_empty
        );
        ((TextView)emptyView.findViewById(
                R.id.empty_subtitle)).setText(
                R.string.list_messages_empty_sub
        );
        swipeRefreshList.setEmptyView(emptyView);
    }

    /**
     * Submit the live stream message to the backend
     */
    private void submitText(EditText input) {
        // Whitespace-only input is trimmed to "" and rejected with an inline error, so nothing is
        // sent.
        String message = input.getText().toString().trim();
        if (TextUtils.isEmpty(message)) {
            input.setError(getString(R.string.error_empty_message));
            return;
        }

        // The keyboard is hidden only while the fragment still has a view, because the window
        // token comes from it.
        View view = getView();
        if (view != null) {
            AppUtil.hideKeyboardFromWindow(getActivity(), view.getWindowToken());
        }
        // The field is cleared before sending so the same text cannot be submitted twice by a
        // quick second tap.
        input.setText("");
        sendMessage(message.trim());
        // Read and reset in onLoadFinished, which jumps to the last row once the reloaded cursor
        // arrives.
        scrollToBottom = true;
    }

    private boolean scrollToBottom = false;

    /**
     * Refresh the message list
     */
    private void refreshMessages() {
        SessionLiveApi.getInstance().syncStreamMessages(getActivity(), getSessionId());
    }

    /**
     * Send a message to the given session live stream
     */
    protected void sendMessage(String message) {

        if (isSessionEnded()) {
            showClosedSession();
            return;
        }

        // When a message is selected, its id is stored as the reply target; otherwise the message
        // is top-level.
        String reply = selectedMessage == null ? null : selectedMessage.getMessageId();
        // Stores the message locally first, so the reload below can show it before the backend
        // sync completes.
        LiveStreamMessages.addLocalMessage(
                getAppContext(), getSessionId(), message,
                LiveStreamMessages.MessageType.MESSAGE, reply, false
        );

        // Pushes and pulls the stream right away instead of waiting for the next poll.
        SessionLiveApi.getInstance().syncStreamMessages(getActivity(), getSessionId());

        reloadMessages();

        // Records one analytics event per message that gets past the ended-session check.
        postEvent(new AnalyticsEvent2(
                "Session Live",
                "Send",
                "SessionLiveStream")
        );
    }

    /**
     * Null when onCreateView returned a notice layout, since that layout lacks this view.
     */
    public SwipeRefreshListView swipeRefreshList;

    private View listContainer;

    private View progressContainer;

    private View submitLayout;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ViewGroup parent = (ViewGroup)view;

        // Present only in fragment_sesslivestream, which is inflated once streaming is enabled and
        // started.
        swipeRefreshList = (SwipeRefreshListView)parent
                .findViewById(R.id.swipe_refresh_list_view);
        // Returning here leaves the adapter, bottom bar and containers unset for the notice
        // layouts.
        if (swipeRefreshList == null) {
            return;
        }

        ListView listView = swipeRefreshList.getListView();
        listView.setDivider(new ColorDrawable(ContextCompat.getColor(getContext(),
                R.color.transparent))
        );
        listView.setDividerHeight(AppUtil.dimensToPx(6));

        // Pull-to-refresh only starts a sync. The spinner is cleared later by
        // onStreamMessageSynced or onLoadFinished.
        swipeRefreshList.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        refreshMessages();
                    }
                }
        );

        // List taps select only from the normal stream. While a thread is open, further row taps
        // are ignored.
        swipeRefreshList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(
                    AdapterView<?> parent, View view,
                    int position, long id) {
                if (selectedMessage == null) {
                    // Only select the item if we're not already selecting
                    selectMessage(position);
                }
            }
        });

        listContainer = parent.findViewById(R.id.listContainer);
        progressContainer = parent.findViewById(R.id.progressContainer);
        // The adapter's own tap callback also focuses the reply field and opens the keyboard
        // before selecting the row.
        adapter = new ReplyCursorAdapter(getActivity(), this, getSessionId(), new OnItemActionListener() {
            @Override public void onItemTapped(int position) {
                View view = getView();
                if (view == null) {
                    return;
                }
                EditText input = (EditText)view.findViewById(R.id.txt_submit);
                input.requestFocus();
                AppUtil.showKeyboard(SessionLiveStreamFragment.this.getActivity(), input);

                selectMessage(position);
            }
        });
        swipeRefreshList.setAdapter(adapter);

        // Hidden until a message is selected; selectMessage and handleBackPress toggle it against
        // the bottom bar.
        submitLayout = view.findViewById(R.id.layout_submit);

        setupComposeButton();
        setupSubmitInput(parent);
        setupEmptyView(parent);

        // Does an immediate sync so content appears before the first poll, then loads whatever is
        // already stored.
        if (isLiveStreamEnabled() && hasStarted(getSessionStartTime())) {
            refreshMessages();

            if (isSessionEnded()) {
                showClosedSession();
            }

            reloadMessages();
        }

        setContentShown(false);
    }

    //
    // SESSION CLOSE STATE
    //

    private boolean isSessionEnded() {
        // Non-Event2 sessions never count as ended.
        DataObject session = getSession();
        if (!(session instanceof Event2)) return false;

        Event2 event = (Event2)session;
        Date endDate = event.getStopDate();
        long currentTime = System.currentTimeMillis();
        // The stream closes a configured offset after the stop date. For example, a stop at 10:00
        // with a close offset of 3600000 ms means it is ended from 11:00:00.001. A null stop date
        // counts as 0.
        long sessionCloseEndTime = (endDate != null ? endDate.getTime() : 0) +
                StreamConfig.getSessionLiveClose();

        return currentTime > sessionCloseEndTime;
    }

    /**
     * Derives the opening time by subtracting the live-start offset from the session's stop date.
     * A stop at 12:00 with an offset of 7200000 ms opens at 10:00.
     */
    private long getSessionStartTime() {
        DataObject session = getSession();
        // A 0 start makes hasStarted true, so non-Event2 sessions are shown as already started.
        if (!(session instanceof Event2)) return 0;

        Event2 event = (Event2)session;
        Date endDate = event.getStopDate();
        return (endDate != null ? endDate.getTime() : 0)
                - StreamConfig.getSessionLiveStart();
    }

    /**
     * Puts the screen into its read-only closed state; it is used on view creation and when a send
     * is attempted after close.
     */
    private void showClosedSession() {
        //Show the text saying that live streaming has finished

        // Disable list
        disableList();
        // Hide message widget
        hideBottomBar();
        //Show Closed message
        showClosedLayout();
    }

    private void disableList() {
        swipeRefreshList.setDisabled(true);
    }

    private void showClosedLayout() {
        View contentView = getView();
        if (contentView == null) {
            return;
        }

        View closeView = contentView.findViewById(R.id.layout_closed_session);
        closeView.setVisibility(View.VISIBLE);
    }

    private void hideBottomBar() {
        bottomBar.setVisibility(View.GONE);
    }

    //
    // Live Stream
    //

    /** Reply tapped state */
    private LiveMessage selectedMessage;

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // With no selection, loads the full stream for the session; with a selection, loads only
        // the thread for that message id.
        return selectedMessage == null ? (
                LiveStreamMessages.queryMessages(getAppContext(), getSessionId())
        ) : (
                LiveStreamMessages.queryStreamMessages(
                        getAppContext(), getSessionId(), selectedMessage.getMessageId()
                )
        );
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        // swapCursor hands the new cursor to the adapter without closing the old one, which the
        // loader still manages.
        adapter.swapCursor(data);
        swipeRefreshList.setRefreshing(false);

        setContentShown(true);

        // The jump happens once per submit: the flag is cleared straight after, so later poll
        // reloads keep the user's scroll position.
        if (scrollToBottom) {
            swipeRefreshList.setSelection(swipeRefreshList.getCount() - 1);
            scrollToBottom = false;
        }

        // The footer scroll listener is restored only in the full-stream view, which also covers
        // the return from reply mode after a back press.
        if (selectedMessage == null) {
            setupFooterScroll();
        }
    }

    /**
     * Returns true to consume the back press while a thread is open, and false to let the host
     * handle it normally.
     */
    @Override public boolean handleBackPress() {
        // We intercept the back press to de-select the tapped message

        if (selectedMessage == null) {
            return false;
        }

        // De-select the message
        selectedMessage = null;
        // Undoes each visible step of selectMessage, and the reload then brings back the full
        // stream.
        adapter.setMessage(null);

        ListView listView = swipeRefreshList.getListView();
        listView.setSelectionAfterHeaderView();

        bottomBar.setVisibility(View.VISIBLE);
        submitLayout.setVisibility(View.GONE);

        reloadMessages();
        return true;
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (adapter != null) adapter.swapCursor(null);
    }

    /**
     * Attaches FooterScrollListener with the bottom bar and its pixel height from
     * R.dimen.bottombar_height.
     */
    private void setupFooterScroll() {
        int bottombar_height = getResources()
                .getDimensionPixelSize(
                        R.dimen.bottombar_height
                );

        ListView listView = swipeRefreshList.getListView();
        listView.setOnScrollListener(new FooterScrollListener(
                FooterScrollListener.ScrollPosition.FOOTER, null, 0, bottomBar,
                bottombar_height
        ));
    }

    //
    // Overrides
    //

    @Override
    protected boolean shouldApplyBackground() {
        return true;
    }

    /**
     * Returns true for the base class, which decides what is registered on resume.
     */
    @Override public boolean shouldRegisterOnResume() {
        return true;
    }
}
