/*
 * Turns the app's configuration into typed static getters, most of which read one CONFIG_ key from
 * Settings and pass it a fixed default. The class has no fields or state of its own, so calls can
 * come in any order. Most getters hand the value straight back. A few derive it: they parse a
 * colour, map text to an Event2.Period, load a class by name through classFor, parse a JSON array
 * through jsonArrayOrNull, or count game input methods. Some key names are built from the caller's
 * argument. Several getters read the same key with the same default, so each such group always
 * returns the same value.
 */
package com.pritelor.config;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;

import com.selbero.azimov.Loader;
import com.selbero.azimov.Settings;
import com.selbero.azimov.model2.Event2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * App configuration (CONFIG_ keys). Each call reads Settings afresh; nothing is cached here.
 * Flags are off unless noted, URLs default to null.
 */
public class AppSettings {

    // region App start and navigation

    /**
     * The activity that push taps, shortcuts, restarts and event switches start: the launcher,
     * which runs the load steps and then routes on to the first screen.
     */
    public static Class<?> getFirstActivityClass() {
        // Reads no setting: the result is the Loader class whatever the configuration holds.
        return Loader.class;
    }

    public static boolean isOrientationFixed() {
        return Settings.getBoolean("CONFIG_orientation_fixed", false);
    }

    public static boolean isTabletLayoutEnabled() {
        return Settings.getBoolean("CONFIG_tablet_layout_enabled", false);
    }

    public static boolean isMultiEventApp() {
        return Settings.getBoolean("CONFIG_multi_event_app", false);
    }

    public static boolean isEventSelectionRequired() {
        return Settings.getBoolean("CONFIG_event_selection_required", false);
    }

    /**
     * Fully qualified name of an activity that replaces the multi-event picker.
     */
    public static Class<?> getCustomMultiEventActivity() {
        // Goes through classFor, so an unset name, an empty name and a name that no class answers
        // to all give null alike.
        return classFor("CONFIG_custom_multi_event_activity");
    }

    public static boolean hasCustomMultiEventActivity() {
        // Loads the class by name on every call. It is true only when a name is set and
        // Class.forName finds that class.
        return getCustomMultiEventActivity() != null;
    }

    public static boolean isLogoutPromptOnHomeEnabled() {
        return Settings.getBoolean("CONFIG_logout_prompt_on_home_enabled", false);
    }

    public static boolean shouldPromptOnEventChange() {
        return Settings.getBoolean("CONFIG_prompt_on_event_change", false);
    }

    /**
     * URL of the JSON {version,title,description} that offers an app upgrade.
     */
    public static String getAppUpdateUrl() {
        return Settings.getString("CONFIG_app_update_url");
    }

    public static boolean isLiveApi() {
        // Delegates to Settings.isLiveApi instead of reading a CONFIG_ key, so no default is
        // chosen here.
        return Settings.isLiveApi();
    }

    public static boolean isLangParamEnabled() {
        return Settings.getBoolean("CONFIG_lang_param_enabled", false);
    }

    /**
     * Whether the event database may be downloaded without Wi-Fi.
     */
    public static boolean isMobileDownloadAllowed() {
        // Default true: a configuration that never sets the key allows downloads over mobile data,
        // and only an explicit false blocks them.
        return Settings.getBoolean("CONFIG_mobile_download_allowed", true);
    }

    /**
     * Seconds between database update checks.
     */
    public static int getScheduleCheckInterval() {
        // Default 3600 seconds, which is one check per hour.
        return Settings.getInteger("CONFIG_schedule_check_interval", 3600);
    }

    /**
     * Minutes before a cancelled database download prompt is shown again.
     */
    public static int getPromptIntervalMinutes() {
        // Default 30: a prompt cancelled now is offered again 30 minutes later.
        return Settings.getInteger("CONFIG_download_prompt_interval_minutes", 30);
    }

    // endregion

    // region Multi-event

    /**
     * Fully qualified name of a BannerFetcher used instead of the default one; null when unset.
     */
    public static Class<?> getCatalogClass() {
        // Also goes through classFor. The loaded class is returned as Class<?> and is not checked
        // against BannerFetcher here, so callers check the type before they use it.
        return classFor("CONFIG_catalog_class");
    }

    /**
     * Days an ended event stays in the event lists; 0 or less keeps all.
     */
    public static int getCacheDays() {
        // The default 0 falls in the 0-or-less range, so without a setting every ended event stays
        // listed.
        return Settings.getInteger("CONFIG_cache_days", 0);
    }

    public static boolean isDayLimited() {
        return Settings.getBoolean("CONFIG_day_limited", false);
    }

    public static boolean isDescending() {
        return Settings.getBoolean("CONFIG_past_events_descending", false);
    }

    public static int getCacheIntervalMinutes() {
        // This key and the cache minutes key below are separate and both default to 15; changing
        // one leaves the other as it is.
        return Settings.getInteger("CONFIG_cache_interval_minutes", 15);
    }

    public static int getCacheMinutes() {
        return Settings.getInteger("CONFIG_cache_minutes", 15);
    }

    public static int getBannerCacheMinutes() {
        // Default 30 minutes, twice the 15-minute defaults of the other multi-event caches.
        return Settings.getInteger("CONFIG_banner_cache_minutes", 30);
    }

    public static int getMultiEventSyncIntervalMinutes() {
        return Settings.getInteger("CONFIG_multi_event_sync_interval_minutes", 15);
    }

    public static boolean showPreviousEvents() {
        return Settings.getBoolean("CONFIG_show_previous_events", false);
    }

    public static boolean isMultiEventTileEnabled() {
        return Settings.getBoolean("CONFIG_multi_event_tile_enabled", false);
    }

    public static boolean isMultiEventTileIconShown() {
        // The icon, title and subtitle flags default to true, so tiles show all three unless a
        // setting turns one off. The border flag below defaults to false.
        return Settings.getBoolean("CONFIG_multi_event_tile_icon_shown", true);
    }

    public static boolean isMultiEventTileTitleShown() {
        return Settings.getBoolean("CONFIG_multi_event_tile_title_shown", true);
    }

    public static boolean isMultiEventTileSubtitleShown() {
        return Settings.getBoolean("CONFIG_multi_event_tile_subtitle_shown", true);
    }

    public static boolean isMultiEventTileBorderShown() {
        return Settings.getBoolean("CONFIG_multi_event_tile_border_shown", false);
    }

    /**
     * A colour string such as "#CCCCCC"; transparent when unset.
     */
    public static int getMultiEventTileBorderColor() {
        String color = Settings.getString("CONFIG_multi_event_tile_border_color");
        // TextUtils.isEmpty covers both null and "", and either gives Color.TRANSPARENT. Otherwise
        // Color.parseColor reads "#RRGGBB" or "#AARRGGBB": "#CCCCCC" gives 0xFFCCCCCC with full
        // alpha. A value it cannot read throws IllegalArgumentException, which this method lets
        // through.
        return TextUtils.isEmpty(color) ? Color.TRANSPARENT : Color.parseColor(color);
    }

    public static boolean isMultiEventTileCentered() {
        return Settings.getBoolean("CONFIG_multi_event_tile_centered", false);
    }

    public static int getMultiEventTileTitleMaxLines() {
        // Title and subtitle each default to 2 lines, read from separate keys.
        return Settings.getInteger("CONFIG_multi_event_tile_title_max_lines", 2);
    }

