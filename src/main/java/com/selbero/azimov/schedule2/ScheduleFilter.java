/*
 * Holds the schedule filter settings and mirrors each one in preferences. The constructor loads
 * them through the preference helper classes, and each setter updates its field and writes its
 * preference, so the object and the saved state stay in step. reset drives the same setters with
 * default values, and isDefault checks the fields against those defaults. buildQuery turns the
 * current fields into an EventQueryBuilder with a UTC time window, category ids, price and top
 * filter, plus the FriendStore favorite serials when the switch is on.
 */
package com.selbero.azimov.schedule2;

import android.content.Context;
import android.text.TextUtils;

import com.pritelor.config.AppSettings;
import com.pritelor.core.product.Product;
import com.selbero.azimov.Controller;
import com.selbero.azimov.v.store.FriendStore;
import com.selbero.azimov.model2.EventCategory;
import com.selbero.azimov.model2.EventQueryBuilder;
import com.selbero.azimov.model2.Preferences;
import com.selbero.azimov.model2.PriceFilter;
import com.selbero.azimov.model2.ProximityFilter;
import com.selbero.azimov.model2.TimeFilterPrefs;
import com.selbero.azimov.model2.TopFilter;
import com.selbero.azimov.util.Logger;

import java.io.Serializable;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;

/**
 * Filter settings for the schedule, persisted to preferences.
 */
public class ScheduleFilter implements Serializable, Cloneable {

    /**
     * True only when the tracker is enabled and the saved switch was on at load time; setFilterOn
     * stores any new value either way.
     */
    private boolean filterOn;
    
	/**
	 * Serial of the selected top filter; -1 is the default that reset writes and isDefault checks.
	 */
	public long venueId;
	/**
	 * Holds the proximity value, passed to the query as the radius; -1 is the default.
	 */
	public int startHour;
	/**
	 * Hour offsets added to the query's start instant in buildQuery; an end offset above 23
	 * reaches into the next day.
	 */
	public int startOffset;
	public int endOffset;

	private Set<Long> sessionIds = new HashSet<Long>();
    /**
     * Never saved to preferences; addUnsyncedId fills it and buildQuery appends it to the category
     * ids.
     */
    private Set<Long> unsyncedIds = new HashSet<Long>();
    /**
     * Holds the price filter, with -1 as the default.
     */
    private int sortMode = -1;

	/**
	 * Category parent reference from setCategoryParentRef; -1 means unset, and buildQuery passes
	 * it on only when it is above -1.
	 */
	private long fromTime = -1;
	
    @Override
    public Object clone() throws CloneNotSupportedException {
        return this.copy();
    }
    
    /**
     * Creates a new schedule filter from the saved preferences
     */
    public ScheduleFilter() {
    	// init all values
        loadPrefs();
    }
    
    /**
     * Copies the schedule filter
     */
    public ScheduleFilter copy() {
        
        ScheduleFilter copy = null;
        
        try {
            copy =  (ScheduleFilter)super.clone();
            // super.clone copies field references, so the category set is replaced, keeping adds
            // and removes on the copy from changing this filter's selection.
            copy.sessionIds = new HashSet<Long>(sessionIds);
            return copy;
            
        } catch (CloneNotSupportedException e) {
          // never happens
          return null;
        }
    }
    
    /**
     * Loads the values from the current preferences
     */
    protected void loadPrefs() {
        Context context = Controller.getAppContext();

        venueId = TopFilter.getSavedSerial(context);
        startHour = ProximityFilter.getSelectedProximity(context);
        startOffset = TimeFilterPrefs.getStartTime(context);
        // Rebuilt from the default end hour at each load, the same way reset does.
        endOffset = computeEndOffset();
        sessionIds = EventCategory.loadSelected(context);
        sortMode = PriceFilter.getSelectedPrice(context);

        Product product = Product.getInstance();

        this.filterOn = product.createTracker().isEnabled()
                        && Preferences.getInstance().getBoolean(
                                    "pref_schedule_filter_on",
                                    false);
    }
    
    /**
     * Resets the filter to default values
     */
    public void reset() {

        Context context = Controller.getAppContext();

        // Each setter here also writes its preference, so a reset persists the defaults.
        // clearCategoryIds clears the selection cache instead of saving an empty set.
        setTopFilterId(-1, true);
        setProximity(-1);

        setStartOffset(TimeFilterPrefs.getDefaultStartTime(context));
        setEndOffset(computeEndOffset());
        setPrice(-1);
        clearCategoryIds();

        // reset the filter
        setFilterOn(false);
    }

    /**
     * Returns the top filter serial
     */
    public long getTopFilterId() {
        return venueId;
    }
    
    public void setTopFilterId(long serial, boolean save) {
        venueId = serial;
        if (save) {
        	TopFilter.setSavedSerial(Controller.getAppContext(), venueId);
        }
    }

    public int getProximity() {
        return startHour;
    }
    
    public void setProximity(int value) {
        startHour = value;
        ProximityFilter.setSelectedProximity(Controller.getAppContext(), value);
    }
    
    /**
     * Returns if the filter is the default values
     */
    public boolean isDefault() {

        Context context = Controller.getAppContext();

        // Each field must match what reset writes, with start and end compared against values
        // recomputed from the current defaults at call time.
        return venueId == -1
                    && startHour == -1
                    && startOffset == TimeFilterPrefs.getDefaultStartTime(context)
                    && endOffset == computeEndOffset()
                    && sessionIds.isEmpty()
                    && sortMode == -1
                    && filterOn == false;
    }
    
