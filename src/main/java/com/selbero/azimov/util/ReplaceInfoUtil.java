package com.selbero.azimov.util;

import android.content.Context;
import android.text.TextUtils;

import com.pritelor.core.navigation.AnalyticsNavigator;
import com.pritelor.core.product.Product;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.fragments.AboutFragment;
import com.selbero.azimov.model2.DataObject;
import com.selbero.azimov.model2.logging.Logger;
import com.selbero.azimov.t.FavoriteHandler;
import com.selbero.azimov.t.Nav;
import com.selbero.azimov.navigation.requests.NavigationRequest;
import com.selbero.azimov.navigation.requests.ShowAction;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.SessionLiveApi;
import com.selbero.azimov.services.TagManager;

/**
 * Utility to handle the special cases when posting navigation events
 *
 */
public class ReplaceInfoUtil {

    /**
     * Reload the data object
     *
     * @param obj the data object
     */
    public static void reloadData(DataObject obj) {
        obj.reload();
    }

    /**
     * Post a navigation event
     *
     * @param navigation the navigation event
     */
    public static void post(Nav navigation) {
        // A single-argument post always dispatches with standardIntent set to false.
        ReplaceInfoUtil.dispatch(navigation, false);
    }

    /**
     * Shows the navigation in place of the screen whose activity the caller has just finished: the
     * finishing activity hands it on to an activity of its own, which stands where it stood.
     *
     * @param navigation the navigation event
     */
    public static void replaceWith(Nav navigation) {
        post(navigation);
    }

    /**
     * Post a navigation event
     *
     * @param nav            the navigation event
     * @param standardIntent Is this a standard intent
     */
    public void post(Nav nav, boolean standardIntent) {
        // This instance method only delegates to the static dispatch; it holds no state of its
        // own.
        ReplaceInfoUtil.dispatch(nav, standardIntent);
    }

    /**
     * Dispatch the navigation
     *
     * @param nav The navigation event
     * @param standardIntent Is this a standard intent
     */
    public static void dispatch(Nav nav, boolean standardIntent) {

        // Log the nav event
        com.selbero.azimov.util.Logger.info((Object) "ReplaceInfoUtil", "Posting " + nav.toString());

        // Add the tags of the nav event
        String tag = nav.getUaTags();
        // Tags are added before the filter below, so navs that are never posted still record their
        // tags. Each comma-separated piece is passed on as it is.
        if (!TextUtils.isEmpty(tag)) {
            TagManager tagManager = Product.getInstance().getComponent(TagManager.class);
            for (String splitTag : tag.split(",")) {
                tagManager.addTag(splitTag);
            }
        }

        // Urban Airship tag events and alerts without a message are not posted
        if ("/tag_urban_airship".equals(nav.getPath())
                || (nav.getAlertNav() != null && "/tag_urban_airship".equals(nav.getAlertNav().getPath()))
                || ("/alert".equals(nav.getPath()) && TextUtils.isEmpty(nav.getAlertMessage()))) {
            // These navs stop here, and nothing is posted for them.
            return;
        }

        // Branches are tried in order and the first match wins. Because of this, a nav with an
        // alert message is shown as an alert even when it also requires login.
        if ("/radar_join".equals(nav.getPath())) {
            // Post a join
            DataObject resourceItem = nav.getResourceItem();
            if (resourceItem != null) {
                SessionLiveApi.getInstance().joinRadar(resourceItem);
            }
        } else if ("/email".equals(nav.getPath())) {
            // IF the intent posted is an e-mail, send the e-mail
            Context context = Controller.getContext();
            // The recipient is wrapped in a one-element array, whatever its value.
            AppUtil.sendEmail(context, new String[]{nav.getEmailRecipient()}, nav.getEmailSubject(), nav.getEmailBody(),
                    null, context.getString(R.string.email));
        } else if ("/feedback_eventbase".equals(nav.getPath())) {
            // Send feedback
            AboutFragment.sendFeedbackEmail(Controller.getContext());
        } else if ("/favorite".equals(nav.getPath())) {
            // Favorite a resource
            FavoriteHandler handler = new FavoriteHandler();
            handler.handle(nav);
        } else if (!TextUtils.isEmpty(nav.getAlertMessage())) {
            ShowAction showAction = new ShowAction(nav);
            // In the foreground the alert is posted as an event. Otherwise the nav is handed to
            // the analytics navigator.
            if (Controller.getCurrentActivity() != null) {
                Logger.post(showAction);
            } else {
                new AnalyticsNavigator(Product.getInstance().getAnalytics()).navigate(nav);
            }
        } else if (nav.isForceLogin() && !AttendeeApi.getInstance().isLoggedIn()) {
            // If login is required, create a special nav event
            Nav loginNav = new Nav("/login");
            // The original nav is attached to the login nav as its redirect URI.
            loginNav.setRedirect(nav.toJavaUri());
            Logger.post(new NavigationRequest(loginNav));
        } else if ("/tabs".equals(nav.getPath())) {
            NavigationRequest navigationRequest = new NavigationRequest(nav);
            // Tab navigation is never animated. Pending is applied only for standard intents, the
            // same rule postDefault follows.
            navigationRequest.setAnimated(false);
            if (standardIntent) {
                navigationRequest.markPending();
            }
            Logger.post(navigationRequest);
        } else if ("/video".equals(nav.getPath()) && !TextUtils.isEmpty(nav.getTargetUrl())) {

            // Videos in the raw folder are posted as they are, anything else is opened as a web link

            // Get the URL
            String url = nav.getTargetUrl();

            // Is the URL a raw resource?
            if (Controller.getContext().getResources().getIdentifier(url, "raw",
                    Controller.getContext().getPackageName()) != 0) {
                // The URL is a file, post it as normal
                postDefault(nav, standardIntent);
            } else {
                // The URL points somewhere else, treat this an internal web link
                nav = new Nav("/web");
                // From here nav is a new /web nav that carries only the target URL; no other field
                // of the original nav is copied.
                nav.setTargetUrl(url);
                postDefault(nav, standardIntent);
            }

        } else {
            // Every path not matched above, including a /video without a target URL, goes through
            // the default handling.
            postDefault(nav, standardIntent);
        }
    }

    /**
     * Post the default
     *
     * @param nav            The nav path
     * @param standardIntent Is this a standard navigation
     */
    private static void postDefault(Nav nav, boolean standardIntent) {

        // Check for the default action
        if (nav.hasClassName()) {

            // Create the nav request
            NavigationRequest navigationRequest = new NavigationRequest(nav);

            // Mark as pending
            if (standardIntent) {
                // Reached only when the nav has a class name. A nav without one is dropped and
                // nothing is posted for it.
                navigationRequest.markPending();
            }

            // If this is an interstitial, mark it
            if ("/interstitial_image".equals(nav.getPath())
                    || "/interstitial_video".equals(nav.getPath())) {
                // Only these two paths are marked as interstitial.
                navigationRequest.markInterstitial();
            }

            // Post the request
            Logger.post(navigationRequest);
        }

    }

}