    public static int getMultiEventTileSubtitleMaxLines() {
        return Settings.getInteger("CONFIG_multi_event_tile_subtitle_max_lines", 2);
    }

    /**
     * A android.view.Gravity value.
     */
    public static int getMultiEventTileTextGravity() {
        // Default Gravity.START, which follows the layout direction: left in left-to-right
        // layouts, right in right-to-left ones.
        return Settings.getInteger("CONFIG_multi_event_tile_text_gravity", Gravity.START);
    }

    public static boolean isMultiEventSectionHeaderSticky() {
        return Settings.getBoolean("CONFIG_multi_event_section_header_sticky", false);
    }

    public static boolean isMultiEventSectionHeaderShadowEnabled() {
        return Settings.getBoolean("CONFIG_multi_event_section_header_shadow_enabled", false);
    }

    public static int getMultiEventSectionHeaderShadowRadius() {
        // The radius is an int, while the dx and dy offsets below are floats; all three default to
        // zero.
        return Settings.getInteger("CONFIG_multi_event_section_header_shadow_radius", 0);
    }

    public static float getMultiEventSectionHeaderShadowDx() {
        return Settings.getFloat("CONFIG_multi_event_section_header_shadow_dx", 0f);
    }

    public static float getMultiEventSectionHeaderShadowDy() {
        return Settings.getFloat("CONFIG_multi_event_section_header_shadow_dy", 0f);
    }

    // endregion

    // region Dates and times

    public static String getDateFormat() {
        // In the default pattern, MMM is the abbreviated month name, d is the day without padding
        // and yyyy is the four-digit year.
        return Settings.getString("CONFIG_date_format", "MMM d, yyyy");
    }

    /**
     * Calendar tab style: "short", "middle" or "full".
     */
    public static String getDateFormatStyle() {
        return Settings.getString("CONFIG_date_format_style", "short");
    }

    public static String getSectionDateFormat() {
        // EEEE gives the full weekday name and MMMM the full month name; the calendar format below
        // uses the short forms EEE and MMM.
        return Settings.getString("CONFIG_section_date_format", "EEEE, MMMM d");
    }

    public static String getCalendarDateFormat() {
        return Settings.getString("CONFIG_calendar_date_format", "EEE, MMM d");
    }

    /**
     * Hour of the day at which a schedule day starts (0 to 23).
     */
    public static int getCalendarType() {
        // Default 0, so without a setting a schedule day starts in the first hour.
        return Settings.getInteger("CONFIG_calendar", 0);
    }

    /**
     * Time zone id of the event; empty means UTC.
     */
    public static String getTimeZoneId() {
        return Settings.getString("CONFIG_time_zone");
    }

    public static String getLocale() {
        return Settings.getString("CONFIG_locale");
    }

    public static boolean use24HourTime() {
        return Settings.getBoolean("CONFIG_use_24_hour_time", false);
    }

    public static boolean isEndDateEnabled() {
        return Settings.getBoolean("CONFIG_end_date_enabled", false);
    }

    public static boolean isHideZeroMinutes() {
        return Settings.getBoolean("CONFIG_hide_zero_minutes", false);
    }

    public static boolean isHideZoneAbbrev() {
        return Settings.getBoolean("CONFIG_hide_zone_abbrev", false);
    }

    public static boolean isShowLocalTimeZone() {
        return Settings.getBoolean("CONFIG_show_local_time_zone", false);
    }

    public static boolean isAllDayTabEnabled() {
        return Settings.getBoolean("CONFIG_all_day_tab_enabled", false);
    }

    public static boolean isAutoSelectToday() {
        return Settings.getBoolean("CONFIG_auto_select_today", false);
    }

    /**
     * "past", "now" or "future"; null (no time filter) when unset or unknown.
     */
    public static Event2.Period getDefaultTimeFilter() {
        String filter = Settings.getString("CONFIG_default_time_filter");
        // isEmpty catches null and the empty string before any parsing, and both mean no filter.
        if (TextUtils.isEmpty(filter)) {
            return null;
        }
        try {
            // Upper-cases with Locale.US so the result does not depend on the device language;
            // under a Turkish locale "i" would otherwise become a dotted capital I. "past" becomes
            // "PAST" before the lookup, and valueOf matches names case-sensitively.
            return Event2.Period.valueOf(filter.toUpperCase(Locale.US));
        } catch (IllegalArgumentException e) {
            // valueOf throws IllegalArgumentException for any name that is no Period constant,
            // such as "later". That case is turned into null, the same result as an unset key.
            return null;
        }
    }

    // endregion

    // region Schedule and event lists

    /**
     * Event columns that join the main event category (the colour category). Event2's projection
     * and every query that uses it read this one key, so they stay in step.
     */
    public static boolean isMainCategoryEnabled() {
        return Settings.getBoolean("CONFIG_main_category_enabled", false);
    }

    public static boolean isMainEventCategoryEnabled() {
        // Reads the same key and default as isMainCategoryEnabled, as do the next three getters,
        // so all five always return the same value.
        return Settings.getBoolean("CONFIG_main_category_enabled", false);
    }

    public static boolean isMainCategoryFilterEnabled() {
        return Settings.getBoolean("CONFIG_main_category_enabled", false);
    }

    public static boolean useMainCategory() {
        return Settings.getBoolean("CONFIG_main_category_enabled", false);
    }

    public static boolean isEventCategoryEnabled() {
        return Settings.getBoolean("CONFIG_main_category_enabled", false);
    }

    /**
     * Whether the main category joins are LEFT joins, keeping events without one.
     */
    public static boolean isLeftJoinMain() {
        return Settings.getBoolean("CONFIG_main_category_optional", false);
    }

    public static boolean isMainCategoryLeftJoin() {
        // Same key and default as isLeftJoinMain, like the three getters after it, so the five
        // always agree.
        return Settings.getBoolean("CONFIG_main_category_optional", false);
    }

    public static boolean isMainCategoryOptional() {
        return Settings.getBoolean("CONFIG_main_category_optional", false);
    }

    public static boolean isMainEventCategoryOptional() {
        return Settings.getBoolean("CONFIG_main_category_optional", false);
    }

    public static boolean useLeftJoins() {
        return Settings.getBoolean("CONFIG_main_category_optional", false);
    }

    public static boolean useCategoryColors() {
        return Settings.getBoolean("CONFIG_category_colors_enabled", false);
    }

    public static boolean isMediaLinksEnabled() {
        return Settings.getBoolean("CONFIG_media_links_enabled", false);
    }

    public static boolean isHierarchyEnabled() {
        // Default true, as for child events below: both stay on unless a setting turns them off.
        return Settings.getBoolean("CONFIG_hierarchy_enabled", true);
    }

    public static boolean isChildEventsVisible() {
        return Settings.getBoolean("CONFIG_child_events_visible", true);
    }

    public static boolean isSimpleEventList() {
        return Settings.getBoolean("CONFIG_simple_event_list", false);
    }

    public static boolean isAllowedFilterEnabled() {
        return Settings.getBoolean("CONFIG_allowed_filter_enabled", false);
    }

    public static boolean hasTopFilters() {
        return Settings.getBoolean("CONFIG_has_top_filters", false);
    }

    public static boolean hasFilterBar() {
        return Settings.getBoolean("CONFIG_has_filter_bar", false);
    }

    public static boolean isIconOnlyFilter() {
        return Settings.getBoolean("CONFIG_icon_only_filter", false);
    }

