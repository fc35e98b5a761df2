/*
 * Lists the event types of one category. onActivityCreated reads the category id, the top-filter
 * order and a show-hidden flag from the navigation before calling the superclass. initLoader then
 * adds, in order, an optional category banner, a title header, the event-type cursor adapter and a
 * loading footer to the merged adapter, and restarts loader 0. onLoadFinished hides the footer
 * before the superclass handles the cursor. The fragment is registered with the model logging
 * Logger from onActivityCreated until onDestroyView.
 */
package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.selbero.azimov.R;
import com.selbero.azimov.adapters.EventTypeAdapter;
import com.selbero.azimov.adapters.FooterListAdapter;
import com.selbero.azimov.model.LayoutMode;
import com.selbero.azimov.model2.EventType;
import com.selbero.azimov.model2.EventTypeCategory;
import com.selbero.azimov.t.Nav;
import com.selbero.azimov.util.AppUtil;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.ViewUtils;
import com.pritelor.config.AppSettings;

/**
 * Top-level list of event types
 *
 */
public class MasterListFragment extends CursorListFragment {

    /**
     * Class.toString yields the "class " prefix followed by the full class name.
     */
    private static final String TAG = MasterListFragment.class.toString();

    /**
     * -1 means no category. It stays -1 when the navigation's category (else its serial, which the
     * category lists send) is empty or not a number.
     */
    protected long categoryId = -1;
    /**
     * The navigation's top filter, passed to the query as the category order.
     */
    protected long categoryOrder = -1;
    protected String categoryTitle;

    private FooterListAdapter loadingIndicator;
    /**
     * Taken from the navigation's all-leaves flag, which openItem in the category list sets when
     * leaves only are wanted.
     */
    private boolean showHidden = false;

    @Override
    public LayoutMode getPanelMode() {
        return LayoutMode.MASTER;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Nav nav = getNavigation();
        if (nav != null) {
            // These fields are set before super.onActivityCreated, so they are ready for any setup
            // that runs inside it.
            categoryOrder = nav.getTopFilter();
            try {
                String cat = nav.getCategory();
                if (TextUtils.isEmpty(cat)) cat = nav.getSerial();
                if (!TextUtils.isEmpty(cat)) {
                    categoryId = Long.parseLong(cat);
                }
            } catch (NumberFormatException e) {
                Logger.error(TAG, "invalid category serial", e);
            }
            // This is read after the try, so a bad serial still lets the flag apply.
            showHidden = nav.isAllLeaves();
        }
        super.onActivityCreated(savedInstanceState);
        com.selbero.azimov.model2.logging.Logger.register(this);
    }

    @Override
    public void onDestroyView() {
        // An exception from unregistering is logged rather than thrown, so super.onDestroyView
        // always runs.
        try {
            com.selbero.azimov.model2.logging.Logger.unregister(this);
        } catch (IllegalArgumentException e) {
            Logger.error(this, "onDestroyView", e);
        }
        super.onDestroyView();
    }

    /**
     * Set up the cursor adapter to display event types for the given category.
     */
    @Override
    public void initLoader() {
        super.initLoader();

        // A banner is added only with a real category and non-empty text. It gets equal padding on
        // all sides, with 10 converted by AppUtil.dimensToPx.
        if (AppSettings.showCategoryBanner()) {
            long categoryId = this.categoryId;
            if (categoryId != -1) {
                EventTypeCategory category = new EventTypeCategory((int) categoryId);
                getAppContext();
                String categoryText = category.getText(AppSettings.getBannerKey());
                if (!TextUtils.isEmpty(categoryText)) {
                    View showMore = ViewUtils.createShowMoreView(requireActivity(), categoryText,
                            AppSettings.getBannerMaxLines());
                    int padding = AppUtil.dimensToPx(10);
                    showMore.setPadding(padding, padding, padding, padding);
                    sectionAdapter.addView(showMore);
                }
            }
        }

        // set category title
        setCategoryTitle();

        onLoadCompleteHook();
        addListHeader();

        // set up the adapter

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only positive type ids navigate. The stored position subtracts the list's header
                // count; for example, list position 3 with one header gives 2.
                long typeId = (Long) v.getTag();
                // only real items navigate
                if (typeId > 0) {
                    // for re-selection
                    selectedPosition = getListView().getPositionForView(v);
                    // Adjust for header
                    selectedPosition -= getListView().getHeaderViewsCount();

                    // navigate
                    ReplaceInfoUtil.reloadData(new EventType(typeId));
                }
            }
        };
        // The adapter starts without a cursor, and the loaded cursor arrives later.
        cursorAdapter = new EventTypeAdapter(requireActivity(), clickListener, null);
        sectionAdapter.addAdapter(cursorAdapter);

        // Added after the cursor adapter, so the loading row sits at the end of the list until a
        // load finishes.
        loadingIndicator = new FooterListAdapter(getAppContext());
        loadingIndicator.addFooterView(ViewUtils.RowBuilder.of(getAppContext(),
                getString(R.string.loading) + "...").build());
        sectionAdapter.addAdapter(loadingIndicator);

        // show
        startLoader();
    }

    /**
     * Adds the list header with the category title and, if enabled, its parent's name.
     */
    protected void addListHeader() {
        if (AppSettings.useHeaders()) {
            if (AppSettings.showSubtitleCount()) {
                // A parent reference of 0 means no parent, which leaves the subtitle null.
                long parent = EventTypeCategory.getParentRef(categoryId);
                String parentTitle = null;
                if (parent != 0) parentTitle = EventTypeCategory.getName(parent);

                sectionAdapter.addView(ViewUtils.createListHeader2Lines(requireActivity(),
                        categoryTitle, parentTitle));
            } else {
                sectionAdapter.addView(ViewUtils.HeaderBuilder.of(requireActivity(), categoryTitle)
                        .build());
            }
        }
    }

    /**
     * Empty hook.
     */
    private void onLoadCompleteHook() {
        // empty
    }

    /**
     * Initialize the category title
     */
    private void setCategoryTitle() {
        // When the lookup yields null or an empty string, such as when there is no category, the
        // "all" string is used.
        categoryTitle = EventTypeCategory.getName(categoryId);
        // category may be null or empty string
        if (categoryTitle == null || categoryTitle.length() == 0)
            categoryTitle = getString(R.string.all);
    }

    /**
     * Start the Cursor Loader
     */
    private void startLoader() {
        // restartLoader replaces any existing loader 0, so the current fields are queried again.
        getLoaderManager().restartLoader(0, null, this);
    }

    /**
     * Creates the event type loader
     */
    @Override
    public androidx.loader.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case 0:
                // Sort columns are listed in precedence order, and the two name columns compare
                // case-insensitively.
                return EventType.buildCategoryQuery(requireActivity(), categoryId,
                        categoryOrder, showHidden,
                        "sort_order",
                        "name_index",
                        "name_last COLLATE NOCASE",
                        "name COLLATE NOCASE");
            default:
                return null;
        }
    }

    /**
     * Resets the loading footer before handing the cursor on
     */
    @Override
    public void onLoadFinished(androidx.loader.content.Loader<Cursor> loader, Cursor data) {
        // reset "more" indicator
        if (loadingIndicator != null) loadingIndicator.hideFooters();
        super.onLoadFinished(loader, data);
    }
}
