/*
 * Shows dialogs for the activity and runs an OAuth sign-in flow, with all work driven by bus
 * events. Static helpers build a progress or logout fragment and post it wrapped in a
 * DialogAttachEvent through Logger. A DialogHelper registered through registerBus receives that
 * event and shows the fragment on its activity's fragment manager. So the static helpers only
 * produce a visible dialog while some instance is registered. The sign-in handler fetches tokens
 * on worker threads and shows the AuthDialog on the main thread. It reports the outcome through
 * the task's FinishListener.
 */
package com.selbero.azimov.schedule;

import android.os.Bundle;
import android.text.TextUtils;

import com.pritelor.config.AppSettings;
import com.selbero.azimov.R;
import com.selbero.azimov.callbacks.DialogCancelListener;
import com.selbero.azimov.schedule2.ActionEvent;
import com.selbero.azimov.schedule2.CallbackTask;
import com.selbero.azimov.events.DialogAttachEvent;
import com.selbero.azimov.fragments.dialogs.LogoutDialogFragment;
import com.selbero.azimov.fragments.dialogs.ProgressDialogFragment;
import com.selbero.azimov.interfaces.FinishListener;
import com.selbero.azimov.interfaces.LifecycleListener;
import com.selbero.azimov.model2.Preferences;
import com.selbero.azimov.model2.logging.Logger;
import com.selbero.azimov.navigation.events.LinkedInLoginEvent;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.LinkedIn;
import com.selbero.azimov.util.AppUtil;
import com.selbero.azimov.util.feedback.MessageFactory;
import com.selbero.azimov.view.AuthDialog;

public class DialogHelper implements LifecycleListener {

    /**
     * Read inside a Runnable that a worker thread hands to the main thread. Being volatile makes
     * the assignment from the constructor visible on every thread that reads it.
     */
    private volatile androidx.fragment.app.FragmentActivity activity;

    public DialogHelper(androidx.fragment.app.FragmentActivity activity) {
        this.activity = activity;
    }

    @com.squareup.otto.Subscribe
    public void onAttachDialog(DialogAttachEvent e) {
        // The fragment is shown under the tag carried by the event, for example "loading" or
        // "logout" from the static helpers below.
        e.dialog.show(activity.getSupportFragmentManager(), e.tag);
    }

    @com.squareup.otto.Subscribe
    public void onAlertClicked(ActionEvent event) {
        // Only LEADS_LOGOUT is handled. Every other type does nothing.
        switch (event.type) {
            case LEADS_LOGOUT:
                // Any button other than POSITIVE leaves both the preference and the session
                // untouched. The flag is stored before logout starts.
                if (event.button.equals(ActionEvent.ButtonType.POSITIVE)) {
                    Preferences.getInstance().putBoolean("prefs_ignore_leads_prompt", true);
                    AttendeeApi.getInstance().logout(activity);
                }
                break;
        }
    }

    @com.squareup.otto.Subscribe
    public void onLinkedInLogin(final CallbackTask task) {

        // Requesting the token is blocking network I/O, so it runs on a new thread rather than on
        // the bus caller's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The listener gets three outcomes: true on success, false on any failure or empty
                // verifier, and null when the user cancels.
                final FinishListener listener = task.getListener();

                org.scribe.oauth.OAuthService service = LinkedIn.buildOAuthService();

                org.scribe.model.Token requestToken;
                try {
                    requestToken = service.getRequestToken();
                } catch (org.scribe.exceptions.OAuthException e) {
                    e.printStackTrace();
                    // The exception message is searched for the text, unlike onError below, which
                    // needs an exact match.
                    if (e.getMessage() != null && e.getMessage().contains("timestamp_refused")) {
                        MessageFactory.createToast().setTextResId(R.string.dialog_linkedin_check_device_time).show();
                    }
                    // Returning here stops the flow from building an authorisation URL without a
                    // request token.
                    listener.onFinish(false);
                    return;
                }

                final String authUrl = service.getAuthorizationUrl(requestToken);

                // The AuthDialog is a view, so it is created and shown on the main thread, using
                // the URL computed on the worker thread.
                AppUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        AuthDialog dialog = new AuthDialog(DialogHelper.this.activity, authUrl, "http://linkedincallback.example", new AuthDialog.OAuthCallback() {
                            @Override
                            public void onSuccess(String url, final String verifier) {
                                // A null or empty verifier is reported as a failure without
                                // contacting the provider.
                                if (!TextUtils.isEmpty(verifier)) {
                                    // The access-token exchange is also network I/O, so a second
                                    // worker thread runs it. It reuses the service and
                                    // requestToken captured from the outer thread.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            org.scribe.model.Verifier verify = new org.scribe.model.Verifier(verifier);
                                            org.scribe.model.Token accessToken;
                                            try {
                                                accessToken = service.getAccessToken(requestToken, verify);
                                            } catch (org.scribe.exceptions.OAuthException e) {
                                                e.printStackTrace();
                                                listener.onFinish(false);
                                                return;
                                            }

                                            // The token is saved first, then the listener gets
                                            // true, then the login event is posted, then the
                                            // optional skill sync runs, all on this worker thread.
                                            LinkedIn.saveToken(accessToken);

                                            listener.onFinish(true);

                                            Logger.post(new LinkedInLoginEvent(true));

                                            if (AppSettings.isLinkedInSyncEnabled()) {
                                                LinkedIn.syncProfileSkills();
                                            }
                                        }
                                    }).start();
                                } else {
                                    listener.onFinish(false);
                                }
                            }