    /**
     * Schedule ORDER BY clause; "0" keeps the caller's default.
     */
    public static String getScheduleSortOrder(String def) {
        // The caller's def is passed on as Settings' default, so each call site chooses its own
        // fallback order.
        return Settings.getString("CONFIG_schedule_sort_order", def);
    }

    public static String getEventSortColumn() {
        // Default column time_start.
        return Settings.getString("CONFIG_event_sort_column", "time_start");
    }

    public static boolean groupByName(boolean def) {
        // The caller supplies the default, as for sortByName below.
        return Settings.getBoolean("CONFIG_group_by_name", def);
    }

    public static boolean sortByName(boolean def) {
        return Settings.getBoolean("CONFIG_sort_by_name", def);
    }

    public static boolean shouldGroupByName() {
        // Reads the schedule key, while isGroupByName below reads the notes key; the two are
        // independent even though their names are alike.
        return Settings.getBoolean("CONFIG_schedule_group_by_name", false);
    }

    public static boolean isGroupByName() {
        return Settings.getBoolean("CONFIG_notes_group_by_name", false);
    }

    public static boolean isGroupedByDefault() {
        return Settings.getBoolean("CONFIG_grouped_by_default", false);
    }

    public static boolean isShowHeadersByDefault() {
        return Settings.getBoolean("CONFIG_show_headers_by_default", false);
    }

    public static boolean isUseNameIndex() {
        return Settings.getBoolean("CONFIG_use_name_index", false);
    }

    public static boolean isSubeventHighlightEnabled() {
        return Settings.getBoolean("CONFIG_subevent_highlight_enabled", false);
    }

    public static boolean areRemindersEnabled() {
        return Settings.getBoolean("CONFIG_reminders_enabled", false);
    }

    public static boolean isReminderSectionEnabled() {
        return Settings.getBoolean("CONFIG_reminder_section_enabled", false);
    }

    public static boolean showDistance() {
        return Settings.getBoolean("CONFIG_show_distance", false);
    }

    public static boolean showThumbnails() {
        return Settings.getBoolean("CONFIG_show_thumbnails", false);
    }

    /**
     * isThumbnailSupported, showThumbnails and isEventThumbnailsEnabled each read their own key,
     * and none of them implies another here.
     */
    public static boolean isThumbnailSupported() {
        return Settings.getBoolean("CONFIG_thumbnail_supported", false);
    }

    public static boolean isEventThumbnailsEnabled() {
        return Settings.getBoolean("CONFIG_event_thumbnails_enabled", false);
    }

    /**
     * Thumbnails for one event type display type, e.g. CONFIG_speaker_show_thumbnail.
     */
    public static boolean showThumbnailFor(String detailsDisplayType) {
        // The key is built by concatenation. A null argument gives "CONFIG_null_show_thumbnail",
        // which is read like any other key and so normally yields the default false.
        return Settings.getBoolean("CONFIG_" + detailsDisplayType + "_show_thumbnail", false);
    }

    public static boolean isPersonThumbnailsEnabled() {
        return Settings.getBoolean("CONFIG_person_thumbnails_enabled", false);
    }

    /**
     * Event counts per event type: the query column and its use share this key.
     */
    public static boolean showEventCount() {
        return Settings.getBoolean("CONFIG_event_count_enabled", false);
    }

    public static boolean eventCountEnabled() {
        // Same key and default as showEventCount, so the two always agree.
        return Settings.getBoolean("CONFIG_event_count_enabled", false);
    }

    public static boolean showEventCountDetail() {
        // showEventCountDetail and subtitleCountEnabled share this key; showSubtitleCount further
        // down reads a different one.
        return Settings.getBoolean("CONFIG_subtitle_count_enabled", false);
    }

    public static boolean subtitleCountEnabled() {
        return Settings.getBoolean("CONFIG_subtitle_count_enabled", false);
    }

    public static boolean subtitleEnabled() {
        // Not the key that isSubtitleEnabled reads; that one is in the details group and has
        // details_ in its name.
        return Settings.getBoolean("CONFIG_subtitle_enabled", false);
    }

    public static boolean eventTypeCategoriesEnabled() {
        return Settings.getBoolean("CONFIG_event_type_categories_enabled", false);
    }

    public static boolean isTimeAndPlaceVenueHidden() {
        return Settings.getBoolean("CONFIG_time_and_place_venue_hidden", false);
    }

    public static int getShowMoreThreshold() {
        // Default 5 here and 3 for the show-all threshold below, each from its own key.
        return Settings.getInteger("CONFIG_show_more_threshold", 5);
    }

    public static int getShowAllThreshold() {
        return Settings.getInteger("CONFIG_show_all_threshold", 3);
    }

    // endregion

    // region Categories

    /**
     * Filter tabs for one category type, e.g. CONFIG_event_category_enabled.
     */
    public static boolean isCategoryEnabled(String categoryType) {
        // Built from the argument, like showThumbnailFor, so a null argument becomes
        // "CONFIG_null_enabled".
        return Settings.getBoolean("CONFIG_" + categoryType + "_enabled", false);
    }

    public static boolean isCategoryFilterEnabled() {
        return Settings.getBoolean("CONFIG_category_filter_enabled", false);
    }

    public static boolean isCategoryCountsDisabled() {
        // A disable switch: true turns category counts off, and the default false leaves them on.
        // The expand flag below works the same way.
        return Settings.getBoolean("CONFIG_category_counts_disabled", false);
    }

    public static boolean isCategoryExpandDisabled() {
        return Settings.getBoolean("CONFIG_category_expand_disabled", false);
    }

    public static boolean isCategoryGroupingEnabled() {
        return Settings.getBoolean("CONFIG_category_grouping_enabled", false);
    }

    public static boolean isCategoryHeaderEnabled() {
        return Settings.getBoolean("CONFIG_category_header_enabled", false);
    }

    public static boolean isCategoryThumbnailsEnabled() {
        return Settings.getBoolean("CONFIG_category_thumbnails_enabled", false);
    }

    public static boolean useCategoryLinks() {
        return Settings.getBoolean("CONFIG_use_category_links", false);
    }

    public static boolean useCategoryClosure() {
        return Settings.getBoolean("CONFIG_use_category_closure", false);
    }

    public static boolean useDistinctCount() {
        return Settings.getBoolean("CONFIG_use_distinct_count", false);
    }

    /**
     * Levels of child categories joined by a recursive category query.
     */
    public static int getCategoryDepth() {
        // Default 2 levels of child categories.
        return Settings.getInteger("CONFIG_category_depth", 2);
    }

    /**
     * Name of the event type category the category list starts from.
     */
    public static String getEventTypeCategoryName() {
        // Defaults to the empty string rather than null.
        return Settings.getString("CONFIG_event_type_category_name", "");
    }

    public static boolean hideAllRow() {
        return Settings.getBoolean("CONFIG_hide_all_row", false);
    }

    public static boolean isOpenInPlace() {
        return Settings.getBoolean("CONFIG_open_in_place", false);
    }

    public static boolean useHeaders() {
        return Settings.getBoolean("CONFIG_use_headers", false);
    }

    public static boolean useListRows() {
        return Settings.getBoolean("CONFIG_use_list_rows", false);
    }

    public static boolean showSubtitleCount() {
        // Reads its own key, not the subtitle count key shared by showEventCountDetail and
        // subtitleCountEnabled.
        return Settings.getBoolean("CONFIG_show_subtitle_count", false);
    }

