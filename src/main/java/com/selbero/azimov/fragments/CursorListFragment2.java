package com.selbero.azimov.fragments;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.pritelor.analytics.event.AnalyticsEvent;
import com.pritelor.core.product.Product;
import com.selbero.azimov.Controller;
import com.selbero.azimov.t.Nav;
import com.selbero.azimov.model.LayoutMode;
import com.selbero.azimov.model2.logging.Logger;
import com.selbero.azimov.interfaces.NavigableScreen;
import com.selbero.azimov.util.ViewUtils;

/**
 * Fragment that displays a list and loads a cursor
 */
abstract public class CursorListFragment2 
		extends androidx.fragment.app.ListFragment 
		implements androidx.loader.app.LoaderManager.LoaderCallbacks<Cursor>, NavigableScreen {

	/**
	 * Is this item paused
	 */
	protected boolean paused = false;

	/**
	 * Override to register with {@link Logger} while the fragment is resumed
	 */
	protected boolean shouldTrackScreen() { return false; }

	@Override
	public Nav getNavigation() {
		// No caching: each call builds a new Nav from the arguments.
		return readNavigationArg();
	}

	@Override
	public void onResume() {

		super.onResume();
		paused = false;
		// Tracking is paired: register here on onResume() and unregister on onPause(). shouldTrackScreen() must
		// return the same value at both calls.
		if (shouldTrackScreen()) { Logger.register(this); }
	}

	@Override
	public void onPause() {

		super.onPause();
		// Set here and reset to false in onResume().
		paused = true;
		if (shouldTrackScreen()) { Logger.unregister(this); }
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		// The order matters. The list is styled first, then subclasses restore state, and only
		// then is the loader started, so restored values can shape the loader. savedInstanceState
		// is null on a first creation.
		super.onActivityCreated(savedInstanceState);

		// Style the listview
		applyLayout();

		// Custom restore
		onRestoreState(savedInstanceState);

		// Initialise the loader
		initLoader();
	}

	/**
	 * Post an event
	 * @param event the event to post
	 */
	public void postEvent(AnalyticsEvent event) {
		Product.getInstance().getAnalytics().track(event);
	}

	/**
	 * Read the navigation arguments
	 */
	public Nav readNavigationArg() {

		Bundle bundle = getArguments();
		if (bundle != null) {
			Uri uri = (Uri) bundle.getParcelable("navigation");
			if (uri != null) {
				return new Nav(uri);
			}
		}

		return null;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		super.onViewCreated(view, savedInstanceState);
		onViewReady();
	}

	/**
	 * Apply a layout to the view
	 */
	protected void applyLayout() { ViewUtils.styleListView(getActivity(), getListView(), true); }

	@Override
	public CharSequence getTitle() {
		Nav nav = readNavigationArg();
		// Gives an empty title rather than null when there is no navigation.
		return nav == null ? "" : nav.getDisplayTitle();
	}

	/**
	 * Falls back to the Controller instance's application context when there is no activity.
	 */
	@Override
	public Context getAppContext() { return
			getActivity() != null ?
					getActivity().getApplicationContext() : Controller.getInstance().getApplicationContext(); }

	@Override
	public LayoutMode getPanelMode() { return LayoutMode.INDEPENDENT; }

	@Override
	public void setPanelMode(LayoutMode layoutMode) {}

	@Override
	public void onDestroyView() {
		// The adapter is cleared before super.onDestroyView(), so it is already detached during the superclass
		// teardown.
		setListAdapter(null);
		super.onDestroyView();		
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public androidx.fragment.app.Fragment getHostFragment() { return null; }

	@Override
	public boolean handleBackPress() { return false; }

	/**
	 * Called when the view is ready
	 */
	protected void onViewReady() {}

	/**
	 * Handle the restore
	 * @param savedState the saved state
	 */
	public void onRestoreState(Bundle savedState) {}

	/**
	 * Initialise the loader
	 */
	protected abstract void initLoader();
}
