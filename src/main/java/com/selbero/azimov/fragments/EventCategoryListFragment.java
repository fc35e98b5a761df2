/*
 * Plugs event categories into the shared category-list screen by supplying the query, placeholder
 * icon, "all" row title and type key, and names SessionListFragment as the screen opened for a
 * chosen category.
 */
package com.selbero.azimov.fragments;

import android.graphics.drawable.Drawable;

import com.pritelor.config.Strings;
import com.selbero.azimov.model2.EventCategory;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.ViewUtils;

public class EventCategoryListFragment extends BaseCategoryListFragment {

    @Override
    protected Drawable getPlaceholderDrawable() {
        return ViewUtils.getPlaceholderDrawable(getAppContext(), ViewUtils.PlaceholderType.EVENT);
    }

    @Override
    protected SqlCursorLoader createLoader(long parentSerial, long topSerial, String query,
                                                   boolean hideEmpty) {
        // All filters go through unchanged to EventCategory.queryCategories, with null as the last
        // argument.
        return EventCategory.queryCategories(getActivity(), parentSerial, topSerial, query, hideEmpty, null);
    }

    @Override
    protected Class getCategoryClass() {
        // Returns the runtime class, so a subclass is used for nested category levels instead of
        // this class.
        return this.getClass();
    }

    @Override
    protected Class getCategoryDetailClass() {
        return SessionListFragment.class;
    }

    @Override
    protected String getAllRowTitle() {
        return Strings.eventCategoryAllCellText(super.getAllRowTitle());
    }

    @Override
    protected String getCategoryType() {
        return "event_category";
    }

}