    public static boolean showParentCategoryHeader() {
        return Settings.getBoolean("CONFIG_show_parent_category_header", false);
    }

    public static boolean showCategoryBanner() {
        return Settings.getBoolean("CONFIG_show_category_banner", false);
    }

    /**
     * Name of the category attribute that holds the category banner text.
     */
    public static String getBannerKey() {
        return Settings.getString("CONFIG_category_banner_key");
    }

    /**
     * Line count of the category banner text before "show more".
     */
    public static int getBannerMaxLines() {
        // Default 4 lines, the same default as the description text below, though the two keys are
        // separate.
        return Settings.getInteger("CONFIG_category_banner_max_lines", 4);
    }

    // endregion

    // region Details

    public static boolean isDetailsEnabled() {
        // Default true, so details stay on unless a setting turns them off.
        return Settings.getBoolean("CONFIG_details_enabled", true);
    }

    public static int getDescriptionMaxLines() {
        return Settings.getInteger("CONFIG_description_max_lines", 4);
    }

    /**
     * Comma-separated details_display_type values shown on an event's details.
     */
    public static String getDetailsDisplayFilter() {
        // Returned as one string; splitting on commas is left to the caller.
        return Settings.getString("CONFIG_details_display_filter");
    }

    /**
     * Comma-separated entity names, used when no details display filter is set.
     */
    public static String getEntityNameFilter() {
        return Settings.getString("CONFIG_entity_name_filter");
    }

    public static boolean isBlurEnabled() {
        return Settings.getBoolean("CONFIG_blur_enabled", false);
    }

    public static boolean isSubtitleEnabled() {
        return Settings.getBoolean("CONFIG_details_subtitle_enabled", false);
    }

    public static boolean isSubtitleFallbackEnabled() {
        return Settings.getBoolean("CONFIG_subtitle_fallback_enabled", false);
    }

    public static boolean isZoomIconEnabled() {
        return Settings.getBoolean("CONFIG_zoom_icon_enabled", false);
    }

    public static boolean isQuickPlayEnabled() {
        return Settings.getBoolean("CONFIG_quick_play_enabled", false);
    }

    public static boolean isDocumentsShown() {
        return Settings.getBoolean("CONFIG_documents_shown", false);
    }

    public static boolean isDocumentAuthEnabled() {
        return Settings.getBoolean("CONFIG_document_auth_enabled", false);
    }

    public static String getUserAgent() {
        return Settings.getString("CONFIG_user_agent");
    }

    public static boolean isWideViewportEnabled() {
        return Settings.getBoolean("CONFIG_wide_viewport_enabled", false);
    }

    public static boolean isIndexVenueDetailEnabled() {
        return Settings.getBoolean("CONFIG_index_venue_detail_enabled", false);
    }

    // endregion

    // region Search

    public static boolean isSearchEnabled() {
        return Settings.getBoolean("CONFIG_search_enabled", false);
    }

    public static boolean isSearchTabsEnabled() {
        // isSearchTabsEnabled and isSearchTabsDisabled read two separate keys, so both can be true
        // at once; which one wins is up to the caller.
        return Settings.getBoolean("CONFIG_search_tabs_enabled", false);
    }

    public static boolean isSearchTabsDisabled() {
        return Settings.getBoolean("CONFIG_search_tabs_disabled", false);
    }

    public static boolean useAlternateSearch() {
        return Settings.getBoolean("CONFIG_use_alternate_search", false);
    }

    public static boolean isEventSectionsEnabled() {
        // Event, event type and venue sections default to true; the attendee section below
        // defaults to false.
        return Settings.getBoolean("CONFIG_event_sections_enabled", true);
    }

    public static boolean isEventTypeSectionsEnabled() {
        return Settings.getBoolean("CONFIG_event_type_sections_enabled", true);
    }

    public static boolean isVenueSectionEnabled() {
        return Settings.getBoolean("CONFIG_venue_section_enabled", true);
    }

    public static boolean isAttendeeSectionEnabled() {
        return Settings.getBoolean("CONFIG_attendee_section_enabled", false);
    }

    public static boolean isEventGroupNamesEnabled() {
        return Settings.getBoolean("CONFIG_event_group_names_enabled", false);
    }

    public static boolean isEventTypeGroupNamesEnabled() {
        return Settings.getBoolean("CONFIG_event_type_group_names_enabled", false);
    }

    public static int getMinSearchLength() {
        // Same key and default 3 as getSearchMinLength, so either name returns the same length.
        return Settings.getInteger("CONFIG_search_min_length", 3);
    }

    public static int getSearchMinLength() {
        return Settings.getInteger("CONFIG_search_min_length", 3);
    }

    public static float getSearchDelaySeconds() {
        // Default 0.5 seconds, returned as a float; a caller working in milliseconds multiplies by
        // 1000 to get 500.
        return Settings.getFloat("CONFIG_search_delay_seconds", 0.5f);
    }

    /**
     * Comma-separated event type names searched by logged-out users; null searches all.
     */
    public static String[] getDefaultSearchTypes() {
        // Settings.getStringArray is given null as the default, and that null carries the
        // search-all meaning.
        return Settings.getStringArray("CONFIG_default_search_types", null);
    }

    /**
     * Comma-separated category filters applied for logged-out users; null applies none.
     */
    public static String[] getGuestCategoryFilters() {
        // Default null here as well, meaning no guest filters.
        return Settings.getStringArray("CONFIG_guest_category_filters", null);
    }

    /**
     * Bound as the LIMIT argument of the tag search.
     */
    public static String getTagSearchResultLimit() {
        // Returned as text, not an int; the default is the string "50".
        return Settings.getString("CONFIG_tag_search_result_limit", "50");
    }

    // endregion

    // region Favorites, sync, notes and export

    /**
     * Favorites for one item type, e.g. CONFIG_venue_favorites_enabled.
     */
    public static boolean isFavoritesEnabled(String type) {
        return Settings.getBoolean("CONFIG_" + type + "_favorites_enabled", false);
    }

    /**
     * Same setting as isFavoritesEnabled(type).
     */
    public static boolean isFavoriteEnabled(String type) {
        return Settings.getBoolean("CONFIG_" + type + "_favorites_enabled", false);
    }

    /**
     * Same setting as isFavoritesEnabled(type).
     */
    public static boolean getFavoriteMode(String type) {
        // Despite the name, returns the boolean favorites flag for the type, nothing more.
        return Settings.getBoolean("CONFIG_" + type + "_favorites_enabled", false);
    }

    /**
     * Same setting as isFavoritesEnabled(type).
     */
    public static boolean getValue(String type) {
        return Settings.getBoolean("CONFIG_" + type + "_favorites_enabled", false);
    }

    public static boolean isAllFavoritesEnabled() {
        return Settings.getBoolean("CONFIG_all_favorites_enabled", false);
    }

    public static boolean isShowFavorites() {
        // Reads the feedback list key, not a per-type favorites key.
        return Settings.getBoolean("CONFIG_feedback_list_show_favorites", false);
    }

    /**
     * JSON array of favorites tabs; null when unset or not valid JSON.
     */
    public static JSONArray getFavTabsConfig() {
        // Unlike getNotesTabs below, parsing goes through jsonArrayOrNull, so bad JSON yields null
        // here.
        return jsonArrayOrNull("CONFIG_fav_tabs");
    }

    public static JSONArray getNotesTabs() {
        // Parsing is left to Settings.getJSONArray.
        return Settings.getJSONArray("CONFIG_notes_tabs");
    }

