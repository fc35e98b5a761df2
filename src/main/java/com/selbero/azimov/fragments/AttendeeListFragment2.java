/*
 * Shows either a category list or an attendee list, both held in the inherited sectionAdapter, and
 * only after AttendeeApi reports the user logged in, able to sync and with a database present.
 * Otto bus events for a completed sync or a changed database, and a resume while the empty view is
 * still visible, all go through refreshAttendees, which redraws the empty view and calls
 * initLoader. initLoader creates both adapters, starts loader 0 (categories) or loader 1
 * (attendees) according to categorySerial, and adds the deep link header once per view.
 * categorySerial is -1 when no category is chosen; it survives recreation through the saved state
 * and is cleared again by a back press. The empty title, subtitle, icon, action label and action
 * listener come from the same login, badge, permission and sync checks.
 */
package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pritelor.config.AppSettings;
import com.pritelor.config.Strings;
import com.selbero.azimov.R;
import com.selbero.azimov.adapters.AttendeeAdapter;
import com.selbero.azimov.adapters.PersonAdapter;
import com.selbero.azimov.data.favorites.AttendeeFavoriteStore;
import com.selbero.azimov.model2.Attendee2;
import com.selbero.azimov.model2.Category;
import com.selbero.azimov.t.FavoriteChangeEvent;
import com.selbero.azimov.t.Nav;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.RestrictionManager;
import com.selbero.azimov.util.AppUtil;
import com.selbero.azimov.util.Hashing;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.view.emptyview.EmptyView;

/**
 * Fragment for displaying the attendee list
 */
public class AttendeeListFragment2 extends ClickableListFragment {

    /**
     * Save the category serial
     */
    private static final String SAVE_CATEGORY_SERIAL = "SAVE_CATEGORY_SERIAL";

    /**
     * The favorite count view
     */
    private TextView headerCountView;

    /**
     * The category adapter
     */
    private PersonAdapter categoryAdapter;

    /**
     * The attendee adapter
     */
    private AttendeeAdapter listAdapter;

    /**
     * The current category serial
     */
    private long categorySerial = -1;

    /**
     * If the header has been added
     */
    private boolean headerAdded;

    /**
     * The login result
     *
     * @param event the sync completed event
     */
    @com.squareup.otto.Subscribe
    public void onAttendeeLogin(AttendeeApi.SyncCompletedEvent event) {
        // A finished login sync may make the list available, so the empty view and loaders are
        // rebuilt.
        refreshAttendees();
    }

    /**
     * The attendee database is ready to query
     *
     * @param event the db changed event
     */
    @com.squareup.otto.Subscribe
    public void onAttendeeDbReady(AttendeeApi.DbChangedEvent event) {
        refreshAttendees();
    }

    /**
     * Refresh the attendees
     */
    private void refreshAttendees() {

        // redraw the content if we need to
        final View view = getView();
        // getView() is null before the view exists or after it is destroyed, so the empty view is
        // redrawn only when there is one; initLoader runs either way.
        if (view != null) {
            setupEmptyView(view);
        }

        // init the loader
        initLoader();

    }

