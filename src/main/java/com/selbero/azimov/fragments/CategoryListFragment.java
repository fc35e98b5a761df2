package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.pritelor.config.AppSettings;
import com.pritelor.config.Strings;
import com.selbero.azimov.adapters.EventTypeAdapter;
import com.selbero.azimov.model2.Database;
import com.selbero.azimov.model2.EventType;
import com.selbero.azimov.model2.EventTypeCategory;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.ViewUtils;

/**
 * display a DB category list fragment
 */
public class CategoryListFragment extends BaseCategoryListFragment {

    private EventTypeAdapter categoryAdapter;
    private Integer categoryId;

    @Override
    protected Drawable getPlaceholderDrawable() {
        return ViewUtils.getPlaceholderDrawable(getAppContext(), ViewUtils.PlaceholderType.INDEX);
    }

    @Override
    protected SqlCursorLoader createLoader(long categorySerial, long parentSerial, String selection, boolean hidden) {
        // special case, we need to add a filter when we enable filter and parentSerial is -1 (the ALL filter)
        // to ensure we dont display the pinned item again
        String additionalWhere = null;

        // The ALL filter, parentSerial -1, would list the pinned category again. For a category
        // serial of 12 this adds " AND cat.serial != 12".
        if (isFilterEnabled() && parentSerial == -1) {
            additionalWhere = " AND cat.serial != " + getCategorySerial();
        }

        return EventTypeCategory.buildCategoryListQuery(
                getActivity(),
                categorySerial,
                parentSerial,
                hidden,
                additionalWhere
        );
    }

    @Override
    protected String getAllRowTitle() {
        return Strings.indexCategoryAllCellText(super.getAllRowTitle());
    }

    @Override
    public void setupView() {
        super.setupView();
        updateHeaderVisibility();
    }

    /**
     * Updates the header visibility (if its required)
     * and adds it to the layout
     */
    protected void updateHeaderVisibility() {
        // category filter must be enabled for this adapter to work
        if (!isFilterEnabled()) {
            return;
        }

        // if no category serial was given return
        // as there's no category to display, ie no header is needed
        if (getCategorySerial() < 0) {
            return;
        }

        // create our  category adapter
        this.categoryAdapter = new EventTypeAdapter(getActivity(), "");
        sectionAdapter.addAdapter(categoryAdapter);
        // set the correct group name based on our category type
        categoryAdapter.setGroupName(Strings.getCategoryHeader());
    }

    private Boolean isFilterEnabled() {
        return AppSettings.isCategoryFilterEnabled();
    }

    @Override
    protected void reloadCursor() {
        super.reloadCursor();
        // Loader 1 fills the header adapter. It runs only for a serial above 0, so a serial of 0
        // gets a header with no rows loaded.
        if (isFilterEnabled() && getCategorySerial() > 0)  {
            getLoaderManager().restartLoader(1, null, this);
        }
    }

    @Override
    public androidx.loader.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Id 1 is the header query; every other id is the base class's category list.
        if (id != 1) {
            return super.onCreateLoader(id, args);
        }

        // create the query
        int serial = getCategorySerial();
        return EventType.buildCategoryQuery(getAppContext(), serial, -1L, false,
            "sort_order", "name_last COLLATE NOCASE", "name COLLATE NOCASE"
        );
    }

    private int getCategorySerial() {
        // The lookup runs once per fragment and is cached, including a -1 result when no row has
        // the configured name.
        if (categoryId == null) {
            com.selbero.azimov.util.DbHelper db = Database.getOpenDatabase();
            categoryId = db.queryInteger(
                    "event_type_category",
                    "serial",
                    "name=?",
                    new String[]{AppSettings.getEventTypeCategoryName()},
                    null,
                    null,
                    null,
                    -1
            );
        }

        return categoryId;
    }

    @Override
    public void onLoadFinished(androidx.loader.content.Loader<Cursor> loader, Cursor cursor) {

        // Loader 1 also feeds the header adapter. super still receives every result, including id
        // 1.
        if (loader.getId() == 1) {
            if (categoryAdapter != null) {
                categoryAdapter.swapCursor(cursor);
            }
        }

        super.onLoadFinished(loader, cursor);
    }

    @Override
    protected Class getCategoryDetailClass() {
        return MasterListFragment.class;
    }

    @Override
    protected Class getCategoryClass() {
        // Drilling into a category opens the same fragment class, so subclasses keep their own
        // type.
        return getClass();
    }

    @Override
    protected String getCategoryType() {
        return "event_type_category";
    }
}
