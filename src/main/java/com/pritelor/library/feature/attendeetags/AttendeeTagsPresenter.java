/*
 * Loads attendee matches through the repositories' search service and shows them, grouped, through
 * a list adapter, or shows an empty state with an action button when there is nothing to list. The
 * constructor fills the cell-type list from the host's navigation and then builds the mapper,
 * grouper, row factory, controller, selector and adapter around that same list instance. Each
 * refresh runs the query on an io thread, then maps and groups the result off the main thread
 * before showing it; failures show the empty state only when the adapter has no rows yet.
 * createEmptyView, through getView, must run before any refresh, because load and showEmptyState
 * use the empty-view fields it sets. Bus events arrive only between onStart and onStop, and
 * onDestroy disposes all pending work.
 */
package com.pritelor.library.feature.attendeetags;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.pritelor.analytics.AnalyticsManager;
import com.pritelor.analytics.event.AnalyticsEvent2;
import com.pritelor.library.feature.matches.R;
import com.pritelor.library.feature.recommendation.AttendeeItem;
import com.pritelor.library.feature.recommendation.AttendeeQuery;
import com.pritelor.library.feature.recommendation.CellInfo;
import com.pritelor.library.feature.recommendation.QueryOptions;
import com.pritelor.library.feature.recommendation.QueryResult;
import com.pritelor.library.feature.recommendations.screen.FeatureComponent;
import com.pritelor.library.feature.recommendations.screen.LabelProvider;
import com.pritelor.library.feature.items.MatchViewModelMapper;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.interfaces.NavigableScreen;
import com.selbero.azimov.model2.BottomBarItem;
import com.selbero.azimov.model2.logging.Logger;
import com.selbero.azimov.t.Nav;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.RestrictionManager;
import com.selbero.azimov.util.AppUtil;
import com.selbero.azimov.util.NetworkUtils;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.view.BottomBarView;
import com.selbero.azimov.view.emptyview.EmptyView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Presents the list of matches of a screen, with an empty state and a bottom bar toggle.
 */
public class AttendeeTagsPresenter implements AttendeeTagsContract {
    /**
     * The empty-view state in which the message, picture and button are filled in.
     */
    private static final int FIRST_ROW_SORT_ORDER = 0;

    /**
     * The feature component providing the labels and the data sources.
     */
    private final FeatureComponent parent;

    /**
     * Analytics manager.
     */
    private final AnalyticsManager analytics;

    /**
     * Taken from the parent in the constructor; supplies the bottom-bar toggle labels and is
     * handed to the empty-state row builder.
     */
    private final LabelProvider labels;

    /**
     * The current host for this presenter.
     */
    private final NavigableScreen hostProvider;

    /**
     * The navigation of the host.
     */
    protected final Nav event;

    /**
     * The source of this holder, or null if empty.
     */
    protected final String eventId;

    /**
     * The detail display types.
     */
    protected List<String> tags;

    /**
     * Result of the master pane check for the host.
     */
    private boolean wide;

    /**
     * Maps the loaded matches to view models.
     */
    private final MatchViewModelMapper mapper;

    /**
     * Groups the mapped view models.
     */
    private final MatchGrouper grouper;

    /**
     * The list interaction controller.
     */
    private ListController controller;

    /**
     * Handles the selection of list items.
     */
    protected final MatchListSelector selector;

    /**
     * The items view adapter.
     */
    private final MatchGroupAdapter listAdapter;

    /**
     * Disposable for all requests.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * The container.
     */
    protected View container;

    /**
     * The empty-state display.
     */
    protected EmptyView emptyView;

    /**
     * The cell types to query.
     */
    protected List<CellInfo> items = new ArrayList<>();

    /**
     * The bottom bar.
     */
    private BottomBarView bottomBar;

    /**
     * The title for the empty view.
     */
    private TextView emptyTitle;

    /**
     * The subtitle for the empty view.
     */
    private TextView emptySubtitle;

    /**
     * The picture for the empty view.
     */
    private ImageView emptyPicture;

    /**
     * The button for the empty view.
     */
    private Button emptyButton;

