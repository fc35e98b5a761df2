/*
 * Acts as the MultiEventProvider factory, building each collaborator on request from the stored
 * context. The view, adapter, query, feed and search get this module itself instead of separate
 * pieces. Every getter and create method except getRepository returns a new object on each call.
 * getRepository creates one repository lazily and then reuses it, so all callers share its sync
 * and cache state. release() frees nothing.
 */
package com.pritelor.multievent;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pritelor.core.storage.DefaultStorage;
import com.pritelor.core.location.LocationProvider;
import com.pritelor.multievent.listing.ComparatorProvider;
import com.pritelor.multievent.listing.EventFeed;
import com.pritelor.multievent.listing.EventQuery;
import com.pritelor.multievent.listing.EventSearch;
import com.pritelor.multievent.listing.SectionProvider;
import com.pritelor.multievent.listing.SectionTransformer;
import com.pritelor.multievent.listing.SortComparatorFactory;
import com.pritelor.multievent.listing.TextSearchTransformer;
import com.pritelor.multievent.listing.UpcomingFilter;
import com.pritelor.multievent.store.EventRepository;
import com.pritelor.multievent.store.EventRepositoryImpl;
import com.pritelor.multievent.view.DefaultEventPresenter;
import com.pritelor.multievent.view.DefaultEventView;
import com.pritelor.multievent.view.EventAdapter;
import com.pritelor.multievent.view.EventPresenter;
import com.pritelor.multievent.view.EventView;
import com.pritelor.multievent.view.list.DefaultEventAdapter;
import com.pritelor.multievent.view.list.EventListFragment;
import com.pritelor.multievent.view.list.EventTracker;

import java.util.Calendar;

import org.threeten.bp.ZonedDateTime;

public class MultiEventModule implements MultiEventProvider {

    /**
     * Kept for the module's lifetime and handed to every context-dependent object built below,
     * including the repository.
     */
    @NonNull
    private Context context;

    /**
     * Null until the first getRepository call, then the single shared instance.
     */
    @Nullable
    private EventRepository repository;

    public MultiEventModule(@NonNull Context context) {
        this.context = context;
    }

    /********************************
     * Configuration
     ********************************/

    @NonNull
    @Override
    public MultiEventConfig getSettings() {
        // A new config per call is enough because it holds only the context and reads resources
        // and AppSettings inside its getters.
        return new MultiEventConfig(context);
    }

    @NonNull
    @Override
    public MegTheme getTheme() {
        return new MegTheme();
    }

    @NonNull
    @Override
    public SectionLabels createSectionLabels() {
        return new SectionLabels(context);
    }

    /********************************
     * Presentation
     ********************************/

    @NonNull
    @Override
    public EventPresenter createPresenter() {
        // Gets its own SectionLabels rather than sharing one with createSectionProvider.
        return new DefaultEventPresenter(createSectionLabels());
    }

    @NonNull
    @Override
    public androidx.fragment.app.Fragment createFragment() {
        return new EventListFragment();
    }

    @NonNull
    @Override
    public EventView createEventView() {
        // Receives this module itself, not individual collaborators.
        return new DefaultEventView(this);
    }

    /**
     * Has nothing to free: the only state is the context and the lazily made repository.
     */
    @Override
    public void release() {

    }

    /********************************
     * Display
     ********************************/

    @NonNull
    @Override
    public EventAdapter createAdapter() {
        // Like the event view, the adapter is given this module.
        return new DefaultEventAdapter(this);
    }

    @NonNull
    @Override
    public EventTracker createTracker() {
        return new EventTracker();
    }

    /********************************
     * Listing
     ********************************/

    @NonNull
    @Override
    public LocationProvider createLocationProvider() {
        // The LocationProvider is a DefaultStorage over the same context, new on each call.
        return new DefaultStorage(context);
    }

    @NonNull
    @Override
    public EventQuery createEventQuery() {
        // Written in full because the imported EventRepository is the store interface; this is the
        // listing class, built with this module.
        return new com.pritelor.multievent.listing.EventRepository(this);
    }

    @NonNull
    @Override
    public ComparatorProvider createComparatorProvider() {
        return new SortComparatorFactory();
    }

    @NonNull
    @Override
    public SectionProvider createSectionProvider() {
        // ZonedDateTime::now is passed as a method reference, so the current time is read each
        // time the transformer calls it, not fixed here.
        return new SectionTransformer(
                createSectionLabels(),
                ZonedDateTime::now
        );
    }

    @NonNull
    @Override
    public EventFeed createEventFeed() {
        // Calendar.getInstance() is called once here, so the feed receives the moment of its
        // creation in the default zone and locale.
        return new UpcomingFilter(this, Calendar.getInstance());
    }

    @NonNull
    @Override
    public EventSearch createEventsController() {
        return new TextSearchTransformer(this);
    }

    /********************************
     * Data Source
     ********************************/

    @NonNull
    @Override
    public EventRepository getRepository() {
        // Lazy creation means the repository's syncer and loader are only built when first needed.
        if (repository == null) {
            repository = new EventRepositoryImpl(context, getSettings());
        }
        return repository;
    }
}