    /**
     * Computes the end offset
     */
    private int computeEndOffset() {

        int hour = TimeFilterPrefs.getDefaultEndTime(Controller.getAppContext());

        // A default end of 23 is kept; any other hour gets 24 added, so an end of 2 becomes 26,
        // which buildQuery places at 02:59 the next day.
        if (hour != 23) {
            // add 24 to make sure it wraps around
            hour += 24;
        }

        return hour;
    }

    /**
     * Returns the selected category IDs
     */
    public Set<Long> getCategoryIds() {
        return sessionIds;
    }
    
    public void addCategoryId(long id) {
        sessionIds.add(id);
        // Every change to the selection saves the whole set through saveCategoryIds.
        saveCategoryIds();
    }

    public void addUnsyncedId(long id) {
        // Ids are kept only outside debug mode; in debug mode the call does nothing.
        if (!Product
                .getInstance()
                .isDebugMode()) {

            unsyncedIds.add(id);
        }

    }

    public void setCategoryParentRef(long categoryRef) {
        // Stored in the field named fromTime, which buildQuery's parameter of the same name hides,
        // so buildQuery reads it as this.fromTime.
        this.fromTime = categoryRef;
    }
    
    public void removeCategoryIds(Set<Long> ids) {
        sessionIds.removeAll(ids);
        saveCategoryIds();
    }
    
    public void addCategoryIds(Set<Long> ids) {
        sessionIds.addAll(ids);
        saveCategoryIds();
    }
    
    public boolean containsAllCategoryIds(Set<Long> ids) {
        return sessionIds.containsAll(ids);
    }
    
    public void removeCategoryId(long id) {
        sessionIds.remove(id);
        saveCategoryIds();
    }
    
    /**
     * Saves the selected categories to preferences
     */
    protected void saveCategoryIds() {
        EventCategory.saveSelected(Controller.getAppContext(), sessionIds);
    }
    
    /**
     * Clears the selected category IDs
     */
    public void clearCategoryIds() {
        sessionIds.clear();
        EventCategory.clearSelectionCache(Controller.getAppContext());
    }
    
    public void setStartOffset(int start) {
    	startOffset = start;
    	TimeFilterPrefs.setStartTime(Controller.getAppContext(), start);
    }
    
    public int getStartOffsetValue() {
    	return startOffset;
    }
    
    public void setEndOffset(int end) {
    	endOffset = end;
    	TimeFilterPrefs.setEndTime(Controller.getAppContext(), end);
    }
    
    public int getEndOffset() {
    	return endOffset;
    }
    
    public void setPrice(int price) {
    	sortMode = price;
    	PriceFilter.setSelectedPrice(Controller.getAppContext(), sortMode);
    }

    public int getPrice() {
        return sortMode;
    }

    public void toggleFilter() {
        setFilterOn(!filterOn);
    }

    public void setFilterOn(boolean filter) {

        filterOn = filter;

        Preferences.getInstance().putBoolean(
                "pref_schedule_filter_on",
                filterOn);
    }
    
    public boolean isFilterOn() {
        return filterOn;
    }

    /**
     * Builds a new EventQueryBuilder with the filter settings
     */
	public EventQueryBuilder buildQuery(long fromTime) {

        // The passed time is taken as a UTC instant, and both ends of the window are built from it
        // by adding hours.
        Calendar startTime = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        startTime.setTimeInMillis(fromTime);

        // create copies for different start / end dates
        Calendar endTime = (Calendar) startTime.clone();
        
        // Only an end offset below the start needs the extra day: start 20 and end 3 give 20:00 to
        // 03:59 the next day.
        if (endOffset < startOffset) {
            // add a day if the event wraps around
            endTime.add(Calendar.DATE, 1);
        }
        
        // add hours/minutes to the day
        startTime.add(Calendar.HOUR, startOffset);
        endTime.add(Calendar.HOUR, endOffset);
        // The 59 minutes make the end hour inclusive, so an end offset of 23 ends at 23:59.
        endTime.add(Calendar.MINUTE, 59);

        String order = "event.time_start, event.name";

        String configuredOrder =  AppSettings.getScheduleSortOrder(order);

        Logger.debug("TIMES FILTER", "START " + startTime.getTime() + " END " + endTime.getTime());

        // A configured order of "0" keeps the default of start time, then name.
        if (!configuredOrder.equals("0")) {
            order = configuredOrder;
        }

        String categoryString = TextUtils.join(",", sessionIds);
        String unsynced = TextUtils.join(",", unsyncedIds);

        // The comma goes in only when both parts are non-empty: categories {4, 9} with unsynced
        // {12} give "4,9,12" in set order, and no categories give "12".
        if (categoryString.length() > 0 && unsynced.length() > 0) {
            categoryString += ",";
        }

        categoryString += unsynced;

        // create query builder
		EventQueryBuilder qb = new EventQueryBuilder()
                .setTopFilterRef(getTopFilterId())
                .setRadius((double) getProximity())
                .setCategoryIds(categoryString)
                .setPriceFilter(getPrice())
                .setEventIds(this.getFilterIds())
                .setShowWhatsOn(true)
                .setOrderBy(order);

        if (this.fromTime > -1) {
            qb.setCategoryParentRef(this.fromTime);
        }

        // A fromTime of 0 or less leaves the query without a date window, though the calendars
        // above are still computed.
        if (fromTime > 0) {
            // add the time window
            qb.setStartDate(startTime.getTime());
            qb.setEndDate(endTime.getTime());
        }

		return qb;
	}

    /**
     * Returns the IDs to filter the schedule by.
     */
    private Long [] getFilterIds() {

        Long [] ids = null;

        // Returns null while the filter is off; when it is on, returns every favorite serial from
        // FriendStore.
        if (filterOn) {
            // load the ids
            ids = FriendStore.getInstance().getAllFavoriteSerials();
        }

        return ids;
    }
    
}
