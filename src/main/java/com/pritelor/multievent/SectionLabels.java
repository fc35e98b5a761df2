/*
 * Supplies every user-visible text of the multi-event guide through one private helper, text,
 * which pairs a settings key with a fallback string resource. Callers build it once with a Context
 * and call the getters as often as they like. Nothing is cached, so a changed setting shows on the
 * next call. Any text on a screen can be overridden by its key without touching the resources.
 */
package com.pritelor.multievent;

import android.content.Context;

import androidx.annotation.NonNull;

import com.selbero.azimov.R;
import com.selbero.azimov.Settings;

/**
 * Texts of the multi-event guide: section headers, sort options, empty views and messages. Each
 * comes from a SEMANTICS_ setting, with a bundled string resource as default, and is read anew on
 * each call.
 */
public class SectionLabels {

    /**
     * Used only to resolve the fallback resources. It is held for this object's lifetime, so
     * whatever Context is passed in stays reachable as long as this object does.
     */
    @NonNull
    private final Context context;

    public SectionLabels(@NonNull Context context) {
        this.context = context;
    }

    /********************************
     * Sections
     ********************************/

    public String getFeaturedLabel() {
        // Each getter pairs one settings key with one resource. Renaming a key changes which
        // setting overrides the text, while the resource still gives the default.
        return text("SEMANTICS_multievent_section_featured", R.string.multievent_catalog_header_featured);
    }

    public String getHappeningLabel() {
        return text("SEMANTICS_multievent_section_happening", R.string.meg_section_happening);
    }

    public String getUpcomingLabel() {
        return text("SEMANTICS_multievent_section_upcoming", R.string.multievent_picker_upcoming_events);
    }

    public String getPastLabel() {
        return text("SEMANTICS_multievent_section_past", R.string.multievent_picker_previous_events);
    }

    /********************************
     * Sorting
     ********************************/

    public String getDateSortLabel() {
        return text("SEMANTICS_multievent_sort_date", R.string.meg_sort_date);
    }

    public String getDistanceSortLabel() {
        return text("SEMANTICS_multievent_sort_distance", R.string.meg_sort_distance);
    }

    public String getAlphabeticalSortLabel() {
        return text("SEMANTICS_multievent_sort_alphabetical", R.string.meg_sort_alphabetical);
    }

    /**
     * The fallback is an error-message resource rather than a meg_ one, but the override key still
     * follows the SEMANTICS_multievent_ pattern of its neighbours.
     */
    public String getLocationRationale() {
        return text("SEMANTICS_multievent_location_rationale", R.string.error_message_location_required_distance);
    }

    /********************************
     * Empty views and messages
     ********************************/

    public String getFeedEmptyTitle() {
        return text("SEMANTICS_multievent_feed_empty_title", R.string.meg_feed_empty_title);
    }

    public String getFeedEmptyMessage() {
        return text("SEMANTICS_multievent_feed_empty_message", R.string.meg_feed_empty_message);
    }

    public String getListEmptyTitle() {
        return text("SEMANTICS_multievent_list_empty_title", R.string.meg_list_empty_title);
    }

    public String getListEmptyMessage() {
        return text("SEMANTICS_multievent_list_empty_message", R.string.multievent_picker_empty_msg);
    }

    public String getRetryLabel() {
        return text("SEMANTICS_multievent_retry", R.string.meg_retry);
    }

    public String getUnavailableMessage() {
        return text("SEMANTICS_multievent_unavailable", R.string.multievent_picker_update_error_msg);
    }

    public String getSearchHint() {
        return text("SEMANTICS_multievent_search_hint", R.string.search_hint);
    }

    public String getSearchEmptyTitle() {
        return text("SEMANTICS_multievent_search_empty_title", R.string.meg_search_empty_title);
    }

    public String getSearchEmptyMessage() {
        return text("SEMANTICS_multievent_search_empty_message", R.string.meg_search_empty_message);
    }

    /**
     * The default is resolved before Settings is asked, so context.getString runs on every call
     * even when the setting exists. An invalid resource id throws here instead of falling back.
     */
    private String text(String key, int defaultRes) {
        return Settings.getString(key, context.getString(defaultRes));
    }
}
