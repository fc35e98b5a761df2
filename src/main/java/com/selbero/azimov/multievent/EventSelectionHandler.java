package com.selbero.azimov.multievent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.pritelor.config.Strings;
import com.pritelor.core.product.Product;
import com.selbero.azimov.R;
import com.selbero.azimov.Loader;
import com.selbero.azimov.interfaces.FinishListener;
import com.selbero.azimov.model2.Database;
import com.selbero.azimov.model2.Event;
import com.selbero.azimov.model2.CachePreferences;
import com.selbero.azimov.model2.StorageUtils;
import com.selbero.azimov.cache.PidTable;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.ExternalLoginService;
import com.selbero.azimov.services.ServiceTimers;
import com.selbero.azimov.u.state.StateCache;
import com.selbero.azimov.util.AppUtil;
import com.selbero.azimov.util.NetworkUtils;
import com.selbero.azimov.util.feedback.MessageFactory;

/**
 * Event selection handler
 * <p/>
 */
public class EventSelectionHandler implements EventSelectionListener {

    private Context applicationContext;
    private final Activity activity;

    /**
     * Constructor
     *
     * @param activity the activity
     */
    public EventSelectionHandler(Activity activity) {
        this.applicationContext = activity.getApplicationContext();
        this.activity = activity;
    }

    @Override
    public void launch(Event event) {
        final String pckg = event.getPackageName();

        // the ecosystem apps
        if (!TextUtils.isEmpty(pckg)) {
            // A package name marks a separate app. It is launched if installed, otherwise its
            // store page opens, and no event state changes.
            Intent intent = applicationContext.getPackageManager().getLaunchIntentForPackage(pckg);
            if (intent != null) {
                applicationContext.startActivity(intent);
            } else {
                AppUtil.openMarketPage(applicationContext, pckg);
            }

        } else {
            // This becomes false only when there is neither a prepared database nor a connection.
            // The stored selection is then cleared again.
            boolean launch = true;

            // record locally or set as the active event
            StorageUtils.setCurrentEventCode(event.getPid());
            StorageUtils.setCurrentPid(event.getPid());
            StorageUtils.setSelectedPath(event.getPath());

            // drop the settings cached from the event that was open
            CachePreferences.getInstance().clearAll();

            // always set the new event first
            Product.getInstance().applyPasswordConfig(event);

            // record accessed for later sort
            PidTable.getInstance(applicationContext).markAccessed(event.getPid());

            // clear the cached now-happening
            StateCache.getInstance().reset();

            // without a prepared database an internet connection is needed
            if (!Database.prepareDatabase(applicationContext) &&
                    !NetworkUtils.isOnline()) {

                // show msg and clear selection
                MessageFactory
                        .createToast()
                        .setTextResId(R.string.internet_connection_required)
                        .show();
                StorageUtils.clearSelection();
                launch = false;
            }

            if (launch) {
                // reset the attendee API instances and the service timers
                AttendeeApi.clearInstances();
                ServiceTimers.reset();
                AttendeeApi attendeeApi = AttendeeApi.getInstance();

                // If external, then, verify
                if (attendeeApi instanceof ExternalLoginService) {

                    // Verification runs only when no user is logged in and hasExternalUserId returns
                    // true. Otherwise the main screen opens at once.
                    if (!attendeeApi.isLoggedIn()
                            && ((ExternalLoginService) attendeeApi).hasExternalUserId()) {

                        ((ExternalLoginService) AttendeeApi.getInstance()).verifyAccount(
                                new FinishListener() {
                                    @Override
                                    public void onFinish(Boolean success) {

                                        // A failure logs out and shows an error, but the main
                                        // screen still opens afterwards.
                                        if (!success) {
                                            // log out and show an error
                                            AttendeeApi.getInstance()
                                                    .logout(activity);

                                            MessageFactory
                                                    .createToast()
                                                    .setText(Strings.loginErrorGenericMessage())
                                                    .show();
                                        }

                                        // on completion
                                        Runnable r = new Runnable() {
                                            @Override
                                            public void run() {
                                                openMainScreen();
                                            }
                                        };
                                        // The thread of this callback is not relied on, so opening
                                        // the screen is posted to the main thread.
                                        AppUtil.runOnMainThread(r);
                                    }
                                });

                    } else {
                        // open main screen
                        openMainScreen();
                    }

                } else {
                    // open main screen
                    openMainScreen();
                }
            }
        }
    }

    /**
     * Opens up the new event
     */
    public void openMainScreen() {
        // open the loaded event
        Intent i = new Intent(applicationContext, Loader.getMainActivityClass());
        // NEW_TASK is needed because the start comes from the application context. CLEAR_TASK
        // drops the existing task, so back does not return to the picker.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        applicationContext.startActivity(i);
        // The new task has already replaced this screen; finishing closes the picker activity
        // itself.
        activity.finish();
    }
}
