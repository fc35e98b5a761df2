package com.selbero.azimov.fragments;

import android.graphics.drawable.Drawable;

import com.selbero.azimov.model2.VenueCategory;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.ViewUtils;

/**
 * Venue flavour of the category list. Tapping a category with sub-categories opens them in this
 * same class; any other category opens the list of its venues.
 */
public class VenueCategoryFragment extends BaseCategoryListFragment {

    @Override
    protected Drawable getPlaceholderDrawable() {
        return ViewUtils.getPlaceholderDrawable(getAppContext(), ViewUtils.PlaceholderType.VENUE);
    }

    @Override
    protected String getCategoryType() {
        return "venue_category";
    }

    /**
     * @param parentCategory the category whose sub-categories are listed, -1 for the top ones
     */
    @Override
    protected SqlCursorLoader createLoader(long selectedCategory, long parentCategory, String selection, boolean isValidTime) {
        return VenueCategory.createLoader(getActivity(), parentCategory, selection, false);
    }

    @Override
    protected Class getCategoryClass() {
        return this.getClass();
    }

    @Override
    protected Class getCategoryDetailClass() {
        return VenueListFragment.class;
    }
}
