package com.pritelor.library.feature.recommendation;

import com.pritelor.library.feature.recommendations.data.MatchSettings;
import com.selbero.azimov.interfaces.PreferenceStore;
import com.selbero.azimov.validation.Validator;
import com.selbero.azimov.model.AvailabilityFlag;
import com.selbero.azimov.model2.DataObject;
import com.selbero.azimov.model2.Event2;
import com.selbero.azimov.t.Payload;
import com.selbero.azimov.util.AppUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import kotlin.jvm.functions.Function1;

/**
 * Filters recommendation items by time, by allowed serials and by access restrictions.
 */
public class RecommendationFilter {

    /**
     * Show on now key
     */
    private final String showOnNowKeySuffix = ".RecommendationFilter.ShowOnNow";

    /**
     * Calendar instance
     */
    private final Calendar calendar;

    /**
     * Access checker
     */
    private final Validator accessChecker;

    /**
     * Flag that shows whether the recommendations
     * list should omit all items that are not
     * happening now - as long as the list
     * will not be empty
     */
    private boolean showOnNow;

    /**
     * Flag that specifies if the filter should
     * filter on time
     */
    private boolean filterByTime;

    /**
     * Flag that specifies if the filter should limit
     * by access
     */
    private boolean filterByAccess;

    /**
     * Preference storage
     */
    private final PreferenceStore preferences;

    /**
     * Offset subtracted from the start date in the time filter
     */
    private long endOffsetMs;

    /**
     * Offset subtracted from the end date in the time filter
     */
    private long startOffsetMs;

    /**
     * The key prefix - will prefix all the keys that are used to store the
     * values in the preferences store
     */
    private final String keyPrefix;

    /**
     * Instance of content resolver to extract the data model from the recommendation item
     */
    private final Function1<AttendeeItem, DataObject> contentResolver;

    /**
     * Flag that indicates whether any of the items is happening now
     */
    private boolean anyVisible;

    /**
     * When not null - only the items with serials are allowed in the filter
     */
    private List<String> allowedSerials = null;

    /**
     * Default constructor.
     */
    public RecommendationFilter(String keyPrefix, MatchSettings settings,
                                PreferenceStore preferences,
                                Calendar calendar, Validator accessChecker,
                                Function1<AttendeeItem, DataObject> contentResolver) {
        this.calendar = calendar;
        this.accessChecker = accessChecker;
        this.preferences = preferences;
        this.contentResolver = contentResolver;
        // A null or empty prefix leaves the bare suffix as the preference key, so all such filters
        // share one stored showOnNow flag.
        if (AppUtil.isNotEmpty(keyPrefix)) {
            this.keyPrefix = keyPrefix;
        } else {
            this.keyPrefix = "";
        }
        // Restored from preferences so the choice outlives this instance; false when never stored.
        showOnNow = preferences.getBoolean(this.keyPrefix + showOnNowKeySuffix, false);

        // global settings
        filterByTime = settings.isFilterByTime();

        // check offsets
        startOffsetMs = settings.getStartOffset();
        // Positive offsets shift the time window: endOffsetMs moves the start earlier,
        // startOffsetMs moves the end earlier.
        endOffsetMs = settings.getEndOffset();
        filterByAccess = settings.isFilterByAccess();
    }

    /**
     * Get the value
     */
    public boolean getShowOnNow() {
        return showOnNow;
    }

    /**
     * Set the value
     */
    public void setShowOnNow(boolean showOnNow) {
        this.showOnNow = showOnNow;
        // Written under the same key the constructor reads.
        preferences.putBoolean(keyPrefix + showOnNowKeySuffix, showOnNow);
    }

