package com.selbero.azimov.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.pritelor.analytics.ScreenViewEvent;
import com.pritelor.analytics.event.AnalyticsEvent;
import com.pritelor.analytics.event.AnalyticsEvent2;
import com.pritelor.core.product.Product;
import com.selbero.azimov.Controller;
import com.selbero.azimov.model.LayoutMode;
import com.selbero.azimov.t.Nav;
import com.selbero.azimov.schedule.ProgressIndicator;
import com.selbero.azimov.interfaces.NavigableScreen;
import com.selbero.azimov.util.Logger;

/**
 * Base fragment with navigation arguments, analytics and event bus support
 */
public class BaseNavigationFragment extends androidx.fragment.app.DialogFragment implements NavigableScreen {

    /**
     * The ProgressIndicator token to complete
     */
    private int progressToken;

    /**
     * If we should track this fragment
     */
    protected boolean trackingEnabled = false;

    /**
     * The analytics source name
     */
    protected String sourceName;

    /**
     * If we're on pause mode
     */
    protected boolean paused = false;

    @Override
    public Nav getNavigation() {
        return readNavigationArg();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // code that executes before both init modules
        beforeInit();

        // Order matters: beforeInit, initData and initViews run before the screen event, so
        // subclasses must set sourceName and trackingEnabled there for the view to be logged.
        initData(savedInstanceState);
        initViews(savedInstanceState);

        // log screen views
        if (!TextUtils.isEmpty(sourceName) && trackingEnabled) {
            Product.getInstance().getAnalytics().track(new ScreenViewEvent(sourceName));
        }

        // register for events
        if (usesEventBus()) {
            // Registered for the whole lifetime; the matching unregister is in onDestroyView().
            com.selbero.azimov.model2.logging.Logger.register(this);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;

        // Registration while visible, undone in onPause(); enabling both bus modes would register the
        // same instance twice.
        if (usesBusWhileVisible()) {
            com.selbero.azimov.model2.logging.Logger.register(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;

        if (usesBusWhileVisible()) {
            com.selbero.azimov.model2.logging.Logger.unregister(this);
        }
    }

    /**
     * Track the user click
     *
     * @param label the click label
     * @param value the value
     */
    protected void trackEvent(final String label, final String value) {
        // No event is sent until sourceName is set.
        if (!TextUtils.isEmpty(sourceName)) {
            postEvent(new AnalyticsEvent2(sourceName, label, value));
        }
    }

    /**
     * Track a product event
     *
     * @param event the event to post
     */
    protected void postEvent(final AnalyticsEvent event) {
        Product.getInstance().getAnalytics().track(event);
    }

    /**
     * Whether our fragment is shown as a dialog
     */
    public boolean isShownAsDialog() {
        return !(getDialog() == null);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog;
        // An AlertDialog is built only when the arguments carry both "title" and "message";
        // otherwise the default dialog is used.
        if (getArguments() != null && getArguments().containsKey("title") && getArguments().containsKey("message")) {

            String title = getArguments().getString("title");
            String message = getArguments().getString("message");

            dialog = new AlertDialog.Builder(getActivity())
                    .setTitle(title)
                    .setMessage(message)
                    .create();

        } else {
            dialog = super.onCreateDialog(savedInstanceState);
        }

        return dialog;
    }

    /**
     * Show the progress indicator
     */
    public void showProgressIndicator() {
        // Holds a ProgressIndicator token that hideProgressIndicator completes, so the two calls
        // should come in pairs.
        progressToken = ProgressIndicator.nextToken();
    }

    /**
     * Hide the progress indicator
     */
    public void hideProgressIndicator() {
        ProgressIndicator.completeToken(progressToken);
    }

    public boolean usesEventBus() {
        return false;
    }

    public boolean usesBusWhileVisible() {
        return false;
    }

    /**
     * Method executed before total init is done
     */
    protected void beforeInit() {
    }

    /**
     * Init data
     *
     * @param savedInstanceState the saved state
     */
    public void initData(Bundle savedInstanceState) {

    }

    /**
     * Init views
     *
     * @param savedInstanceState the saved state
     */
    protected void initViews(Bundle savedInstanceState) {

    }

    /**
     * Reads out the navigation argument
     */
    protected Nav readNavigationArg() {
        Bundle args = getArguments();
        if (args != null) {
            // Without a "navigation" Uri argument there is no Nav, and null is returned.
            Uri uri = args.getParcelable("navigation");
            if (uri != null) {
                return new Nav(uri);
            }

        }

        return null;
    }

    @Override
    public CharSequence getTitle() {
        Nav nav = readNavigationArg();
        return nav != null ? nav.getDisplayTitle() : null;
    }

    @Override
    public Context getAppContext() {
        // Falls back to the Controller's application context when getActivity() returns null.
        if (getActivity() != null) {
            return getActivity().getApplicationContext();
        }
        return Controller.getInstance().getApplicationContext();
    }

    @Override
    public LayoutMode getPanelMode() {
        return LayoutMode.INDEPENDENT;
    }

    /**
     * Invalidate the host activity's options menu
     */
    public void invalidateHostMenu() {
        if (getActivity() != null) {
            getActivity().supportInvalidateOptionsMenu();
        }
    }

    @Override
    public void setPanelMode(LayoutMode type) {

    }

    @Override
    public boolean handleBackPress() {
        return false;
    }

    @Override
    public androidx.fragment.app.Fragment getHostFragment() {
        return null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (usesEventBus()) {
            try {
                // The IllegalArgumentException is logged so teardown continues.
                com.selbero.azimov.model2.logging.Logger.unregister(this);
            } catch (IllegalArgumentException e) {
                Logger.error(this, "onDestroyView", e);
            }
        }
    }
}