    @Override
    public void onResume() {
        super.onResume();

        // reload while the empty view is still showing
        EmptyView emptyView = getEmptyView();
        // Reloads only while the empty view is visible, so a list that already shows data is left
        // as it is on resume.
        if (emptyView != null && emptyView.getVisibility() == View.VISIBLE) {
            refreshAttendees();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        if (savedInstanceState != null) {
            // Restored before the superclass call so that categorySerial already holds the saved
            // category while the superclass continues setup.
            categorySerial = savedInstanceState.getLong(SAVE_CATEGORY_SERIAL, -1);
        }

        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores -1 when no category is selected, which onViewCreated reads back as "no category".
        outState.putLong(SAVE_CATEGORY_SERIAL, categorySerial);
    }

    @Override
    public void onDestroyView() {
        // The header belonged to the destroyed ListView, so the flag is cleared to let the next
        // initLoader add it to the new list, and the count view is dropped so updateHeaderCount no
        // longer writes to a detached view.
        headerAdded = false;
        headerCountView = null;
        super.onDestroyView();
    }

    /**
     * init loaders
     */
    @Override
    protected void initLoader() {

        super.initLoader();

        // nothing to load unless logged in, synced and the database is present
        AttendeeApi attendeeApi = AttendeeApi.getInstance();
        // If any check fails, content is hidden and neither adapter nor loader is created, which
        // is why onLoaderReset checks the adapters for null.
        if (!attendeeApi.isLoggedIn() || !attendeeApi.canSync() || !attendeeApi.isDbPresent()) {
            hideContent();
            return;
        }

        // take the category id from the arguments if one is given
        final long argsCategoryId = loadCategoryId();
        // A category in the navigation arguments replaces whatever categorySerial held on every
        // call, including a value just set by onCategoryClicked.
        if (argsCategoryId != -1) {
            categorySerial = argsCategoryId;
        }

        // The attendee adapter is added to sectionAdapter before the category adapter.
        setupListAdapter();
        setupCategoryAdapter();

        restartLoaders();

        // Runs after the loaders start; the headerAdded flag keeps this to a single header per
        // view.
        addDeepLinkHeader();

    }

    /**
     * Load the category id
     */
    private long loadCategoryId() {

        // check navigation arguments
        Nav navigation = readNavigationArg();
        if (navigation != null) {
            // The navigation category text is parsed as a long, so "42" yields 42, while a missing
            // or unparsable value gives null and the method returns -1.
            final Long parsedId = Hashing.parseLong(navigation.getCategory(), null);
            if (parsedId != null) {
                return parsedId;
            }
        }

        return -1;
    }

    /**
     * Add the attendee deep link header if present
     */
    private void addDeepLinkHeader() {

        final String url = AppSettings.getDeepLinkUrl();
        // No header is added when the deep link setting is empty or when this view already has
        // one.
        if (!headerAdded && AppUtil.isNotEmpty(url)) {

            headerAdded = true;
            final View header = LayoutInflater.from(requireContext()).inflate(R.layout.header_attendee_deep_link, null);

            // set text
            ((TextView) header.findViewById(R.id.txt_title)).setText(Strings.attendeeDeepLinkTitle());

            // Kept so that favorite changes can update the count shown in the header later.
            headerCountView = ((TextView) header.findViewById(R.id.txt_count));

            // update the count
            updateHeaderCount();

            // add the header to the list
            getListView().addHeaderView(header);

            // open the deep link on click
            header.setOnClickListener(v -> openDeepLink(url, v));

        }

    }

    /**
     * Open a deep link
     *
     * @param b the view
     */
    private static void openDeepLink(final String url, final View b) {

        // The configured URL is turned into a Nav and posted through ReplaceInfoUtil.
        final Nav nav = new Nav(Uri.parse(url));
        ReplaceInfoUtil.post(nav);

    }

    /**
     * Track favorite update
     *
     * @param event the favorite change event
     */
    @com.squareup.otto.Subscribe
    public void onFavoriteChange(FavoriteChangeEvent event) {
        // Any favorite change refreshes the header count; nothing happens when there is no header.
        updateHeaderCount();
    }

    /**
     * Update the favorite count
     */
    private void updateHeaderCount() {
        if (headerCountView != null) {
            // A new store is created on each call and its active favorites are counted.
            headerCountView.setText(String.valueOf(new AttendeeFavoriteStore().countActive()));
        }
    }


    /**
     * Setup the list adapter
     */
    private void setupListAdapter() {

        ListView list = getListView();

        // the list adapter
        listAdapter = new AttendeeAdapter(getActivity(),
                AttendeeListFragment2::openAttendeeProfile);

        // Fast scroll is turned off only when a category is selected and its name is non-null and
        // at most one character long: "A" turns it off, "Speakers" or a null name keeps it on, and
        // no category keeps it on.
        if (categorySerial != -1) {
            Category category = new Category(categorySerial);
            String categoryName = category.getName();
            if (categoryName != null && categoryName.length() <= 1) {
                list.setFastScrollEnabled(false);
            } else {
                list.setFastScrollEnabled(true);
            }
        } else {
            list.setFastScrollEnabled(true);
        }

        sectionAdapter.addAdapter(listAdapter);

    }

    /**
     * Open the attendee profile
     *
     * @param v the view clicked
     */
    private static void openAttendeeProfile(final View v) {
        // The row tag is read as a long attendee id; ids of zero or less open nothing.
        final long id = (long) v.getTag();
        if (id > 0) {
            ReplaceInfoUtil.reloadData(new Attendee2(id));
        }
    }

    /**
     * Setup the category adapter
     */
    private void setupCategoryAdapter() {
        categoryAdapter = new PersonAdapter(getActivity(),
                this::onCategoryClicked);
        // The category adapter's click handler sets categorySerial and reloads.
        sectionAdapter.addAdapter(categoryAdapter);
    }

    /**
     * Category clicked
     *
     * @param v the view
     */
    private void onCategoryClicked(View v) {

        // A positive category id switches the fragment to that category, and initLoader then
        // rebuilds the adapters and starts loader 1.
        final long id = (long) v.getTag();
        if (id > 0) {

            // set the category serial
            categorySerial = id;

            // restart loaders
            initLoader();

        }

    }

    /**
     * Start the category loader when no category is selected and categories exist,
     * otherwise the attendee loader
     */
    protected void restartLoaders() {

        // setup loaders
        if (categorySerial == -1 && Category.hasCategories(getAppContext())) {
            // Loader 0 lists categories and is chosen only when no category is selected and
            // categories exist; otherwise loader 1 lists attendees, passing categorySerial, which
            // may be -1.
            androidx.loader.app.LoaderManager.getInstance(this).restartLoader(0, null, this);
        } else {
            androidx.loader.app.LoaderManager.getInstance(this).restartLoader(1, null, this);
        }

    }

    @Override
    public androidx.loader.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // check if we have a filter
        Nav nav = readNavigationArg();
        String filter = null;
        if (nav != null) {
            // A top filter above -1 is passed as text, so 3 becomes "3", and -1 leaves the filter
            // null for both loaders.
            int top = nav.getTopFilter();
            if (top > -1) {
                filter = Integer.toString(top);
            }
        }

        switch (id) {
            case 0:
                return Category.createCategoryLoader(getActivity(), filter);
            case 1:
                return Attendee2.queryAttendees(getActivity(), categorySerial, filter);

        }
        // Ids other than 0 and 1 create no loader.
        return null;
    }

