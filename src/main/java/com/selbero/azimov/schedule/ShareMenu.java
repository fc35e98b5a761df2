package com.selbero.azimov.schedule;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.widget.ShareActionProvider;
import androidx.core.view.MenuItemCompat;

import com.pritelor.analytics.event.AnalyticsEvent;
import com.pritelor.config.AppSettings;
import com.pritelor.core.product.Product;
import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.model2.DataObject;
import com.selbero.azimov.game.GameApi;
import com.selbero.azimov.game.GameEventType;
import com.selbero.azimov.interfaces.MenuHandler;
import com.selbero.azimov.interfaces.PairCallback;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.feedback.MessageFactory;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Adds a share action for one DataObject, and reports the chosen share target to the game API and
 * to analytics.
 */
public class ShareMenu implements MenuHandler {

    // the log tag
    private static final String LOG_TAG = ShareMenu.class.toString();

    // the share item refers to the item which we are sharing
    private final DataObject shareItem;

    // a weak reference to the activity, used to launch intents
    private WeakReference<Activity> activityRef = new WeakReference<>(null);

    // the share action provider instance
    private ShareActionProvider shareActionProvider;

    // create a new share menu with the item which should be shared
    public ShareMenu(DataObject shareItem) {
        this.shareItem = shareItem;
    }

    /**
     * Helper method that gets the application label for a specific package name
     * @param packageName the package name of the target application
     * @return we return the label of the application, or null if we are unable to resolve the name
     */
    private String getAppLabel(String packageName) {

        // A null or empty package name returns null without asking the package manager.
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }

        // we need the package manager
        PackageManager packageManager = Controller.getInstance().getApplicationContext().getPackageManager();
        // A package that is not installed throws NameNotFoundException, which falls through to the
        // null return.
        try {

            // get the application name
            CharSequence name = packageManager.getApplicationLabel(packageManager.getApplicationInfo(packageName, 0));

            if (!TextUtils.isEmpty(name)) {
                return name.toString();
            }

        } catch (PackageManager.NameNotFoundException e) {
        }

