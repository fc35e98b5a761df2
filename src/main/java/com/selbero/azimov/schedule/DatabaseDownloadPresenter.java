/*
 * Drives downloading and opening the schedule database for a panel host held through a weak
 * reference. On resume it registers a fresh DownloadCallbacks relay and opens the database. When
 * the database is empty it first shows a one-time progress dialog and attaches listeners; it also
 * shows a pending URL prompt if the user's last dismissal is old enough. On pause it unregisters
 * and drops the relay. DownloadCallbacks receives database events and forwards progress and error
 * messages to weakly held ProgressListeners, this presenter among them. On success it flags a new
 * database and, on a serial background executor, either switches to the next database or publishes
 * launcher shortcuts. Progress and messages reach the UI by hopping from that executor to the main
 * thread.
 */
package com.selbero.azimov.schedule;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.pritelor.config.AppSettings;
import com.pritelor.core.product.ShortcutLoader;
import com.pritelor.core.product.ShortcutPublisher;
import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.Loader;
import com.selbero.azimov.dialogs.ProgressDialogFragment;
import com.selbero.azimov.interfaces.PanelHost;
import com.selbero.azimov.interfaces.PresenterCallbacks;
import com.selbero.azimov.interfaces.ProgressListener;
import com.selbero.azimov.model2.Database;
import com.selbero.azimov.model2.Preferences;
import com.selbero.azimov.schedule2.DatabaseRetryEvent;
import com.selbero.azimov.services.TaskExecutor;
import com.selbero.azimov.util.AppUtil;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.NetworkUtils;
import com.selbero.azimov.util.feedback.MessageFactory;
import com.selbero.azimov.util.feedback.SnackbarBuilder;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DatabaseDownloadPresenter implements PresenterCallbacks {
    // Constants
    private static final String TAG = DatabaseDownloadPresenter.class.toString();

    // The panel host
    private final WeakReference<PanelHost> viewRef;
    /**
     * The app-wide context from Controller, read at construction rather than taken from the host.
     */
    private Context context = Controller.getContext();

    /**
     * Null between onPause and the next onResume; showRetryPrompt, attachSectionListener and
     * showDownloadDialog use it without a null check, so they rely on being called while it is
     * set.
     */
    private DownloadCallbacks callbacks;

    // The download progress dialog
    private ProgressDialogFragment downloadDialog;

    /**
     * checkDatabase first swaps in any pending database; ensureCallbacks must run before the
     * dialog lookup below, which adds the dialog to callbacks.
     */
    public DatabaseDownloadPresenter(WeakReference<PanelHost> hostRef, Bundle savedInstanceState) {
        viewRef = hostRef;

        checkDatabase();
        ensureCallbacks();

        // Check bundle for a download fragment that is displaying
        if (savedInstanceState != null) {
            final PanelHost host = getView();
            if (host != null) {
                // After recreation the fragment manager restores the dialog under the same tag
                // that showDownloadDialog uses; adding it back as a listener keeps its progress
                // updating.
                downloadDialog = (ProgressDialogFragment) host.getSupportFragmentManager().findFragmentByTag("download_dialog");
                if (downloadDialog != null) {
                    callbacks.addListener(downloadDialog);
                }
            }
        }
    }

    @com.squareup.otto.Subscribe
    public void onRetryDBDownload(DatabaseRetryEvent event) {
        // Repeats the same empty-or-open check that onResume runs.
        checkDatabaseState();
    }

    private void openDatabaseWithCallbacks() {
        // callbacks becomes the database's listener; onPause removes that same object via
        // Database.removeListener.
        Database.open(context, callbacks);
    }

    public PanelHost getView() {
        // Can be null once the host has been collected, so every caller checks the result.
        return viewRef.get();
    }

    // // LIFECYCLE METHODS

    @Override
    public void checkDatabase() {
        if (Database.hasNextDatabase()) {
            Database.applyNextDatabase(context);
        }
    }

    @Override
    public void onDismissed(SnackbarBuilder.DismissReason reason) {
        if (SnackbarBuilder.DismissReason.User.equals(reason)) {
            // Set cancelled time
            Preferences.getInstance().putLong("pref_download_prompt_cancel_time", System.currentTimeMillis());
        }
    }

    /**
     * @param url the update url
     * @see Database#updateSchedule(String)
     */
    @Override
    public void scheduleUpdate(String url) {
        // Delegates straight to Database with the given URL.
        Database.updateSchedule(url);
    }

    private void setUpCallbacks() {
        ensureCallbacks();
        // The presenter registers itself, so its own onProgress and onMessage receive relayed
        // events.
        callbacks.addListener(this);
    }

    private void ensureCallbacks() {
        if (callbacks == null) {
            // Builds a new relay only when none exists; the previous one was cleared and dropped
            // in onPause.
            callbacks = new DownloadCallbacks(viewRef);
        }
    }

    /**
     * A progress update
     *
     * @param progress the progress value
     */
    @Override
    public void onProgress(int progress) {
        // The emptiness check runs on the serial executor and only the host update hops to the
        // main thread; for example, progress 40 with a non-empty database reaches
        // host.setProgress(40), while during a first download the host is not updated through this
        // path.
        TaskExecutor.getSecondSerial().execute(() -> dispatchProgress(progress));
    }

    private void dispatchProgress(int progress) {
        if (!Database.isDatabaseEmpty()) {
            AppUtil.runOnMainThread(() -> updateProgress(progress));
        }
    }

    private void updateProgress(int progress) {
        pushProgress(progress);
    }

    private void pushProgress(int progress) {
        PanelHost host = getView();
        if (host != null) {
            host.setProgress(progress);
        }
    }

    @Override
    public void onPause() {
        // Order matters: the relay is detached from Database and emptied before the field is
        // nulled, so no later event reaches stale listeners.
        Database.removeListener(callbacks);
        callbacks.clearListeners();
        callbacks = null;

        // Notify view
        PanelHost host = viewRef.get();
        if (host != null) {
            host.onStopped();
        }
    }

    @Override
    public void onResume() {
        // Callbacks must exist before checkDatabaseState passes them to Database.open.
        setUpCallbacks();

        checkDatabaseState();

        showPendingUrlPrompt();
    }

    private void showPendingUrlPrompt() {
        // An empty default means no prompt is waiting.
        final String url = Preferences.getInstance().getString("pref_waiting_db_url_prompt", "");
        if (!TextUtils.isEmpty(url)) {
            final PanelHost host = viewRef.get();
            if (host != null && isDownloadPromptDue()) {
                host.showUrlPrompt(url);
            }
        }
    }

    private void checkDatabaseState() {
        // Both branches open the database; only the empty case also resets the last check and
        // shows the download dialog.
        if (Database.isDatabaseEmpty()) {
            Database.resetLastCheck();

            // Show the dialog
            showDownloadDialog();

            // Begin update
            openDatabaseWithCallbacks();
        } else {
            openDatabaseWithCallbacks();
        }
    }

    private void showDownloadDialog() {
        final PanelHost host = getView();
        if (host == null) {
            return;
        }

        // Read before the dialog setup; the retry message is sent at the end, after the listeners
        // that display it are attached.
        final boolean online = NetworkUtils.isOnline();

        // The dialog is shown only once and closed after a delay
        if (!Preferences.getInstance().getBoolean("PREF_DB_DOWNLOAD_DIALOG_SHOWN", false)) {
            // Construct a dialog fragment to display
            downloadDialog = new ProgressDialogFragment();
            final androidx.fragment.app.FragmentManager fragmentManager = host.getSupportFragmentManager();
            // The tag must match the lookup in the constructor.
            downloadDialog.show(fragmentManager, "download_dialog");

            // Add progress listener to dialog
            callbacks.addListener(downloadDialog);

            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    if (downloadDialog != null && downloadDialog.isVisible()) {
                        downloadDialog.dismiss();
                    }
                }
            };

            // A single-thread timer dismisses the dialog after 8000 ms if it is still visible;
            // shutdown right after scheduling still lets this delayed task run by default.
            ScheduledExecutorService timer = new ScheduledThreadPoolExecutor(1);
            timer.schedule(runnable, 8000L, TimeUnit.MILLISECONDS);
            timer.shutdown();

            // Set once the dialog has been shown, so later empty-database checks skip it.
            Preferences.getInstance().putBoolean("PREF_DB_DOWNLOAD_DIALOG_SHOWN", true);
        }

        attachSectionListener();

        // If no network, send a message
        if (!online) {
            // Goes through callbacks.onError, which reaches this presenter's onMessage and so
            // shows a toast while the database is still empty.
            showRetryPrompt();
        }
    }

    @Override
    public void onMessage(String message) {
        // Same pattern as onProgress: the emptiness check runs on the serial executor and the
        // toast is shown on the main thread.
        TaskExecutor.getSecondSerial().execute(() -> showMessage(message));
    }

    private void showMessage(String message) {
        if (Database.isDatabaseEmpty()) { // Only show message if there is no schedule
            AppUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    MessageFactory.createToast().setText(message).show();
                }
            });
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Nothing
    }

    @Override
    public void onSaveState(Bundle outState) {
        // Nothing
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Nothing
    }

    @Override
    public void onStart() {
        // Nothing
    }

    @Override
    public void onRegisterBus() {
        com.selbero.azimov.model2.logging.Logger.register(this);
    }

    @Override
    public void onUnregisterBus() {
        com.selbero.azimov.model2.logging.Logger.unregister(this);
    }

    @Override
    public void onStop() {
        // Nothing
    }

    @Override
    public boolean handlesBackPressed() {
        return false; // Nothing handled
    }

    private static boolean isDownloadPromptDue() {
        long lastTime = Preferences.getInstance().getLong("pref_download_prompt_cancel_time", 0L);
        // The stored cancel time defaults to 0, so with no recorded dismissal the prompt is due at
        // once; with a 60-minute interval, a dismissal stops prompts until 3,600,000 ms have
        // passed.
        return System.currentTimeMillis() - lastTime > AppSettings.getPromptIntervalMinutes() * DateUtils.MINUTE_IN_MILLIS;
    }

    /**
     * Show the retry prompt
     */
    private void showRetryPrompt() {
        final String message = context.getString(R.string.discover_click_to_retry);
        // The message is sent as an error, so each listener's onMessage receives it.
        callbacks.onError(message);
    }

    /**
     * Attach the host's progress listener
     */
    private void attachSectionListener() {
        final PanelHost host = getView();
        if (host != null) {
            final ProgressListener listener = host.getProgressListener();
            if (listener != null) {
                // A host without a progress listener is skipped.
                callbacks.addListener(listener);
            }
        }
    }

    /**
     * Listener to pick up on progress events.
     */
    private static class DownloadCallbacks implements Database.DatabaseListener {

        /**
         * The same weak host reference as the presenter's, used for URL prompts and auth errors.
         */
        private WeakReference<PanelHost> viewRef;
        /**
         * Listeners are held weakly so the relay does not keep dialogs or hosts alive; collected
         * entries are pruned during dispatch.
         */
        private Set<WeakReference<ProgressListener>> listeners = new HashSet<>();

        public DownloadCallbacks(WeakReference<PanelHost> viewRef) {
            this.viewRef = viewRef;
        }

        /**
         * Every change and every iteration of listeners locks on this, so adds, clears and
         * dispatches do not interleave.
         */
        public synchronized void clearListeners() {
            listeners.clear();
        }

        public void addListener(ProgressListener listener) {
            synchronized (this) {
                listeners.add(new WeakReference<>(listener));
            }
        }

        @Override
        public void onProgress(int value) {
            synchronized (this) {
                Iterator<WeakReference<ProgressListener>> iterator = listeners.iterator();
                while (iterator.hasNext()) {
                    WeakReference<ProgressListener> ref = iterator.next();
                    ProgressListener            l   = ref.get();
                    // A collected listener is removed through the iterator, which is the only safe
                    // way to drop it mid-loop.
                    if (l == null) {
                        iterator.remove();
                    } else {
                        l.onProgress(value);
                    }
                }
            }
        }

        @Override
        public void onSuccess() {
            // Indicate that a new database is available
            Preferences.getInstance().putBoolean("com.selbero.azimov.model.Database.PREF_NEW_DATABASE_AVAILABLE", true);

            // Query in the background
            TaskExecutor.getSecondSerial().execute(DownloadCallbacks::afterDatabaseReady);
        }

        private static void afterDatabaseReady() {
            // An empty current database is replaced on the main thread; otherwise shortcuts are
            // published on API level 25 or higher.
            if (Database.isDatabaseEmpty()) {
                AppUtil.runOnMainThread(DownloadCallbacks::switchDatabase);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                ShortcutLoader loader = new ShortcutLoader(Database.getOpenDatabase());
                new ShortcutPublisher(Controller.getContext(), Loader.getMainActivityClass()).publishShortcuts(loader);
            }
        }

        private static void switchDatabase() {
            Logger.info(TAG, "Switching database");

            // The current database is reset before the next one is applied.
            Database.resetDatabase();

            // Switch database on successful update
            Database.applyNextDatabase(Controller.getContext());
        }

        @Override
        public synchronized void onError(String message) {
            // Same pruning loop as onProgress, but it forwards the text to onMessage.
            Iterator<WeakReference<ProgressListener>> iterator = listeners.iterator();
            while (iterator.hasNext()) {
                WeakReference<ProgressListener> ref = iterator.next();
                ProgressListener            l   = ref.get();
                if (l == null) {
                    iterator.remove();
                } else {
                    l.onMessage(message);
                }
            }
        }

        @Override
        public void onUpdateComplete(boolean success) {
        }

        @Override
        public void onUrlPrompt(String url) {
            // Show prompt dialog
            PanelHost host = viewRef.get();
            // Uses the outer class's static check, so a URL prompt respects the same cool-down as
            // the one shown on resume.
            if (host != null && isDownloadPromptDue()) {
                host.showUrlPrompt(url);
            }
        }

        @Override
        public void onAuthError() {
            PanelHost host = viewRef.get();
            if (host != null) {
                host.showAuthError();
            }
        }
    } // End of download callbacks
}
