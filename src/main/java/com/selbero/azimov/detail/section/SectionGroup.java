/*
 * Groups several FormItems under one section header and shows that header only while at least one
 * member is visible. addSection makes the group each member's visibility listener, takes the first
 * non-empty member title as the header text and then re-checks visibility. Every later callback
 * scans all members again. getView must run before addSection, because applyTitle and
 * updateVisibility both use the views it creates. The group has no data of its own, so its loader
 * and lifecycle methods do nothing.
 */
package com.selbero.azimov.detail.section;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.FormItem;
import com.selbero.azimov.listeners.VisibilityListener;
import com.selbero.azimov.model2.ThemeManager;
import com.selbero.azimov.util.ThemeApplier;
import com.selbero.azimov.util.ViewUtils;
import com.selbero.azimov.view.HeaderView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SectionGroup implements FormItem, VisibilityListener {

    /**
     * Starts HIDDEN and becomes VISIBLE only when some member reports VISIBLE.
     */
    private VisibilityState state = VisibilityState.HIDDEN;
    private HeaderView headerView;
    private TextView titleView;
    private List<FormItem> sections = new ArrayList<FormItem>();

    private String title = "";

    @Override
    public View getView(ViewGroup parent) {
        // The header is built with the title known at this point, often empty, and starts GONE;
        // applyTitle and updateVisibility set its text and visibility later.
        headerView = ViewUtils.HeaderBuilder.of(Controller.getContext(), getTitle()).setColorKeyPrefix("details_").build();
        headerView.setVisibility(View.GONE);
        titleView = (TextView) headerView.findViewById(R.id.detail_item_title);

        return headerView;
    }

    @Override
    public androidx.loader.content.Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        return null;
    }

    @Override
    public void refresh() {

    }

    @Override
    public void onLoaderReset(androidx.loader.content.Loader<Cursor> loader) {

    }

    @Override
    public void onLoadFinished(androidx.loader.content.Loader<Cursor> loader, Cursor data) {

    }

    @Override
    public void setVisibilityListener(VisibilityListener listener) {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void destroy() {

    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getSectionTitle() {
        return "";
    }

    @Override
    public boolean isSelected() {
        return false;
    }

    @Override
    public boolean needsSideMargins() {
        return false;
    }

    @Override
    public boolean isSectionStart() {
        return true;
    }

    @Override
    public JSONObject getParams() {
        return null;
    }

    @Override
    public VisibilityState getAttachState() {
        return state;
    }

    public void addSection(FormItem item) {
        sections.add(item);
        item.setVisibilityListener(this);
        applyTitle(item);
        onVisibilityChanged(item);
    }

    private void applyTitle(FormItem item) {
        // Only the first member with a non-empty title sets the header; later titles are ignored.
        // A member whose title is empty leaves the slot open for the next one.
        if ( TextUtils.isEmpty(title) ) {
            title = item.getTitle();

            // A theme value of 1 upper-cases the title for the current locale; size and style also
            // come from the theme, with resource defaults.
            if ( ThemeManager.getInt("details_section_header_textUppercase", 0) == 1 ) {
                title = ThemeApplier.toUpperLocale(title);
            }

            titleView.setText(title);
            titleView.setTextSize(ThemeManager.getDimen("details_section_header_textSize", R.dimen.details_section_header_textSize));
            titleView.setTypeface(null, ThemeManager.getIntRes("details_section_header_textStyle", R.integer.details_section_header_textStyle));
        }
    }

    private void updateVisibility() {
        // Both conditions are needed: a group whose members are visible but which has no title
        // keeps its header GONE.
        if (VisibilityState.VISIBLE.equals(state) && !TextUtils.isEmpty(title) ) {
            headerView.setVisibility(View.VISIBLE);
        } else {
            headerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onVisibilityChanged(FormItem formItem) {
        // check if any section is visible
        boolean visible = false;

        // Any VISIBLE member makes the group VISIBLE. For example, members that are HIDDEN,
        // NOT_ATTACHED and VISIBLE give VISIBLE, and all HIDDEN gives HIDDEN. The formItem
        // argument itself is not used, and each member's getAttachState must not return null
        // because equals is called on it.
        for ( FormItem item : sections ) {
            VisibilityState visibilityState = item.getAttachState();

            if ( visibilityState.equals(VisibilityState.VISIBLE) ) {
                visible = true;
                break;
            }
        }

        this.state = visible ? VisibilityState.VISIBLE : VisibilityState.HIDDEN;

        updateVisibility();
    }

    @Override
    public long getSectionKey() {
        // Fixed section key of -2, which matches no tab.
        return -2;
    }
}