                            @Override
                            public void onError(String error) {
                                // Only an error that equals "timestamp_refused" exactly shows the
                                // device-time hint. Every error still finishes with false.
                                if (error != null && error.equals("timestamp_refused")) {
                                    MessageFactory.createToast().setTextResId(R.string.dialog_linkedin_check_device_time).show();
                                }
                                listener.onFinish(false);
                            }

                            @Override
                            public void onCancelled() {
                                // Null tells the caller the user backed out, as opposed to false
                                // for a failure.
                                listener.onFinish(null);
                            }
                        });
                        dialog.show();
                    }
                });
            }
        }).start();
    }

    public static androidx.fragment.app.DialogFragment showLoadingDialog() {
        // Uses an empty message and listener id 0.
        return showLoadingDialog("", 0);
    }

    /**
     * Shows a loading dialog with the given message
     */
    public static ProgressDialogFragment showLoadingDialog(String message, int listenerId) {
        ProgressDialogFragment progressDialogFragment = createLoadingDialog(message, listenerId);
        // A static method has no activity to show on, so the fragment is posted and a registered
        // DialogHelper shows it with tag "loading". The same fragment is returned so the caller
        // can dismiss it.
        Logger.post(new DialogAttachEvent(progressDialogFragment, "loading"));
        return progressDialogFragment;
    }

    /**
     * Builds the fragment without showing it, so a caller can choose how to display it.
     */
    public static ProgressDialogFragment createLoadingDialog(String message, int listenerId) {
        ProgressDialogFragment progressDialogFragment = new ProgressDialogFragment();

        Bundle args = new Bundle();
        args.putString("message", message);
        // The cancel-listener id is stored under the DialogCancelListener class name as the bundle
        // key.
        args.putInt(DialogCancelListener.class.getName(), listenerId);
        progressDialogFragment.setArguments(args);

        return progressDialogFragment;
    }

    @com.squareup.otto.Subscribe
    public void onAttachDialog(LogoutDialogFragment dialogFragment) {
        // A LogoutDialogFragment posted on the bus by itself, not wrapped in an event, is shown
        // here with the fixed tag "logout".
        dialogFragment.show(activity.getSupportFragmentManager(), "logout");
    }

    public static androidx.fragment.app.DialogFragment showLogoutDialog(boolean isMultiEvent) {
        // Uses no custom text and no deferred navigation.
        return showLogoutDialog(isMultiEvent, null, false);
    }

    /**
     * Shows the logout confirmation dialog.
     *
     * @param isMultiEvent          whether it is a multi-event app
     * @param messageText           optional customised message text
     * @param deferLogoutNavigation whether the navigation after logout is deferred
     */
    public static androidx.fragment.app.DialogFragment showLogoutDialog(boolean isMultiEvent, String messageText, boolean deferLogoutNavigation) {
        LogoutDialogFragment dialogFragment = new LogoutDialogFragment();

        Bundle args = new Bundle();
        // Only true flags and non-null text are written, so absent keys stand for the defaults.
        if (isMultiEvent) {
            args.putBoolean("is_multi_event", true);
        }
        if (messageText != null) {
            args.putString("message_text", messageText);
        }
        if (deferLogoutNavigation) {
            args.putBoolean("defer_navigation", true);
        }
        // With all defaults, for example showLogoutDialog(false), setArguments is never called and
        // the fragment receives no argument bundle at all.
        if (!args.isEmpty()) {
            dialogFragment.setArguments(args);
        }
        // Shown by onAttachDialog(DialogAttachEvent) with tag "logout" if a DialogHelper is
        // registered. The fragment is returned regardless.
        Logger.post(new DialogAttachEvent(dialogFragment, "logout"));
        return dialogFragment;
    }

    @Override
    public void registerBus() {
        // The @Subscribe handlers above receive events only between this call and unregisterBus.
        Logger.register(this);
    }

    @Override
    public void unregisterBus() {
        Logger.unregister(this);
    }

    /**
     * The remaining lifecycle callbacks need no work in this class.
     */
    @Override
    public void onPause() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public boolean onBackPressed() {
        // Returning false leaves the back press for other handlers to consume.
        return false;
    }

    public enum AlertType {
        NO_ACTION,

        action,

        LEADS_LOGOUT
    }
}