    /**
     * Returns false when the item is happening at the given time
     */
    private boolean isNotHappeningNow(AttendeeItem attendeeItem, long calTimeMs) {
        // skip early
        if (!filterByTime) {
            // With time filtering off no item counts as happening now, so filterItems collects none and falls
            // back to the full list.
            return true;
        }


        boolean exclude = false;

        // check dates
        DataObject model = contentResolver.invoke(attendeeItem);

        // Only Event2 models carry a time; any other model is never treated as happening now.
        if (model instanceof Event2) {
            Event2 event = (Event2) model;
            Date startDate = event.getStartDate();
            Date endDate = event.getStopDate();

            // check if time matches
            boolean notEnded = (endDate != null && endDate.getTime() - startOffsetMs > calTimeMs);
            // Happening now means start - endOffsetMs <= now < stop - startOffsetMs. Example: an
            // event from 10:00 to 11:00 with endOffsetMs 15 min and startOffsetMs 0 matches from
            // 9:45 until just before 11:00. A missing start or stop date never matches.
            boolean alreadyStarted = (startDate != null && startDate.getTime() - endOffsetMs <= calTimeMs);

            // the item is happening now
            if (notEnded && alreadyStarted) {
                exclude = true;
            }
        }


        return !exclude;
    }

    /**
     * Set the serials
     */
    public void setAllowedSerials(List<String> allowedSerials) {
        // null turns serial filtering off; an empty list excludes every item.
        this.allowedSerials = allowedSerials;
    }

    /**
     * Check if serial is in list
     */
    private boolean isSerialExcluded(AttendeeItem item) {
        // check if item is included in the valid items, if
        // that list is set
        if (allowedSerials != null) {
            if (!this.allowedSerials.contains(item.getId())) {
                // skip
                return true;
            }
        }

        return false;
    }

    /**
     * Return true if said item is restricted from view due to access restriction
     */
    private boolean isAccessRestricted(AttendeeItem item) {
        // check dates
        DataObject model = contentResolver.invoke(item);

        // Only events with both access_restriction and access_effect set are sent to the
        // validator; everything else stays visible.
        if (model instanceof Event2) {
            Event2 event2 = (Event2) model;
            String accessRestriction = event2.getText("access_restriction");
            String accessEffect = event2.getText("access_effect");
            // return
            if (AppUtil.isNotEmpty(accessRestriction) && AppUtil.isNotEmpty(accessEffect)) {
                // create the payload object
                Payload payload = new Payload(event2.getSerial(), accessRestriction, accessEffect);
                AvailabilityFlag availabilityFlag = accessChecker.validate(payload);
                // Any flag other than enabled hides the item.
                return availabilityFlag != AvailabilityFlag.enabled;
            } else {
                // it's not restricted
                return false;
            }
        } else {
            // if it's not an event - then it's not restricted!
            return false;
        }
    }

    /**
     * Filter given list of recommendations
     *
     * @return filtered
     */
    public List<AttendeeItem> filterItems(List<AttendeeItem> items) {
        // quick
        List<AttendeeItem> filtered = new ArrayList<>();

        // check
        long ms = calendar.getTimeInMillis();

        // do the filtering
        for (AttendeeItem itm : items) {
            // This collects the current items. ms is read once, so every item is judged against
            // the same instant.
            if (!isNotHappeningNow(itm, ms)) {
                filtered.add(itm);
            }
        }

        // any items happening now
        anyVisible = filtered.size() > 0;

        // if after filtering the items are empty
        if (filtered.size() == 0 || !showOnNow) {
            // simply use the old list
            filtered = items;
        }


        // anyVisible reflects the current items even when showOnNow is off. The non-empty fallback
        // only guards the time step; the serial and access steps may still return an empty list.
        // When neither of them runs, the result is the very list object passed in.
        if (allowedSerials != null) {
            // filter on serials
            List<AttendeeItem> res = new ArrayList<>();
            for (AttendeeItem item : filtered) {
                if (!isSerialExcluded(item)) {
                    // only add at this point
                    res.add(item);
                }
            }

            filtered = res;
        }

        // check filtering order - that's why it comes after other filters
        if (filterByAccess) {
            // Access is checked last, so the validator only sees items kept by the time and serial
            // steps.
            List<AttendeeItem> res = new ArrayList<>();
            // filter items by access
            for (AttendeeItem item : filtered) {
                if (isAccessRestricted(item)) {
                    // skip
                    continue;
                }
                res.add(item);
            }
            // new set of items
            filtered = res;
        }


        return filtered;
    }

    /**
     * Whether any of the last filtered items was happening now
     */
    public boolean getAnyVisible() {
        // Refers to the latest filterItems call; false before the first one.
        return this.anyVisible;
    }
}
