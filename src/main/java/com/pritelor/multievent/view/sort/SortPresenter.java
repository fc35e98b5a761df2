/*
 * Keeps the three fixed sort options, pushes them to the attached SortView, and tells weakly held
 * SortListeners which listing sort to apply. The expected order is construction, optional
 * restoreState, attachView, then attachActivity, which applies the saved or default option.
 * Picking the distance option (type 1) first asks the LocationProvider for a location on an io
 * thread. Only when the location arrives on the main thread is the selection kept, and listeners
 * then get a DistanceSortOption with coordinates. Pending location requests live in the
 * CompositeDisposable and are dropped when another sort is chosen or on onDestroy.
 */
package com.pritelor.multievent.view.sort;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;

import com.pritelor.core.location.LocationProvider;
import com.pritelor.core.presenter.BasePresenter;
import com.pritelor.multievent.MultiEventProvider;
import com.pritelor.multievent.SectionLabels;
import com.pritelor.multievent.listing.DistanceSortOption;
import com.selbero.azimov.R;
import com.selbero.azimov.util.feedback.MessageFactory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Sort presenter
 */
public class SortPresenter extends BasePresenter<SortView> {

    private final List<SortOption> sorts = new ArrayList<>();

    /**
     * Held weakly so registering does not keep a listener alive; cleared entries stay in the list
     * and are skipped when notifying.
     */
    private final List<WeakReference<SortListener>> listeners = new ArrayList<>();
    private final LocationProvider locationProvider;

    /**
     * Starts as an empty reference so get() yields null rather than failing before attachActivity.
     */
    private WeakReference<Activity> activityRef = new WeakReference<>(null);
    private Bundle savedState;
    private SortOption selectedSort;
    private io.reactivex.disposables.CompositeDisposable disposables;
    private final SectionLabels labelProvider;

    public SortPresenter(MultiEventProvider provider) {
        this.disposables = new io.reactivex.disposables.CompositeDisposable();
        this.labelProvider = provider.createSectionLabels();
        this.locationProvider = provider.createLocationProvider();

        loadSorts(labelProvider);
    }

    private void loadSorts(SectionLabels storage) {
        // Index 0 (date) is what defaultSort returns; types 0, 1 and 2 are the values selectSort
        // and mapSortType test.
        this.sorts.add( new SortOption(0, storage.getDateSortLabel()));
        this.sorts.add( new SortOption(1, storage.getDistanceSortLabel()));
        this.sorts.add( new SortOption(2, storage.getAlphabeticalSortLabel()));
    }

    public void restoreState(Bundle savedState) {
        // Only applySavedSort reads this, so it has effect only if called before attachActivity.
        this.savedState = savedState;
    }

    private SortOption defaultSort() {
        return sorts.get(0);
    }

    @Override
    public void attachView(SortView view) {
        super.attachView(view);

        //attach view to presenter
        view.setSorts(this.sorts);
        view.setPresenter(this);


    }

    public void attachActivity(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
        applySavedSort();
    }

    private void applySavedSort() {
        // The sort shown and sent comes from the Bundle or from index 0, but selectedSort is not
        // assigned here.
        SortOption sort = null;
        if( savedState != null ) {
            sort = savedState.getParcelable(STATE_CURRENT_SORT);
        }

        if( sort == null ) {
            sort = defaultSort();
        }

        SortView view = this.getView();
        if( view != null ) {
            view.setSelected(sort);
        }

        sortBy(sort);
    }


    public void onDestroy() {
        this.activityRef.clear();
        this.disposables.clear();
    }

    public void saveState(Bundle outState) {
        // With no sort picked yet this stores null; getParcelable then yields null and
        // applySavedSort falls back to the default.
        outState.putParcelable(STATE_CURRENT_SORT, this.selectedSort);
    }

    public void addListener(SortListener listener) {
        this.listeners.add( new WeakReference<SortListener>(listener));
    }

    void selectSort(final SortOption sort) {
        // A null option or a repeat of the current selection does nothing.
        if( sort != null && !sort.equals(this.selectedSort)) {
            if( sort.getType() == 1 ) {
                requestLocationSort(sort);
            } else {

                // Cancels any pending location request so its late result cannot replace this
                // choice.
                disposables.clear();
                this.selectedSort = sort;
                sortBy(this.selectedSort);
            }
        }
    }

    private void requestLocationSort(final SortOption sort) {
        Activity activity = activityRef.get();
        // Without an attached activity no location is requested and the selection stays as it was.
        if( activity != null ) {

            final SortPresenter self = this;
            disposables.add(
                    locationProvider.requestLocation(activity, this.labelProvider.getLocationRationale())
                            .map(loc -> {return toLocationModel(loc);})
                            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribe((io.reactivex.functions.Consumer<com.pritelor.multievent.listing.SortOption>) model -> { self.onLocationLoaded(sort, model);},
                                    (io.reactivex.functions.Consumer<Throwable>) error -> { self.onLocationError(error);})
            );
        }
    }

    private static com.pritelor.multievent.listing.SortOption toLocationModel(Location latLng) throws Exception {
        return new DistanceSortOption(latLng.getLatitude(), latLng.getLongitude());
    }


    /**
     * The distance selection is kept only here, after a location arrives; listeners get the
     * coordinate-bearing option instead of the plain one sortBy would send.
     */
    private void onLocationLoaded(SortOption sort, com.pritelor.multievent.listing.SortOption latLng) throws Exception {
        this.selectedSort = sort;
        showSelection(selectedSort);
        notifyListeners(latLng);
    }

    private void onLocationError(Throwable error) throws Exception {
        // no sort applied yet (e.g. restored distance sort) or distance sort active: fall back to the default
        if( this.selectedSort == null || 1 == this.selectedSort.getType() ) {
            this.selectedSort = defaultSort();
            MessageFactory.createToast(activityRef.get()).setTextResId(R.string.location_unavailable).show();
        }
        // If another sort was active it is sent again unchanged and no toast is shown.
        sortBy(this.selectedSort);
    }

    private void showSelection(SortOption sort) {
        SortView view = this.getView();
        if( view != null ) {
            view.setSelected(sort);
        }
    }


    private void sortBy(SortOption sort) {
        showSelection(sort);
        // For type 1 this sends a listing SortOption without coordinates, as on a restored distance
        // sort.
        notifyListeners(new com.pritelor.multievent.listing.SortOption( mapSortType(sort.getType()) ));
    }

    private void notifyListeners(com.pritelor.multievent.listing.SortOption sort) {
        for( WeakReference<SortListener> ref : listeners ) {
            SortListener l = ref.get();
            if( l != null ) {
                l.onSorted(sort);
            }
        }
    }

    private int mapSortType(int type) {
        // Types 1 and 2 pass through; any other value, 0 included, maps to 0.
        switch( type ) {
            case 1:
                return 1;
            case 2:
                return 2;
            default:
                return 0;
        }
    }


    //-----------------------------------------------------------------------------

    private static final String STATE_CURRENT_SORT = "current_sort";

    public interface SortListener {
        void onSorted(com.pritelor.multievent.listing.SortOption option);
    }
}