    public static boolean isSyncEnabled() {
        return Settings.getBoolean("CONFIG_sync_enabled", false);
    }

    public static boolean isSyncRequiresLogin() {
        return Settings.getBoolean("CONFIG_sync_requires_login", false);
    }

    public static boolean syncOnOpen() {
        return Settings.getBoolean("CONFIG_sync_on_open", false);
    }

    public static boolean isRemoteSyncEnabled() {
        return Settings.getBoolean("CONFIG_remote_sync_enabled", false);
    }

    public static boolean isExportFavoritesEnabled() {
        return Settings.getBoolean("CONFIG_export_favorites_enabled", false);
    }

    public static boolean isExportNotesHidden() {
        // A hide switch: true hides note export, and the default false leaves it shown.
        return Settings.getBoolean("CONFIG_export_notes_hidden", false);
    }

    public static boolean isExportAllNotesEnabled() {
        return Settings.getBoolean("CONFIG_export_all_notes_enabled", false);
    }

    // endregion

    // region Login and account

    public static boolean isLogoutEnabled() {
        // Default true: logout is offered unless a setting turns it off.
        return Settings.getBoolean("CONFIG_logout_enabled", true);
    }

    public static boolean keepsPreferencesOnLogout() {
        return Settings.getBoolean("CONFIG_keep_preferences_on_logout", false);
    }

    /**
     * Seconds after which a logged-in user is logged out; by default never.
     */
    public static long getIdleTimeoutSeconds() {
        // The default is Long.MAX_VALUE divided by 1000, so a caller converting to milliseconds by
        // multiplying by 1000 stays within a long instead of overflowing.
        return Settings.getLong("CONFIG_idle_timeout_seconds", Long.MAX_VALUE / 1000);
    }

    public static boolean isLoginRedirectEnabled() {
        return Settings.getBoolean("CONFIG_login_redirect_enabled", false);
    }

    public static boolean isLoginOnUnauthorizedEnabled() {
        return Settings.getBoolean("CONFIG_login_on_unauthorized_enabled", false);
    }

    public static boolean usesExternalAuth() {
        return Settings.getBoolean("CONFIG_uses_external_auth", false);
    }

    public static boolean isPasswordVisible() {
        return Settings.getBoolean("CONFIG_password_visible", false);
    }

    public static boolean isScanLoginEnabled() {
        return Settings.getBoolean("CONFIG_scan_login_enabled", false);
    }

    public static boolean isScanPasswordEnabled() {
        return Settings.getBoolean("CONFIG_scan_password_enabled", false);
    }

    /**
     * Offers the passwordless login option.
     */
    public static boolean isPasswordResetEnabled() {
        return Settings.getBoolean("CONFIG_password_recovery_enabled", false);
    }

    /**
     * Password reset URL with one %s for the attendee key; null uses the built-in one.
     */
    public static String getPasswordResetUrl() {
        return Settings.getString("CONFIG_password_reset_url");
    }

    /**
     * Support e-mail address offered beside the reset link.
     */
    public static String getPasswordResetUrlOverride() {
        return Settings.getString("CONFIG_password_reset_url_override");
    }

    /**
     * Account help link.
     */
    public static String getPasswordResetUrlText() {
        return Settings.getString("CONFIG_password_reset_url_text");
    }

    public static boolean isResetLinkDirect() {
        // The reset and help links read separate direct flags, and both are false by default.
        return Settings.getBoolean("CONFIG_reset_link_direct", false);
    }

    public static boolean isHelpLinkDirect() {
        return Settings.getBoolean("CONFIG_help_link_direct", false);
    }

    public static boolean isSocialAccountMergeEnabled() {
        return Settings.getBoolean("CONFIG_social_account_merge_enabled", false);
    }

    public static boolean isCategorySelectionEnabled() {
        return Settings.getBoolean("CONFIG_category_selection_enabled", false);
    }

    /**
     * JSON array of the create-account form fields.
     */
    public static JSONArray getCreateAccountFields() {
        // Parsing is left to Settings.getJSONArray, as for the notes tabs.
        return Settings.getJSONArray("CONFIG_create_account_fields");
    }

    public static boolean isLinkedInSyncEnabled() {
        return Settings.getBoolean("CONFIG_linkedin_sync_enabled", false);
    }

    /**
     * LinkedIn profile field selectors; must cover every field the profile import reads.
     */
    public static String getLinkedinProfileFields() {
        // The default is two literals joined at "summary," and "public-profile-url". The trailing
        // comma of the first keeps those two fields apart; without it they would merge into one
        // selector.
        return Settings.getString("CONFIG_linkedin_profile_fields",
                "first-name,last-name,positions,picture-url,picture-urls::(original),summary,"
                        + "public-profile-url,location,skills,email-address");
    }

    /**
     * Scope passed to the LinkedIn OAuth service, with '+' between scopes.
     */
    public static String getLinkedinScope() {
        return Settings.getString("CONFIG_linkedin_scope");
    }

    // endregion

    // region Attendees, profile and friends

    public static boolean isAttendeeThumbnailsEnabled() {
        return Settings.getBoolean("CONFIG_attendee_thumbnails_enabled", false);
    }

    /**
     * Attendee tab list, as JSON: an array or an object with a "tabs" array.
     */
    public static String getAttendeeTabsConfig() {
        return Settings.getString("CONFIG_attendee_tabs");
    }

    /**
     * Used when CONFIG_attendee_tabs is empty.
     */
    public static String getDefaultAttendeeTabsConfig() {
        return Settings.getString("CONFIG_attendee_tabs_default");
    }

    public static String getDeepLinkUrl() {
        return Settings.getString("CONFIG_attendee_deep_link_url");
    }

    public static boolean isEditProfileEnabled() {
        return Settings.getBoolean("CONFIG_edit_profile_enabled", false);
    }

    /**
     * Comma-separated profile sources: "manual" or social network names.
     */
    public static String getEditProfileSources() {
        // Default "manual", a single source.
        return Settings.getString("CONFIG_edit_profile_sources", "manual");
    }

    public static boolean isEmailEditEnabled() {
        return Settings.getBoolean("CONFIG_email_edit_enabled", false);
    }

    public static boolean isImageUploadEnabled() {
        return Settings.getBoolean("CONFIG_image_upload_enabled", false);
    }

    /**
     * Comma-separated social networks a profile picture can be imported from.
     */
    public static String getImportTypes() {
        return Settings.getString("CONFIG_import_types");
    }

    public static boolean isSocialEnabled() {
        return Settings.getBoolean("CONFIG_social_enabled", false);
    }

    public static String getSocialUrl() {
        return Settings.getString("CONFIG_social_url");
    }

    public static boolean isAvatarEnabled() {
        return Settings.getBoolean("CONFIG_avatar_enabled", false);
    }

    /**
     * JSON array of the profile tiles; empty uses the built-in tiles.
     */
    public static String getProfileTilesJson() {
        return Settings.getString("CONFIG_profile_tiles");
    }

    public static boolean isSettingsTileEnabled() {
        return Settings.getBoolean("CONFIG_settings_tile_enabled", false);
    }

    public static boolean isSettingsInTab() {
        return Settings.getBoolean("CONFIG_settings_in_tab", false);
    }

    public static boolean isFriendsEnabled() {
        return Settings.getBoolean("CONFIG_friends_enabled", false);
    }

