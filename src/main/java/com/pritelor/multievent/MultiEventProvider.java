/*
 * Declares the factory contract that the multi-event screens rely on. It supplies settings and
 * theme, presentation and display pieces, listing logic, and the backing event repository, each as
 * a non-null result. Whether a call gives a new or shared object is left to the implementation.
 * MultiEventModule shares only the repository.
 */
package com.pritelor.multievent;

import androidx.annotation.NonNull;

import com.pritelor.core.AppInfoSource;
import com.pritelor.core.location.LocationProvider;
import com.pritelor.multievent.listing.ComparatorProvider;
import com.pritelor.multievent.listing.EventFeed;
import com.pritelor.multievent.listing.EventQuery;
import com.pritelor.multievent.listing.EventSearch;
import com.pritelor.multievent.listing.SectionProvider;
import com.pritelor.multievent.store.EventRepository;
import com.pritelor.multievent.view.EventAdapter;
import com.pritelor.multievent.view.EventPresenter;
import com.pritelor.multievent.view.EventView;
import com.pritelor.multievent.view.list.EventTracker;

/**
 * Extends AppInfoSource, so every implementation must also supply whatever that interface
 * declares.
 */
public interface MultiEventProvider extends AppInfoSource {

    /**
     * Get the core MultiEvent settings.
     * @return config.
     */
    @NonNull
    MultiEventConfig getSettings();

    /**
     * Gets the MEG theme.
     * @return the theme.
     */
    @NonNull
    MegTheme getTheme();

    /**
     * Creates the section labels.
     * @return section labels
     */
    @NonNull
    SectionLabels createSectionLabels();

    /********************************
     * Presentation
     ********************************/

    @NonNull
    EventPresenter createPresenter();

    @NonNull
    androidx.fragment.app.Fragment createFragment();

    @NonNull
    EventView createEventView();

    /********************************
     * Display
     ********************************/

    @NonNull
    EventAdapter createAdapter();

    @NonNull
    EventTracker createTracker();

    /********************************
     * Listing
     ********************************/

    @NonNull
    LocationProvider createLocationProvider();

    /**
     * createEventQuery, createEventFeed and createEventsController all return listing objects;
     * MultiEventModule builds each of them with a reference to itself.
     */
    @NonNull
    EventQuery createEventQuery();

    @NonNull
    ComparatorProvider createComparatorProvider();

    @NonNull
    SectionProvider createSectionProvider();

    @NonNull
    EventFeed createEventFeed();

    /**
     * Returns an EventSearch even though the method name says controller; callers must use the
     * name as declared.
     */
    @NonNull
    EventSearch createEventsController();

    /********************************
     * Data Source
     ********************************/

    @NonNull
    EventRepository getRepository();
}