    @Override
    public void onLoadFinished(androidx.loader.content.Loader<Cursor> loader, Cursor data) {

        switch (loader.getId()) {
            case 0:
                // Only one adapter holds a cursor at a time, so the section adapter shows either
                // categories or attendees, never both.
                categoryAdapter.swapCursor(data);
                listAdapter.swapCursor(null);
                sectionAdapter.notifyDataSetChanged();
                break;
            case 1:
                listAdapter.swapCursor(data);
                categoryAdapter.swapCursor(null);
                sectionAdapter.notifyDataSetChanged();
                break;
        }

        // set the empty state
        setEmptyState(true);

        // The superclass runs after the adapters have their cursors and the empty state has been
        // set.
        super.onLoadFinished(loader, data);
    }

    @Override
    public void onLoaderReset(androidx.loader.content.Loader<Cursor> loader) {
        switch (loader.getId()) {
            case 0:
                // The adapters can be null here because initLoader creates them only when its
                // login, sync and database checks pass.
                if (categoryAdapter != null) {
                    categoryAdapter.swapCursor(null);
                    sectionAdapter.notifyDataSetChanged();
                }
                break;
            case 1:
                if (listAdapter != null) {
                    listAdapter.swapCursor(null);
                    sectionAdapter.notifyDataSetChanged();
                }
                break;
        }
    }


    @Override
    public String getEmptyTitle() {
        AttendeeApi attendeeApi = AttendeeApi.getInstance();
        // The title is the same in every case except when all account checks pass but the database
        // is missing, where it is null.
        if (!attendeeApi.isLoggedIn() ||
                attendeeApi.isDetachOnLogin() ||
                !RestrictionManager.getInstance().isAllowedType(RestrictionManager.RestrictionType.attendee_list) ||
                !attendeeApi.canSync()) {
            return Strings.getAttendeeEmptyTitle();
        } else if (!attendeeApi.isDbPresent()) {
            return null;
        }
        return Strings.getAttendeeEmptyTitle();
    }