    /**
     * Creates the presenter.
     *
     * @param parent        the parent, not null
     * @param analytics     the analytics implementation, not null
     * @param hostProvider  the host provider for this holder, not null
     */
    public AttendeeTagsPresenter(final FeatureComponent parent,
                                 final AnalyticsManager analytics,
                                 final NavigableScreen hostProvider) {
        super();

        this.parent = parent;
        this.analytics = analytics;
        this.labels = parent.getLabelProvider();
        this.hostProvider = hostProvider;
        this.event = hostProvider.getNavigation();
        final String tempEventId = this.event.getSource();
        // An empty source is stored as null, so every query, the header and the selector see
        // either a real id or null, never "".
        this.eventId = (TextUtils.isEmpty(tempEventId)) ? null : tempEventId;
        // Must run before the mapper, grouper and row factory are built, because they are given
        // this same items list reference.
        initTags();
        tags = this.event.getDetailDisplayTypes();

        final FragmentActivity activity = hostProvider.getActivity();
        // Computed once here; load recomputes it on every refresh and pushes any change to the
        // controller and grouper.
        this.wide = AppUtil.isTabletMasterPane(activity, hostProvider.getPanelMode());
        this.mapper = new MatchViewModelMapper(parent.getRepositories().getTagSource(), items);
        this.grouper = createGrouper(mapper, items, tags, wide);
        // The create methods are protected factories called from the constructor, so an override
        // runs before a subclass's own fields are initialized.
        this.controller = createController(createRowModel(activity, this.event, this.eventId, items), wide);
        this.selector = new MatchListSelector(parent, mapper, analytics,
                eventId, this.event, activity);
        // The adapter gets its listeners from the selector, so taps and long presses on rows are
        // handled there.
        this.listAdapter = new MatchGroupAdapter(selector.getLongClickListener(), selector.getClickListener(),
                selector.getMatchClickListener(),controller);

        // reload whenever the selector reports a change.
        this.disposables.add(this.selector.observeMatchesDeleted().observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onLoginChanged));
    }

    /**
     * Otto delivers this only while registered (onStart to onStop); a database change reloads the
     * list.
     */
    @Subscribe
    public void onAttendeeLogin(final AttendeeApi.DbChangedEvent event) {
        refresh();
    }

    /**
     * An overload on the event type: a finished sync reloads the list the same way.
     */
    @Subscribe
    public void onAttendeeLogin(final AttendeeApi.SyncCompletedEvent event) {
        refresh();
    }

    @Override
    public View getView() {
        // Each call builds a fresh empty view and rebinds the empty-state widget fields to it.
        return createEmptyView();
    }

    /**
     * The emitted value is ignored; any emission from the selector reloads the list.
     */
    private void onLoginChanged(final Boolean aBoolean) throws Exception {
        refresh();
    }

    protected MatchViewFactory createRowModel(
            Activity activity,
            Nav event,
            String eventId,
            List<CellInfo> items) {
        return new MatchViewFactory(activity, event, eventId, items);
    }

    protected ListController createController(
            MatchViewFactory rowBinder,
            boolean wide) {
        return new ListController(rowBinder, wide);
    }

    protected MatchGrouper createGrouper(
            MatchViewModelMapper repo,
            List<CellInfo> items,
            List<String> directoryTags,
            boolean showDetails) {
        return new MatchGrouper(repo, items, directoryTags, showDetails);
    }

    @Override
    public BaseAdapter getAdapter() {
        return listAdapter;
    }

    @Override
    public void refresh() {
        // Passes null options, unlike the toggle, which always passes an explicit true or false.
        load(new AttendeeQuery(eventId, items, new QueryOptions(null)));
    }

    private void load(AttendeeQuery query) {
        // Recomputed on every load so that a change of master-pane mode, such as after rotation,
        // reaches the controller and grouper; nothing is pushed when it is unchanged.
        final boolean wide = AppUtil.isTabletMasterPane(
                hostProvider.getActivity(), hostProvider.getPanelMode());
        if (wide != this.wide) {
            this.wide = wide;
            controller.setWide(this.wide);
            grouper.setShowDetails(this.wide);
        }

        emptyView.setVisibility(View.VISIBLE);
        // State 1 stays until showList or showEmptyState runs with the result.
        emptyView.setState(1);
        // observeOn with delayError true lets an error be delivered only after any items already
        // emitted; the subscription joins the composite so onDestroy cancels it.
        disposables.add(parent.getRepositories().getSearchService()
                .search(query)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread(), true)
                .subscribe(this::applyResult, this::onLoadError));
    }

    /**
     * Runs on the main thread; the list is shown later by loadList, while the bottom bar is
     * updated at once from the result's flags.
     */
    private void applyResult(final QueryResult searchResult) throws Exception {
        loadList(searchResult.getItems());
        updateBottomBar(searchResult.isFiltered(), searchResult.isFilterVisible());
    }

    private void onLoadError(Throwable throwable) throws Exception {
        // With rows already shown, a failed reload keeps the old list and shows nothing.
        if (listAdapter.getCount() < 1) {
            NetworkUtils.showOfflineMessage();
            showEmptyState(buildEmptyState());
        }
    }

    // initialize the cell types.
    private void initTags() {
        // Cleared first, so items holds at most one entry: for object types ["a", "x"] only
        // CellInfo("a", subType) is added.
        items.clear();
        // add the associated object type to this list.
        final String[] associatedObjTypes = event.getObjTypes();
        if (associatedObjTypes == null || associatedObjTypes.length == 0) {
            return;
        }

        final String type = associatedObjTypes[0];
        String subType = event.getString("sub_type");
        // An empty sub_type is stored as null, matching how eventId is normalized.
        subType = (TextUtils.isEmpty(subType)) ? null : subType;

        items.add(new CellInfo(type, subType));
    }

    private void loadList(List<AttendeeItem> matches) {
        // Mapping and grouping run on an io thread; only showList or onListError touch views, on
        // the main thread.
        this.disposables.add(Observable.just(matches)
                .map(mapper::toViewModels)
                .map(grouper::groupMatches)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showList, this::onListError));
    }

    private void showList(final List viewModelGroups) throws Exception {
        // Only a non-empty grouping replaces the adapter's groups.
        if (viewModelGroups.size() > 0) {
            listAdapter.setGroups(viewModelGroups);
        } else {
            showEmptyState(buildEmptyState());
        }

        if (container != null) {
            container.setVisibility(View.VISIBLE);
        }
    }

    private void onListError(Throwable throwable) throws Exception {
        // Same rule as onLoadError, for failures while mapping or grouping.
        if (listAdapter.getCount() < 1) {
            NetworkUtils.showOfflineMessage();
            showEmptyState(buildEmptyState());
        }
    }

    // region: Actions.

    @Override
    public void attachView(ViewGroup parent) {
        // The parameter shadows the parent field, hence this.parent; the header is built for the
        // same source id and cell types as the queries.
        this.parent.getHeaderRenderer().createView(eventId, items, parent);
    }

    @Override
    public void setBottomBar(BottomBarView view) {
        // A null view is ignored and any previously set bar is kept.
        if (view == null) {
            return;
        }

        bottomBar = view;
        bottomBar.init();

        // Starts with the enable label and hidden, until a query result supplies the real flags.
        updateBottomBar(false, false);
    }

    private void updateBottomBar(boolean filtered, boolean show) {
        if (bottomBar == null) {
            return;
        }

        final BottomBarView view = bottomBar;
        // Cleared on every update before the toggle is built for it, so repeated results do not
        // stack toggles.
        view.clear();

        // The filtered flag picks the label and is captured by the click listener.
        final String toggleLabel = (filtered) ? labels.getDisableLabel() : labels.getEnableLabel();
        // With filtered true the bar shows the disable label and a tap reloads with
        // QueryOptions(false); with false it shows the enable label and reloads with
        // QueryOptions(true).
        new BottomBarItem.Builder(toggleLabel, null)
                .setBar(view)
                .setClickListener((v) -> onToggleClicked(filtered, v))
                .build();

        bottomBar.setVisibility((show) ? View.VISIBLE : View.GONE);
    }

    private void onToggleClicked(boolean filtered, View v) {
        // The reload's result calls updateBottomBar again, so label and captured flag follow the
        // new filter state.
        load(new AttendeeQuery(eventId, items, new QueryOptions(!filtered)));
    }

    // endregion.

    // region: Empty states.

    public EmptyView createEmptyView() {
        final EmptyView view = EmptyView.Builder.forView(new EmptyView(hostProvider.getActivity()))
                .build();
        emptyView = view;
        // The widgets come from the view of state 0, the one showEmptyState fills when the sort
        // order equals FIRST_ROW_SORT_ORDER.
        final View innerView = view.getView(0);
        this.emptyTitle = (TextView) innerView.findViewById(R.id.empty_title);
        this.emptySubtitle = (TextView) innerView.findViewById(R.id.empty_subtitle);
        this.emptyPicture = (ImageView) innerView.findViewById(R.id.empty_picture);
        this.emptyButton = (Button) innerView.findViewById(R.id.btn_utility);

        // Filled immediately so the view has content before the first query returns.
        showEmptyState(buildEmptyState());

        return view;
    }

    /**
     * Creates the empty row model for this view.
     *
     * @return the row model, not null
     */
    protected ActionRow buildEmptyState() {
        final AttendeeApi api = AttendeeApi.getInstance();
        // check whether any queried type is "a".
        boolean hasAttendeeType = false;
        for (final CellInfo item: items) {
            // The scan stops at the first match; each item's type must be non-null for equals to
            // be called.
            if (item.getType().equals("a")) {
                hasAttendeeType = true;
                break;
            }
        }

        // prepare the primary action button.
        final ActionRow.ActionRowBuilder builder = new ActionRow.ActionRowBuilder(labels)
                .setAttendeeApi(api)
                .setShowActions(hasAttendeeType)
                .setPending(RestrictionManager.getInstance()
                        .isAllowedType(RestrictionManager.RestrictionType.attendee_list));
        // The first matching branch wins: not logged in gives the login-and-refresh action, a
        // detach-on-login account gives login, and only an attendee type with a present database
        // gives tag editing; otherwise no listener is set and showEmptyState hides the button.
        if (!api.isLoggedIn()) {
            builder.setOnClickListener(this::onRefreshClicked);
        } else if (api.isDetachOnLogin()) {
            builder.setOnClickListener(this::onLoginClicked);
        } else if (hasAttendeeType && api.isDbPresent()) {
            builder.setOnClickListener(this::onEditTagsClicked);
        }

        return builder.build();
    }

    private void onRefreshClicked(View v) {
        final FragmentActivity activity = hostProvider.getActivity();
        // With no activity, for example when the host is detached, the tap does nothing.
        if (activity == null) {
            return;
        }

        // State 1 while the login runs. A login reloads the list; a cancel or an error returns to
        // state 0.
        emptyView.setState(1);
        AttendeeApi.getInstance().requireLogin(activity, new AttendeeApi.LoginResultListener() {
            @Override
            public void onResult(boolean requiresDetails) {
                refresh();
            }

            @Override
            public void onCancelled() {
                emptyView.setState(0);
            }

            @Override
            public void onError() {
                emptyView.setState(0);
            }
        });
    }

    private void onLoginClicked(View v) {
        final FragmentActivity activity = hostProvider.getActivity();
        if (activity == null) {
            return;
        }

        // The Boolean result goes to onLoginFinished.
        AttendeeApi.getInstance().login(activity, this::onLoginFinished);
    }

    private void onLoginFinished(Boolean response) {
        // Null and false both leave the screen as it is; only true reloads.
        if (response == null) {
            return;
        }

        if (response) {
            refresh();
        }
    }

    private void onEditTagsClicked(View v) {
        // log this tap.
        analytics.track(new AnalyticsEvent2(event.getPath(), "Edit Tags Opened", null));

        // edit the attendee tags for this attendee.
        final Nav nav = new Nav("/tags_selection");
        // The attendee id becomes the serial as a string, so id 42 gives "42".
        nav.setSerial("" + AttendeeApi.getInstance().getAttendeeId());
        ReplaceInfoUtil.post(nav);
    }


    /**
     * Shows the empty state with the given row model.
     *
     * @param model the row model, not null
     */
    protected void showEmptyState(final ActionRow model) {
        // Only sort order 0 fills the widgets; any other order just switches the view's state and
        // leaves them untouched.
        if (model.getSortOrder() == FIRST_ROW_SORT_ORDER) {
            // show important information.
            emptyTitle.setText(model.getTitle());
            emptyTitle.setVisibility(View.VISIBLE);
            emptySubtitle.setText(model.getSubtitle());
            emptySubtitle.setVisibility(View.VISIBLE);
            emptyPicture.setImageResource(model.getIconRes());
            emptyPicture.setVisibility(View.VISIBLE);

            final View.OnClickListener listener = model.getListener();
            if (listener != null) {
                // The label resource is read only when there is a listener; without one the button
                // is hidden.
                final int labelResId = model.getLabelRes();
                emptyButton.setText(labelResId);
                emptyButton.setOnClickListener(listener);
                emptyButton.setVisibility(View.VISIBLE);
            } else {
                emptyButton.setVisibility(View.GONE);
            }
        }

        // Always set, so a sort order of 2 selects state 2 even though nothing was filled in.
        emptyView.setState(model.getSortOrder());

        if (container != null) {
            // The list container is hidden whenever an empty state is shown.
            container.setVisibility(View.GONE);
        }
    }

    @Override
    public void onShow() {
        // Ends any action mode the selector still has open when the screen is shown again.
        selector.dismissActionMode();
    }

    // endregion.

    @Override
    public void onCreate(Bundle savedState) {
    }

    @Override
    public void onRestoreState(Bundle state) {

    }

    @Override
    public void onSaveState(Bundle outState) {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onStart() {
        // receive the attendee events while started.
        Logger.register(this);
    }

    @Override
    public void onStop() {
        // Pairs with the registration in onStart, so no refresh is triggered by bus events while
        // stopped.
        Logger.unregister(this);
    }

    @Override
    public void onDestroy() {
        // After this, anything added to the disposed composite is disposed at once, so a later
        // refresh starts no work; callbacks cannot reach the views.
        this.disposables.dispose();
        this.selector.release();
        // The controller is dropped last, after the pending work that might use it is cancelled.
        this.controller = null;
    }

    @Override
    public boolean shouldRetainState() {
        // The presenter keeps no state across recreation; the save and restore hooks are empty.
        return false;
    }
}
