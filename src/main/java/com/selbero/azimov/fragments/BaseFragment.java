package com.selbero.azimov.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.pritelor.analytics.event.AnalyticsEvent;
import com.pritelor.core.product.Product;
import com.selbero.azimov.Controller;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.t.Nav;
import com.selbero.azimov.model.LayoutMode;
import com.selbero.azimov.model2.logging.Logger;
import com.selbero.azimov.interfaces.LifecycleListener;
import com.selbero.azimov.interfaces.NavigableScreen;
import com.selbero.azimov.util.ThemeApplier;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base fragment class
 */
abstract public class BaseFragment extends androidx.fragment.app.Fragment 
    implements NavigableScreen {

	/**
	 * The listeners
	 */
	private List<WeakReference<LifecycleListener>> listeners = new CopyOnWriteArrayList<WeakReference<LifecycleListener>>();
	/**
	 * Stays false until enableTracking() is called; only then do onStop() and onStart() report this fragment
	 * to Logger.
	 */
	private boolean trackingEnabled;

	// Navigation
	private Nav navigation = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    
        // Enable the options menu
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // getNavigation() is null when the arguments hold no "navigation" Uri, and that null is
        // passed to the data loader as is.
        Product.getInstance().createDataLoader().populateMenu(getNavigation(), menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The data loader gets the item first; super.onOptionsItemSelected(item) runs only when the loader returns
        // false.
        return Product.getInstance().createDataLoader().handleMenuItem(getNavigation(), item) || super.onOptionsItemSelected(item);
    }
    
	/**
	 * Enable tracking
	 */
	protected void enableTracking() { this.trackingEnabled = true; }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Subclasses that return false from shouldRegisterScreen() are never themed here.
        if (shouldRegisterScreen()) {
	        ThemeApplier.applyTheme(this);
        }
    }

    @Override
    public boolean handleBackPress() {

        // Cleared references are skipped here but not removed; only dispatchEvent prunes them.
        for(WeakReference<LifecycleListener> ref : listeners) {
			LifecycleListener helper = ref.get();
			if (helper != null && helper.onBackPressed()) {
				return true;
			}
		}
        return false;
    }

	/**
	 * Dispatch the event to all our listeners so that the registered lifecycle listeners can handle
	 * the event
	 * @param bundle the bundle to pass along to {@link com.selbero.azimov.interfaces.LifecycleListener}
	 * @param event a reference to the LifecycleEvent
	 */
	protected void dispatchEvent(Bundle bundle, LifecycleListener.LifecycleEvent event) {

		// A CopyOnWriteArrayList iterator walks a snapshot, so a listener that registers during a
		// callback does not get this event and does not disturb the loop.
		Iterator<WeakReference<LifecycleListener>> iter = listeners.iterator();

		// The snapshot iterator cannot remove entries, so cleared references are gathered here and
		// dropped in one step after the loop.
		List<WeakReference<LifecycleListener>> dead = new ArrayList<WeakReference<LifecycleListener>>();
		while(iter.hasNext()) {
			WeakReference<LifecycleListener> ref = iter.next();
			LifecycleListener helper = ref.get();

			if (helper != null) {
				switch (event) {
					case create:
						helper.onCreate(bundle);
						break;
					case destroy:
						helper.onDestroy();
						break;
					case pause:
						helper.onPause();
						break;
					case restore:
						helper.onRestoreInstanceState(bundle);
						break;
					case save:
						helper.onSaveInstanceState(bundle);
						break;
					case start:
						helper.onStart();
						break;
					case stop:
						helper.onStop();
						break;
					case resume:
						helper.onResume();
						break;
				}
			} else dead.add(ref);
		}

		// WeakReference has identity equality, so only the exact cleared entries are removed.
		listeners.removeAll(dead);
	}

    /**
	 * Register a lifecycle listener
	 * @param helper the life cycle helper
	 * @param bundle the bundle
	 */
	public void register(LifecycleListener helper, Bundle bundle) {
		// Only a weak reference is kept: the caller must hold the listener strongly or it silently
		// stops getting events. Registering the same listener twice adds two entries, and it then
		// receives every event twice.
		listeners.add(new WeakReference<LifecycleListener>(helper));
		// onCreate is delivered directly at registration, not through dispatchEvent, so each
		// registration gets exactly one create call.
		helper.onCreate(bundle);
		// A listener registered later, as a detail section is, also gets the start and resume it missed.
		if (isAdded() && getLifecycle().getCurrentState().isAtLeast(androidx.lifecycle.Lifecycle.State.STARTED)) helper.onStart();
		if (isResumed()) helper.onResume();
	}

	/**
	 * Register a lifecycle listener
	 * @param helper the life cycle helper
	 */
	public void register(LifecycleListener helper) {
		register(helper, null);
	}	
	
	/**
	 * Gets the title for the navigation
	 */	
	@Override
	public CharSequence getTitle() {
		Nav nav = getNavigation();
		return (nav != null) ? nav.getDisplayTitle() : null;
	}

	/**
	 * Gets the app context
	 */
	@Override
	public Context getAppContext() { return Controller.getContext(); }

	/**
	 * Default is to run the panel independently
	 */
	@Override
	public LayoutMode getPanelMode() { return LayoutMode.INDEPENDENT; }

	/**
	 * Sets the panel mode
	 */
	@Override
	public void setPanelMode(LayoutMode layoutMode) { /* ignore by default */ }

    /**
     * Should {@link ThemeApplier} be applied once the activity is created?
     */
    protected boolean shouldRegisterScreen() { return true; }

	@Override
	public void onStop() {

		// Stop goes to listeners before super.onStop(), and start goes after super.onStart(). Listeners
		// therefore see start after this fragment's own work and stop before it.
		if (trackingEnabled) Logger.unregister(this);
		dispatchEvent(null, LifecycleListener.LifecycleEvent.stop);
		super.onStop();
	}

	@Override
	public void onStart() {

		if (trackingEnabled) Logger.register(this);
		super.onStart();
		dispatchEvent(null, LifecycleListener.LifecycleEvent.start);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

		// Listeners write into outState before super.e sees it.
		dispatchEvent(outState, LifecycleListener.LifecycleEvent.save);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {

		dispatchEvent(savedInstanceState, LifecycleListener.LifecycleEvent.restore);
		super.onViewStateRestored(savedInstanceState);
	}

	@Override
	public void onPause() {

		dispatchEvent(null, LifecycleListener.LifecycleEvent.pause);
		super.onPause();
	}

	@Override
	public void onResume() {

		super.onResume();
		dispatchEvent(null, LifecycleListener.LifecycleEvent.resume);
	}

	@Override
	public void onDestroy() {

		// Destroy reaches every live listener once. The list is then emptied so no later event
		// reaches them.
		dispatchEvent(null, LifecycleListener.LifecycleEvent.destroy);
		listeners.clear();
		
		super.onDestroy();
	}

	/**
	 * Gets the navigation
	 */		
	@Override
	public Nav getNavigation() {

		// The parsed Nav is cached, so later changes to the arguments are not seen. While no Uri
		// is present it stays null and is re-read on every call.
		if (navigation == null) {

			Bundle bundle = getArguments();
			if (bundle != null) {
				Uri uri = (Uri) bundle.getParcelable("navigation");
				if (uri != null) {
					navigation = new Nav(uri);
				}
			}
		}

		return navigation;
	}

	/**
	 * Gets the parent activity
	 */
	protected DualPanelActivity getDualPanelActivity() { return (DualPanelActivity) getActivity(); }

	/**
	 * Gets the action bar
	 */
	protected androidx.appcompat.app.ActionBar getActionBarCompat() {
		androidx.fragment.app.FragmentActivity activity = getActivity();
		// Null when there is no activity. Any other activity type than androidx.appcompat.app.e
		// throws ClassCastException on the cast.
		return activity == null ? null : ((androidx.appcompat.app.AppCompatActivity) activity).getSupportActionBar();
	}

	/**
	 * Gets a reference to the parent fragment or null for a top level fragment
	 */
	@Override
	public androidx.fragment.app.Fragment getHostFragment() { return null; }
	
	/**
	 * Gets whether a fragment is running in slave mode.
	 */
	protected final boolean isSlave() {
	
		Bundle bundle = getArguments();
		if (bundle != null) {
			String side = bundle.getString("side");
			// Only the exact value "slave" counts; a missing or empty "side" means not slave.
			return !TextUtils.isEmpty(side) && side.equals("slave");
		}
		
		return false;
	}

	/**
	 * Post an event
	 * @param event the event to post
	 */
	public void postEvent(AnalyticsEvent event) {
		Product.getInstance().getAnalytics().track(event);
	}
}