    @Override
    public String getEmptySubtitle() {
        AttendeeApi attendeeApi = AttendeeApi.getInstance();
        // The first failing check picks the subtitle; for example, a logged-in user still needing
        // a badge link sees the no-badge text even when sync is also off.
        if (!attendeeApi.isLoggedIn()) {
            return Strings.loginSubtitleInfoInstructions();
        } else if (attendeeApi.isDetachOnLogin()) {
            return Strings.attendeeListNoBadge();
        } else if (!RestrictionManager.getInstance().isAllowedType(RestrictionManager.RestrictionType.attendee_list)) {
            return Strings.attendeesPermissionViewSubtitle();
        } else if (!attendeeApi.canSync()) {
            return Strings.noPermissionAttendeeList();
        } else if (!attendeeApi.isDbPresent()) {
            return null;
        }
        // With all checks passing, the text depends on whether a category is selected.
        return getString(categorySerial == -1 ? R.string.no_attendees : R.string.no_attendees_for_category);
    }

    @Override
    public Drawable getEmptyIcon() {
        AttendeeApi attendeeApi = AttendeeApi.getInstance();
        // The login icon appears whenever the user is not logged in or cannot sync.
        if (attendeeApi.isLoggedIn() && attendeeApi.canSync()) {
            return null;
        }
        return androidx.core.content.ContextCompat.getDrawable(requireContext(), R.drawable.attendee_list_login);
    }

    @Override
    protected boolean showAdBanners() {
        AttendeeApi attendeeApi = AttendeeApi.getInstance();
        // Ad banners show only while the attendee list itself is unavailable for login, badge or
        // sync reasons.
        return !attendeeApi.isLoggedIn() || attendeeApi.isDetachOnLogin() || !attendeeApi.canSync();
    }

    @Override
    protected String getEmptyActionLabel() {
        AttendeeApi attendeeApi = AttendeeApi.getInstance();
        // Same order of checks as the subtitle; a missing permission or a missing database falls
        // through to the superclass label.
        if (!attendeeApi.isLoggedIn()) {
            return getString(R.string.login);
        } else if (attendeeApi.isDetachOnLogin()) {
            return getString(R.string.btn_link_badge);
        } else if (!attendeeApi.canSync()) {
            return getString(R.string.attendee_my_profile_settings);
        }

        return super.getEmptyActionLabel();
    }

    @Override
    protected View.OnClickListener getEmptyActionListener() {
        AttendeeApi attendeeApi = AttendeeApi.getInstance();
        if (!attendeeApi.isLoggedIn()) {
            return this::onLoginClicked;
        } else if (attendeeApi.isDetachOnLogin()) {
            return this::onBadgeLinkClicked;
        } else if (!attendeeApi.canSync()) {
            return AttendeeListFragment2::openSettings;
        }

        return super.getEmptyActionListener();
    }

    private void onLoginClicked(View view) {
        // Starts the AttendeeApi sync-then-prompt flow without a result callback.
        AttendeeApi.getInstance().syncThenPrompt(getActivity(), null);
    }

    private void onBadgeLinkClicked(View view) {
        AttendeeApi.getInstance().onLoginPrompt(getActivity(), this::onLoginResult);
    }

    private void onLoginResult(Boolean result) {
        // The result may be null; only true reloads the list.
        if (result != null && result) {
            initLoader();
        }
    }

    private static void openSettings(final View v) {
        // The action for a user who cannot sync opens the settings screen.
        ReplaceInfoUtil.post(new Nav("/settings"));
    }

    @Override
    public boolean handleBackPress() {

        // leave a selected category that did not come from the arguments
        if (categorySerial > -1) {

            final long argsCategoryId = loadCategoryId();
            if (argsCategoryId == -1) {

                categorySerial = -1;
                restartLoaders();

                return true;
            }
        }

        return super.handleBackPress();
    }

    @Override
    protected boolean shouldTrackScreen() {
        // Screen tracking is turned on for this fragment.
        return true;
    }
}