        // failed to get label
        return null;
    }

    @Override
    public void attach(Activity activity) {

        // store the new reference
        activityRef = new WeakReference<>(activity);

        // The provider exists only after onCreateOptionsMenu has run, so the listener is set in
        // whichever of the two runs second.
        if (shareActionProvider != null) {
            // inject the listener
            shareActionProvider.setOnShareTargetSelectedListener(shareTargetListener);
        }

    }

    @Override
    public void detach() {

        // Clearing the listener stops the provider from calling back into this handler while no
        // activity is attached.
        if (shareActionProvider != null) {
            shareActionProvider.setOnShareTargetSelectedListener(null);
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // should the item be shared, and do we not already have this option available
        if (!isShareable() || menu.findItem(R.id.menu_item_share) != null) {
            return;
        }

        Context ctx = Controller.getContext();

        inflater.inflate(R.menu.share_menu, menu);
        MenuItem item = menu.findItem(R.id.menu_item_share);
        // This is null if the menu item declares no ShareActionProvider, so every later use checks
        // for null first.
        shareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(item);

        if (shareActionProvider != null) {

            // inject the listener
            shareActionProvider.setOnShareTargetSelectedListener(shareTargetListener);
        }

        // get the share text and subject of the item
        String desc = shareItem.getEmailBody(ctx);
        String title = shareItem.getEmailSubject(ctx);

        // prepare the share intent
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, desc);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        shareIntent.setType("text/plain");

        // supply the listener with the share item data
        applyShareIntent(shareIntent);
    }

    /**
     * Helper method to determine if the item should be shared
     * @return Boolean that indicates if the value should be shared
     */
    private Boolean isShareable() {

        // null is not shareable
        if (shareItem == null) {
            return false;
        }

        // the attendee can also not be shared
        if (shareItem.getSerial() == AttendeeApi.getInstance().getAttendeeId()) {
            return false;
        }

        // do we have a specific type of object
        String displayType = shareItem.getDetailsDisplayType();

        // get the configured shareable detail types
        String shareableActivities = AppSettings.getSharableDetailTypes();

        // An empty setting or "all" allows every display type. Any other value must be a JSON
        // array of type names. A malformed value is logged and the item is not shareable.
        if (TextUtils.isEmpty(shareableActivities) || shareableActivities.equals("all")) {
            return true;
        }

        try {

            // json array of sharable activity types
            JSONArray shareableArray = new JSONArray(shareableActivities);

            for (int i = 0; i < shareableArray.length(); i++) {
                String type = shareableArray.optString(i);

                // Blank entries are skipped so they never count as a match.
                if (type.equals("")) {
                    continue;
                }

                // if we have a match, we can open the share view
                if (type.equals(displayType)) {
                    return true;
                }
            }

        } catch (JSONException e) {
            Logger.error(LOG_TAG, "CONFIG_sharable_detail_types is malformed", e);
        }

        // no matching type was found
        return false;
    }

    /**
     * Applies the content of the share intent to the available share provider
     * @param shareIntent Intent the share intent, set the extra text
     */
    private void applyShareIntent(Intent shareIntent) {
        if (shareActionProvider != null) {
            shareActionProvider.setShareIntent(shareIntent);
        }
    }

    /**
     * The share target listener
     */
    private ShareActionProvider.OnShareTargetSelectedListener shareTargetListener = new ShareActionProvider.OnShareTargetSelectedListener() {

        // the callback that is used for game event callbacks
        private PairCallback<String> callback = new PairCallback<String>() {
            @Override
            public void onResult(Boolean success, String message) {

                // A toast shows only when the game API gave a non-null result with a non-empty
                // message.
                if (success != null && !TextUtils.isEmpty(message)) {
                    MessageFactory.createToast().setText(message).show();
                }
            }
        };

        @Override
        public boolean onShareTargetSelected(ShareActionProvider shareActionProvider, Intent intent) {

            // determine which app was targeted
            String packageName = intent.getComponent().getPackageName();

            // direct comparisons with app package names
            if ("com.twitter.android".equalsIgnoreCase(packageName)) {
                GameApi.getInstance().track(GameEventType.SHARE_TWITTER, shareItem, callback);

            } else if ("com.facebook.katana".equalsIgnoreCase(packageName)) {
                GameApi.getInstance().track(GameEventType.SHARE_FACEBOOK, shareItem, callback);

            } else if ("com.linkedin.android".equalsIgnoreCase(packageName)) {
                GameApi.getInstance().track(GameEventType.SHARE_LINKEDIN, shareItem, callback);

            } else if ("com.google.android.gm".equalsIgnoreCase(packageName) ||
                    "com.google.android.apps.inbox".equalsIgnoreCase(packageName)) {
                GameApi.getInstance().track(GameEventType.SHARE_EMAIL, shareItem, callback);

            } else if ("com.android.mms".equalsIgnoreCase(packageName) || "com.google.android.talk".equalsIgnoreCase(packageName)) {
                GameApi.getInstance().track(GameEventType.SHARE_SMS, shareItem, callback);

                // get the activity
                Activity activity = activityRef.get();
                // For SMS and chat targets, the intent is started again from the attached activity
                // with the subject removed. Nothing is started if the activity is gone.
                if (activity != null) {

                    // remove the subject from this intent
                    intent.removeExtra(Intent.EXTRA_SUBJECT);

                    // deploy the changed intent
                    activity.startActivity(intent);
                }

            }

            // get the label of the app
            String appLabel = getAppLabel(packageName);

            // log to analytics
            Product.getInstance().getAnalytics().track(new AnalyticsEvent("Menu", "Share", appLabel));

            Controller.getContext();

            // the intent is not consumed here
            return false;
        }
    };

}