    public static boolean isLocalFriendsMode() {
        return Settings.getBoolean("CONFIG_local_friends_mode", false);
    }

    public static boolean isInviteEnabled() {
        return Settings.getBoolean("CONFIG_invite_enabled", false);
    }

    /**
     * Seconds back from now in which friends' favorite events still count.
     */
    public static long getTimeWindowSeconds() {
        // Default 3600 seconds, which is one hour back from now.
        return Settings.getLong("CONFIG_time_window_seconds", 3600);
    }

    public static boolean getShowAllMessages() {
        return Settings.getBoolean("CONFIG_show_all_messages", false);
    }

    public static long getInitialSerial() {
        // Default 0, read as a long.
        return Settings.getLong("CONFIG_initial_serial", 0);
    }

    public static boolean isAnonymousForced() {
        return Settings.getBoolean("CONFIG_anonymous_forced", false);
    }

    public static boolean isLiveVotingAllowed() {
        return Settings.getBoolean("CONFIG_live_voting_allowed", false);
    }

    /**
     * JSON object of the live stream timings (stream_update_frequency, session_live_start, ...).
     */
    public static JSONObject getStreamConfig() {
        return Settings.getJSONObject("CONFIG_stream_config");
    }

    // endregion

    // region Leads

    public static boolean isBarcodeScanEnabled() {
        return Settings.getBoolean("CONFIG_barcode_scan_enabled", false);
    }

    public static boolean isManualAddEnabled() {
        return Settings.getBoolean("CONFIG_manual_add_enabled", false);
    }

    /**
     * JSON object {"delimiter", "keys"} that splits a scanned badge code into lead fields.
     */
    public static JSONObject getScanConfig() {
        return Settings.getJSONObject("CONFIG_scan_config");
    }

    /**
     * Milliseconds before the same code is accepted again.
     */
    public static int getRepeatScanInterval() {
        // Default 3000 milliseconds, so the same code is refused for three seconds after it was
        // accepted.
        return Settings.getInteger("CONFIG_repeat_scan_interval", 3000);
    }

    public static boolean isLeadExportEnabled() {
        return Settings.getBoolean("CONFIG_lead_export_enabled", false);
    }

    public static boolean isShareEnabled() {
        return Settings.getBoolean("CONFIG_share_enabled", false);
    }

    // endregion

    // region Feedback and certificates

    public static boolean isFeedbackEnabled() {
        return Settings.getBoolean("CONFIG_feedback_enabled", false);
    }

    public static boolean isFeedbackHiddenBeforeStart() {
        return Settings.getBoolean("CONFIG_feedback_hidden_before_start", false);
    }

    /**
     * Seconds after an event's start before feedback shows; Long.MAX_VALUE means none.
     */
    public static long getFeedbackStartOffset() {
        // A caller that adds this offset to a positive start time tests for Long.MAX_VALUE first,
        // because the sum overflows a long.
        return Settings.getLong("CONFIG_feedback_start_offset", Long.MAX_VALUE);
    }

    /**
     * Seconds after an event's end until feedback hides; 0 never hides it.
     */
    public static long getFeedbackStopOffset() {
        // A positive value such as 3600 hides feedback one hour after the event ends.
        return Settings.getLong("CONFIG_feedback_stop_offset", 0);
    }

    public static boolean isAnswerCollectorEnabled() {
        return Settings.getBoolean("CONFIG_answer_collector_enabled", false);
    }

    public static boolean isDidNotAttendEnabled() {
        return Settings.getBoolean("CONFIG_did_not_attend_enabled", false);
    }

    public static boolean isRequiredNoteEnabled() {
        return Settings.getBoolean("CONFIG_required_note_enabled", false);
    }

    public static boolean isSubmitAlwaysShown() {
        return Settings.getBoolean("CONFIG_submit_always_shown", false);
    }

    public static boolean useStarRating() {
        return Settings.getBoolean("CONFIG_use_star_rating", false);
    }

    public static String getBannerImageUrl() {
        // Both banner URLs come back as raw settings with no default passed; the image and the
        // link are read from separate keys.
        return Settings.getString("CONFIG_feedback_banner_image_url");
    }

    public static String getBannerLinkUrl() {
        return Settings.getString("CONFIG_feedback_banner_link_url");
    }

    public static boolean isCertificateFeatureEnabled() {
        return Settings.getBoolean("CONFIG_certificate_feature_enabled", false);
    }

    /**
     * Comma-separated user roles; only the first non-empty one is checked.
     */
    public static String getCertificateViewerRoles() {
        return Settings.getString("CONFIG_certificate_viewer_roles", "");
    }

    public static String getCertificateNotifierRoles() {
        // Defaults to the empty string, as for the viewer roles.
        return Settings.getString("CONFIG_certificate_notifier_roles", "");
    }

    public static String getEvaluationsViewerRoles() {
        return Settings.getString("CONFIG_evaluations_viewer_roles", "");
    }

    /**
     * Event preference key that holds the viewer's feedback set id.
     */
    public static String getCertificateViewerSetKey() {
        return Settings.getString("CONFIG_certificate_viewer_set_key");
    }

    public static String getCertificateNotifierSetKey() {
        // The notifier reads its own set key, separate from the viewer's.
        return Settings.getString("CONFIG_certificate_notifier_set_key");
    }

    /**
     * Serial of the feedback question that holds the viewer's rating.
     */
    public static int getCertificateViewerQuestion() {
        // Default 0 for both the viewer and the notifier question serials.
        return Settings.getInteger("CONFIG_certificate_viewer_question", 0);
    }

    public static int getCertificateNotifierQuestion() {
        return Settings.getInteger("CONFIG_certificate_notifier_question", 0);
    }

    public static int getRequiredFeedbackSetId() {
        return Settings.getInteger("CONFIG_required_feedback_set_id", 0);
    }

    /**
     * Event id whose answers form the certificate details.
     */
    public static int getFeedbackEventId() {
        return Settings.getInteger("CONFIG_feedback_event_id", 0);
    }

    public static boolean isEvaluationEnabled() {
        return Settings.getBoolean("CONFIG_evaluation_enabled", false);
    }

    public static boolean isDirectClaim() {
        return Settings.getBoolean("CONFIG_direct_claim", false);
    }

    public static boolean isSliderDraggable() {
        // Default true, unlike most flags here.
        return Settings.getBoolean("CONFIG_slider_draggable", true);
    }

    /**
     * Role that may claim credits.
     */
    public static String getCreditsRoleKey() {
        // Defaults to the empty string rather than null.
        return Settings.getString("CONFIG_credits_role_key", "");
    }

    /**
     * Role that may claim certificate 1; empty hides its button.
     */
    public static String getRoleKey1() {
        return Settings.getString("CONFIG_role_key_1", "");
    }

    public static String getRoleKey2() {
        // Roles 2 and 3 follow the same rule as role 1, each from its own key with an empty
        // default.
        return Settings.getString("CONFIG_role_key_2", "");
    }

    public static String getRoleKey3() {
        return Settings.getString("CONFIG_role_key_3", "");
    }

    /**
     * Certificate name sent with claim 1.
     */
    public static String getCertName1() {
        return Settings.getString("CONFIG_cert_name_1", "");
    }

    public static String getCertName2() {
        // Defaults to the empty string, like certificate name 1.
        return Settings.getString("CONFIG_cert_name_2", "");
    }

    public static String getCertName3() {
        return Settings.getString("CONFIG_cert_name_3", "");
    }

