package com.selbero.azimov.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.pritelor.analytics.event.AnalyticsEvent;
import com.pritelor.core.product.Product;
import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.t.Nav;
import com.selbero.azimov.model.LayoutMode;
import com.selbero.azimov.model2.ResourceUtils;
import com.selbero.azimov.model2.ThemeManager;
import com.selbero.azimov.model2.logging.Logger;
import com.selbero.azimov.interfaces.NavigableScreen;

/**
 * Abstract fragment class that contains a lot of useful boiler plate
 * fragment functions 
 *
 */
abstract public class NavigationFragment extends androidx.fragment.app.Fragment 
	implements NavigableScreen {

	/**
	 * The handler
	 */
	private Handler handler = new Handler();
	
	/**
	 * Is this item paused
	 */
	protected boolean paused = false;
	protected boolean loaded = false;
	
	@Override
	public Nav getNavigation() {
		return  readNavigationArg();
	}
	
	/**
	 * The title of the fragment
	 */	
	protected String title;

	/**
	 * Optional hook for subclasses
	 */
	protected void onPrepare() {}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		super.onViewCreated(view, savedInstanceState);

		if (shouldApplyBackground()) {
			// Applied only when a subclass returns true from shouldApplyBackground().
			ResourceUtils.setBackground(getView(), ThemeManager.ThemeDrawableBuilder.of(getActivity()).withResId(R.color.default_main_bg).build());
		}
	}

	/**
	 * Should we apply the background
	 */	
	protected boolean shouldApplyBackground() { return false; }
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);
		// savedInstanceState is null on first creation, so onRestoreArgs overrides must accept
		// null.
		onRestoreArgs(savedInstanceState);

		// Should we register events?
		if (shouldRegisterEvents()) Logger.getBus().register(this);
	}

	/**
	 * Read the navigation arguments
	 * @return the navigation, or null if there is none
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

	/**
	 * Override to restore args
	 */
	protected void onRestoreArgs(Bundle savedInstanceState) {}

	/**
	 * Override if you want to register events when the activity is created,
	 * until the view is destroyed
	 * @return true if you want to register events
	 */
	public boolean shouldRegisterEvents() { return false; }

	/**
	 * Override if you want to register events when the fragment is
	 * resumed / paused
	 * @return true if you want to register events
	 */
	public boolean shouldRegisterOnResume() { return false; }

	@Override
	public void onResume() {
		super.onResume();

		// If we want to register events on resume then we do that here
		if (shouldRegisterOnResume()) Logger.getBus().register(this);
	}

	@Override
	public void onPause() {

		super.onPause();
		// Set on pause and never reset in this class.
		paused = true;

		// If we want to register events on resume then we do that here
		if (shouldRegisterOnResume()) Logger.getBus().unregister(this);
	}

	@Override
	public CharSequence getTitle() {
		
		Nav nav = readNavigationArg();
		return nav != null ? nav.getDisplayTitle() : title;
	}

	@Override
	public Context getAppContext() { return getActivity() != null ? 
			getActivity().getApplicationContext() : Controller.getInstance().getApplicationContext(); }

	@Override
	public LayoutMode getPanelMode() { return LayoutMode.INDEPENDENT; }

	@Override
	public void setPanelMode(LayoutMode layoutMode) {}

	@Override
	public void onDestroyView() {
	
		super.onDestroyView();

		// Undo the registration made when the activity was created
		if (shouldRegisterEvents()) {
			// An IllegalArgumentException from unregister is caught and logged so the rest of the
			// teardown still runs.
			try {
				Logger.getBus().unregister(this);
			} catch (IllegalArgumentException e) {
				com.selbero.azimov.util.Logger.error(this, "onDestroyView", e);
			}
		}
	}

	@Override
	public androidx.fragment.app.Fragment getHostFragment() { return null; }

	/**
	 * Post an event
	 * @param event the event to post
	 */
	public void postEvent(AnalyticsEvent event) {
		Product.getInstance().getAnalytics().track(event);
	}

	@Override
	public boolean handleBackPress() { return false;  }
}