    /**
     * Claim path after the API base URL, with one %s for the storage key.
     */
    public static String getClaimPathFormat() {
        // Filled in with String.format: a storage key "abc" gives "v1/certificate/claim/abc/",
        // which is appended to the API base URL.
        return Settings.getString("CONFIG_claim_path_format", "v1/certificate/claim/%s/");
    }

    // endregion

    // region Game

    public static boolean isGameEnabled() {
        return Settings.getBoolean("CONFIG_game_enabled", false);
    }

    /**
     * Tracks game actions even when logged out or beyond the limits.
     */
    public static boolean isDebugTracking() {
        return Settings.getBoolean("CONFIG_game_debug_tracking", false);
    }

    public static boolean isGameRulesVisible() {
        // Default true, so the rules stay visible unless a setting hides them; isGameRulesEnabled
        // below reads another key and defaults to false.
        return Settings.getBoolean("CONFIG_game_rules_visible", true);
    }

    public static boolean isGameRulesEnabled() {
        return Settings.getBoolean("CONFIG_game_rules_enabled", false);
    }

    public static boolean isGameCodeEntryEnabled() {
        return Settings.getBoolean("CONFIG_game_code_entry_enabled", false);
    }

    public static boolean isGameAddButtonEnabled() {
        return Settings.getBoolean("CONFIG_game_add_button_enabled", false);
    }

    public static boolean isGameLeaderboardEnabled() {
        // Same key and default as isLeaderboardEnabled further down, so both names always agree.
        return Settings.getBoolean("CONFIG_game_leaderboard_enabled", false);
    }

    public static boolean isGamePointsEnabled() {
        return Settings.getBoolean("CONFIG_game_points_enabled", false);
    }

    public static boolean isEnterEnabled() {
        return Settings.getBoolean("CONFIG_game_enter_enabled", false);
    }

    /**
     * JSON array of game input methods: "scan" and/or "manual".
     */
    public static JSONArray getInputMethods() {
        return Settings.getJSONArray("CONFIG_game_input_methods");
    }

    /**
     * True when any game input method is configured.
     */
    public static boolean isInputEnabled() {
        // length() counts the entries of the array: ["scan", "manual"] gives 2 and true, while an
        // empty array gives 0 and false.
        return getInputMethods().length() > 0;
    }

    public static boolean isLeaderboardEnabled() {
        return Settings.getBoolean("CONFIG_game_leaderboard_enabled", false);
    }

    public static boolean isLeaderboardPublic() {
        return Settings.getBoolean("CONFIG_game_leaderboard_public", false);
    }

    public static boolean isPointsVisible() {
        // Points and rank are both visible by default, each from its own key.
        return Settings.getBoolean("CONFIG_game_points_visible", true);
    }

    public static boolean isRankVisible() {
        return Settings.getBoolean("CONFIG_game_rank_visible", true);
    }

    // endregion

    // region Maps and venues

    public static boolean isSatelliteMap() {
        return Settings.getBoolean("CONFIG_satellite_map", false);
    }

    public static boolean isMapMarkerCacheEnabled() {
        return Settings.getBoolean("CONFIG_map_marker_cache_enabled", false);
    }

    public static int maxMapMarkers() {
        // Default Integer.MAX_VALUE, so without a setting the marker count has no practical cap.
        return Settings.getInteger("CONFIG_max_map_markers", Integer.MAX_VALUE);
    }

    public static boolean limitVenuesToVisibleRegion() {
        return Settings.getBoolean("CONFIG_limit_venues_to_visible_region", false);
    }

    /**
     * Added to a map region's zoom level.
     */
    public static float getMapZoomOffset() {
        // Default 0f leaves each region's zoom level unchanged; an offset of 1.5 on a level of 14
        // gives 15.5.
        return Settings.getFloat("CONFIG_map_zoom_offset", 0f);
    }

    public static boolean hideMapTopBarForSingleMap() {
        return Settings.getBoolean("CONFIG_hide_map_top_bar_for_single_map", false);
    }

    public static boolean isOverlayCopyEnabled() {
        return Settings.getBoolean("CONFIG_overlay_copy_enabled", false);
    }

    public static boolean isOverlayDownloadEnabled() {
        return Settings.getBoolean("CONFIG_overlay_download_enabled", false);
    }

    public static boolean isSharePinEnabled() {
        return Settings.getBoolean("CONFIG_share_pin_enabled", false);
    }

    /**
     * Base of shared pin links; must end with '/'.
     */
    public static String getShareBaseUrl() {
        // Defaults to the empty string, not null. The trailing '/' is not added here, so the
        // setting itself has to carry it.
        return Settings.getString("CONFIG_share_base_url", "");
    }

    public static boolean showVenueListMenuItem() {
        return Settings.getBoolean("CONFIG_show_venue_list_menu_item", false);
    }

    public static boolean showVenueListMenuItemWithText() {
        // The text variant reads its own key; turning it on does not turn on the menu item itself
        // here.
        return Settings.getBoolean("CONFIG_show_venue_list_menu_item_with_text", false);
    }

    public static boolean skipVenueCategories() {
        // A skip switch: true leaves venue categories out, and the default false keeps them.
        return Settings.getBoolean("CONFIG_skip_venue_categories", false);
    }

    public static boolean isVenueThumbnailsEnabled() {
        return Settings.getBoolean("CONFIG_venue_thumbnails_enabled", false);
    }

    public static boolean isVenueThumbnailEnabled() {
        // Same key and default as isVenueThumbnailsEnabled above.
        return Settings.getBoolean("CONFIG_venue_thumbnails_enabled", false);
    }

    public static boolean useVenueSerial() {
        return Settings.getBoolean("CONFIG_use_venue_serial", false);
    }

    public static boolean isVenueEventTypeRedirectEnabled() {
        return Settings.getBoolean("CONFIG_venue_event_type_redirect_enabled", false);
    }

    public static boolean isVenueEventsWhatsOnOnly() {
        return Settings.getBoolean("CONFIG_venue_events_whats_on_only", false);
    }

    /**
     * Row limit of a venue's event list; -1 is no limit.
     */
    public static int getVenueEventsLimit() {
        // Default -1, so without a setting a venue's event list is not limited.
        return Settings.getInteger("CONFIG_venue_events_limit", -1);
    }

    public static boolean isOriginalSerialEnabled() {
        return Settings.getBoolean("CONFIG_original_serial_enabled", false);
    }

    public static boolean isTopFilterEnabled() {
        return Settings.getBoolean("CONFIG_top_filter_enabled", false);
    }

    // endregion

    // region Media

    /**
     * Milliseconds buffered before playback starts.
     */
    public static int getPlayerBufferMin() {
        // Default 2500 milliseconds, which is 2.5 seconds of media before playback starts.
        return Settings.getInteger("CONFIG_player_buffer_min", 2500);
    }

    /**
     * Milliseconds buffered before playback resumes after a stall.
     */
    public static int getPlayerBufferMax() {
        // Default 5000 milliseconds, twice the start buffer.
        return Settings.getInteger("CONFIG_player_buffer_max", 5000);
    }

    public static int getAudioBufferSizeKb() {
        // Default 64 kilobytes; the segment count below, default 256, comes from its own key.
        return Settings.getInteger("CONFIG_audio_buffer_size_kb", 64);
    }

    public static int getAudioBufferSegmentCount() {
        return Settings.getInteger("CONFIG_audio_buffer_segment_count", 256);
    }

    public static boolean shouldBoostVideoVolume() {
        return Settings.getBoolean("CONFIG_boost_video_volume", false);
    }

    // endregion

    // region Banners, menus, about and sharing

    public static boolean isAdBannerEnabled() {
        return Settings.getBoolean("CONFIG_ad_banner_enabled", false);
    }

    public static double getBannerRotationSeconds() {
        // A double with default 5.0 seconds, unlike the int animation seconds below, whose default
        // is 1.
        return Settings.getDouble("CONFIG_banner_rotation_seconds", 5.0);
    }

    public static int getBannerAnimationSecs() {
        return Settings.getInteger("CONFIG_banner_animation_secs", 1);
    }

    public static boolean shouldRandomizeBanners() {
        return Settings.getBoolean("CONFIG_randomize_banners", false);
    }

    public static boolean showInterstitialSkip() {
        return Settings.getBoolean("CONFIG_show_interstitial_skip", false);
    }

    public static boolean isSideMenuAdEnabled() {
        return Settings.getBoolean("CONFIG_side_menu_ad_enabled", false);
    }

    public static boolean isSideMenuAnimationEnabled() {
        return Settings.getBoolean("CONFIG_side_menu_animation_enabled", false);
    }

    public static boolean isPidRowEnabled() {
        return Settings.getBoolean("CONFIG_pid_row_enabled", false);
    }

    public static boolean isPidIconEnabled() {
        return Settings.getBoolean("CONFIG_pid_icon_enabled", false);
    }

    /**
     * Names of the bottom bar item types shown, comma-separated; null shows all.
     */
    public static String[] getBottomBarItemTypes() {
        // getStringArray defaults to null, meaning every item type is shown.
        return Settings.getStringArray("CONFIG_bottom_bar_item_types", null);
    }

    /**
     * "sort_order", or the comma-separated order of discover item kinds.
     */
    public static String getDiscoverLayouts() {
        // The default is the literal "sort_order", which selects ordering by sort order instead of
        // a listed order of kinds.
        return Settings.getString("CONFIG_discover_layouts", "sort_order");
    }

    public static boolean isAlternateDisplayEnabled() {
        return Settings.getBoolean("CONFIG_alternate_display_enabled", false);
    }

    public static boolean isAlternateIntroLayout() {
        return Settings.getBoolean("CONFIG_alternate_intro_layout", false);
    }

    public static boolean isSkipEnabled() {
        return Settings.getBoolean("CONFIG_intro_skip_enabled", false);
    }

    /**
     * JSON array of the about screen items; def when unset.
     */
    public static String getAboutItems(String def) {
        // def is passed to Settings as the default, so the caller supplies the built-in items.
        return Settings.getString("CONFIG_about_items", def);
    }

    public static boolean useAboutIcons() {
        return Settings.getBoolean("CONFIG_use_about_icons", false);
    }

    public static boolean showSettings() {
        // The about screen extras, here and in the next four getters, each read their own key and
        // default to false.
        return Settings.getBoolean("CONFIG_show_settings", false);
    }

    public static boolean showRateApp() {
        return Settings.getBoolean("CONFIG_show_rate_app", false);
    }

    public static boolean showTellAFriend() {
        return Settings.getBoolean("CONFIG_show_tell_a_friend", false);
    }

    public static boolean showSendFeedback() {
        return Settings.getBoolean("CONFIG_show_send_feedback", false);
    }

    public static boolean showPoweredBy() {
        return Settings.getBoolean("CONFIG_show_powered_by", false);
    }

    /**
     * "all", or a JSON array of the details display types that can be shared; empty allows all.
     */
    public static String getSharableDetailTypes() {
        // No default is passed; "all", a JSON array and an empty value are told apart by the
        // caller.
        return Settings.getString("CONFIG_sharable_detail_types");
    }

    public static boolean isShareMyScheduleFeatureEnabled() {
        // Default true, and the key puts "enable" first, unlike the *_enabled keys elsewhere.
        return Settings.getBoolean("CONFIG_enable_share_my_schedule", true);
    }

    public static boolean isSharePromptEnabled() {
        return Settings.getBoolean("CONFIG_share_prompt_enabled", false);
    }

    public static boolean isSocialTrackerEnabled() {
        return Settings.getBoolean("CONFIG_social_tracker_enabled", false);
    }

    /**
     * SocialNetwork name of the social tracker, e.g. "linkedin".
     */
    public static String getSocialTrackerNetwork() {
        return Settings.getString("CONFIG_social_tracker_network");
    }

    /**
     * Seconds between ticket availability fetches.
     */
    public static long getScheduleRefreshIntervalSeconds() {
        // Default 60 seconds, which is one fetch per minute.
        return Settings.getLong("CONFIG_schedule_refresh_interval_seconds", 60);
    }

    // endregion

    // region Settings screen

    public static boolean isSettingsEnabled() {
        // Default true, unlike the per-setting flags after it, which all default to false.
        return Settings.getBoolean("CONFIG_settings_enabled", true);
    }

    public static boolean isAttendeeListSettingEnabled() {
        return Settings.getBoolean("CONFIG_attendee_list_setting_enabled", false);
    }

    public static boolean isPrimaryConsentSettingEnabled() {
        return Settings.getBoolean("CONFIG_primary_consent_setting_enabled", false);
    }

    public static boolean isSecondaryConsentSettingEnabled() {
        return Settings.getBoolean("CONFIG_secondary_consent_setting_enabled", false);
    }

    public static boolean isPushSettingEnabled() {
        return Settings.getBoolean("CONFIG_push_setting_enabled", false);
    }

    public static boolean isPushAliasEnabled() {
        return Settings.getBoolean("CONFIG_push_alias_enabled", false);
    }

    public static boolean isScheduleSyncSettingEnabled() {
        return Settings.getBoolean("CONFIG_schedule_sync_setting_enabled", false);
    }

    public static boolean isScheduleOptInSettingEnabled() {
        return Settings.getBoolean("CONFIG_schedule_opt_in_setting_enabled", false);
    }

    public static boolean isLocationPushSettingEnabled() {
        return Settings.getBoolean("CONFIG_location_push_setting_enabled", false);
    }

    public static boolean isBluetoothSettingEnabled() {
        return Settings.getBoolean("CONFIG_bluetooth_setting_enabled", false);
    }

    // endregion

    /**
     * The class named by a setting; null when unset or not found.
     */
    private static Class<?> classFor(String key) {
        String className = Settings.getString(key);
        // TextUtils.isEmpty treats null and "" alike, so both skip class loading.
        if (TextUtils.isEmpty(className)) {
            return null;
        }
        try {
            // Class.forName loads and initializes the named class, and the name has to be fully
            // qualified with its package, not a simple class name.
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // Only ClassNotFoundException is caught; errors raised while loading or running static
            // initializers, such as ExceptionInInitializerError, still reach the caller.
            return null;
        }
    }

    /**
     * The JSON array of a setting; null when unset or not valid JSON.
     */
    private static JSONArray jsonArrayOrNull(String key) {
        String json = Settings.getString(key);
        // null and "" skip parsing and give null.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            // The JSONArray constructor accepts only text whose top level is an array: "[1,2]"
            // parses, while "{}" or "abc" throws JSONException.
            return new JSONArray(json);
        } catch (JSONException e) {
            // Parse failures give null, the same result as an unset key, so callers cannot tell
            // the two apart.
            return null;
        }
    }
}
