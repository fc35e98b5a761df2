/*
 * Plays audio in a service: a LOAD_AUDIO intent supplies the uri, titles and thumbnail url, then a
 * media notification is built, a player is created through PlayerFactory and audio focus is
 * requested. Later intents from the notification buttons play, pause, seek by 10 s or cancel, and
 * bound clients use LocalBinder to query and drive the same player. Player callbacks set prepared
 * on the first READY state, keep the wake and wifi locks in step with play state, and relay state
 * and errors to the binder's listener. Start and stop travel as local broadcasts that
 * AudioServiceManager handles.
 */
package com.pritelor.player.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.TextUtils;

import com.google.android.exoplayer.ExoPlayer;

import com.pritelor.analytics.AnalyticsManager;
import com.pritelor.analytics.event.AnalyticsEvent2;
import com.selbero.azimov.util.Logger;
import com.pritelor.core.product.Product;
import com.pritelor.player.BasePlayer;
import com.pritelor.player.PlayerFactory;
import com.selbero.azimov.R;
import com.selbero.azimov.t.Nav;
import com.selbero.azimov.util.AppUtil;
import com.selbero.azimov.util.ImageUtils;

/**
 * Base audio service that encapsulates common functionality shared
 * by an audio service.
 */

public class GenericAudioService extends Service implements AudioManager.OnAudioFocusChangeListener, BasePlayer.BasePlayerListener, BinderProvider {

    /**
     * Used as the log tag and to name the wake and wifi locks.
     */
    private static final String TAG = GenericAudioService.class.getSimpleName();

    /**
     * The local binder
     */
    private LocalBinder binder;

    /**
     * Analytics logger
     */
    private AnalyticsManager eventLogger;

    // Indicates the local instance of the media player
    protected BasePlayer player;

    // Keeps the cpu running during playback
    private PowerManager.WakeLock wakeLock;

    // Creates a wifi lock
    private WifiManager.WifiLock wifiLock;

    // Whether or not this audio instance is prepared
    protected boolean prepared;

    // If remote media is being used
    protected boolean remote;

    // Notification that is displayed for the audio
    protected MediaNotification notification;

    // The media uri
    protected Uri mediaUri;

    // Attributes
    protected Nav content;
    /**
     * Set from the load intent; title and subtitle are also served through LocalBinder, and title
     * prefixes every analytics event.
     */
    protected String title,subtitle, thumbnailUrl;

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind returns the same LocalBinder created in onCreate, whatever the intent.
        return createBinder(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Setup the wake / wifi lock
        wakeLock = ((PowerManager) getSystemService(POWER_SERVICE)).newWakeLock(
                PowerManager.PARTIAL_WAKE_LOCK, TAG + ".WakeLock");

        WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Both locks are created once per service instance; afterwards they are only acquired and
        // released, with isHeld checks so repeated calls do not stack.
        wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, TAG + ".WifiLock");

        // Create a default binder
        this.binder = new LocalBinder();

        // Setup logger

        this.eventLogger = Product.getInstance().getAnalytics();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // With no notification yet and an intent other than a load request, a notification is
        // built and hidden at once and the intent's action is not handled.
        if (notification == null &&
                intent != null &&
                !"AudioService.action.LOAD_AUDIO".equalsIgnoreCase(intent.getAction())) {

            // Started without a load request while no notification exists
            Intent serviceIntent = new Intent(this, GenericAudioService.class);
            // This pending intent targets the base class and fills both the play and pause slots
            // of the builder.
            PendingIntent pendingIntent = PendingIntent.getService(this, 1, serviceIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            // Build the notification and hide it
            MediaNotification.NotificationBuilder builder = new MediaNotification.NotificationBuilder(this, pendingIntent, pendingIntent);
            builder.build().hide();

        } else {
            handleIntent(intent);
        }

        // START_NOT_STICKY tells the system not to recreate the service after killing it; playback
        // starts again only with a new LOAD_AUDIO intent.
        return Service.START_NOT_STICKY;
    }

    /**
     * Handles the intent
     */
    public void handleIntent(Intent intent) {

        if (intent == null) {
            return;
        }

        // Handle actions
        String action = intent.getAction();
        // Actions without a case, such as the notification's dummy_action, fall through and are
        // ignored.
        switch (action) {

            case "AudioService.action.LOAD_AUDIO": {

                loadAudio(intent);
                break;
            }

            case "AudioService.action.PLAY_WHEN_READY":
            case "AudioService.action.PAUSE_WHEN_READY": {

                if (player != null) {
                    // One branch serves both actions; the action string picks the requested state.
                    boolean playWhenReady = "AudioService.action.PLAY_WHEN_READY".equals(action);
                    player.setPlayWhenReady(playWhenReady);
                    logEvent(playWhenReady ? "Play Media" : "Pause Media", true);
                }

                break;
            }

            case "AudioService.action.SEEK_BACKWARD":
            case "AudioService.action.SEEK_FORWARD": {

                if (player != null) {
                    long duration = player.getDuration();
                    // Seeking is skipped when the duration is unknown, since there is no end to
                    // clamp against.
                    if (duration != ExoPlayer.UNKNOWN_TIME) {
                        long offset = "AudioService.action.SEEK_BACKWARD".equals(action) ? -10000 : 10000;
                        // Clamps the target between 0 and 50 ms before the end. Example: at 5000
                        // ms in a 60000 ms track, backward gives max(-5000, 0) = 0; at 55000 ms,
                        // forward gives min(65000, 59950) = 59950.
                        long newTime = Math.min(Math.max(player.getPosition() + offset, 0), duration - 50);
                        player.seekTo(newTime);
                    }
                }

                break;
            }

            case "AudioService.action.CANCEL_AUDIO": {

                // The service does not stop itself here; it broadcasts, and AudioServiceManager
                // stops the service class it registered.
                requestStop();
                break;
            }
        }
    }

    /**
     * Load audio based off the intent and start playback
     */
    private void loadAudio(Intent intent) {

        mediaUri = intent.getData();

        title = intent.getStringExtra("AudioService.extra.TITLE");
        subtitle = intent.getStringExtra("AudioService.extra.SUBTITLE");
        thumbnailUrl = intent.getStringExtra("AudioService.extra.THUMBNAIL_URL");

        // Uri type
        remote = mediaUri != null && ("http".equals(mediaUri.getScheme()) ||
                "https".equalsIgnoreCase(mediaUri.getScheme()));

        // Content associated with the audio
        content = (Nav) intent.getSerializableExtra("AudioService.extra.CONTENT_NAV");

        // Error detection, we must have a uri and title supplied
        boolean error = mediaUri == null || TextUtils.isEmpty(title);

        // Built before the error check so onPlayerError, which may cancel the notification, always
        // finds one.
        createNotification();

        // A null uri or a null or empty title is reported as a player error, which also requests a
        // stop, and nothing is played.
        if (error) {

            onPlayerError(new Exception("Invalid Intent supplied to service. " +
                    "Uri and Title must not be null or empty"));

        } else {

            // Attempt to load the thumbnail
            loadThumbnail();

            // Start playback
            startPlayback();

            // Broadcast to the AudioServiceManager that we started the service
            androidx.localbroadcastmanager.content.LocalBroadcastManager localBroadcast = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this);
            Intent broadcastIntent = new Intent("AudioServiceManager.action.ON_SERVICE_STARTED");
            // The running subclass's name is sent so AudioServiceManager can rebuild the Class
            // with Class.forName and later stop that exact service.
            broadcastIntent.putExtra("AudioServiceManager.extra.SERVICE_CLASS", this.getClass().getName());
            localBroadcast.sendBroadcast(broadcastIntent);
            logEvent("Load Media", false);
        }
    }

    /**
     * Builds the notification
     */
    public void createNotification() {

        // The service intent
        Class<? extends GenericAudioService> serviceClass = this.getClass();

        // Action intents
        Intent playIntent = new Intent(GenericAudioService.this, serviceClass).setAction("AudioService.action.PLAY_WHEN_READY");
        // Every pending intent uses request code 1, but the intents differ by action, so each
        // resolves to its own PendingIntent; FLAG_UPDATE_CURRENT updates an existing match in
        // place.
        PendingIntent playPending = PendingIntent.getService(this, 1, playIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent pauseIntent = new Intent(GenericAudioService.this, serviceClass).setAction("AudioService.action.PAUSE_WHEN_READY");
        PendingIntent pausePending = PendingIntent.getService(this, 1, pauseIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent prevIntent = new Intent(GenericAudioService.this, serviceClass).setAction("AudioService.action.SEEK_BACKWARD");
        PendingIntent prevPending = PendingIntent.getService(this, 1, prevIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent nextIntent = new Intent(GenericAudioService.this, serviceClass).setAction("AudioService.action.SEEK_FORWARD");
        PendingIntent nextPending = PendingIntent.getService(this, 1, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Tapping the notification body opens the associated content, or nothing when the load
        // intent carried none.
        PendingIntent contentPending = content == null ? null : content.createPendingIntent(1);

        Intent cancelIntent = new Intent(GenericAudioService.this, serviceClass).setAction("AudioService.action.CANCEL_AUDIO");
        PendingIntent cancelPending = PendingIntent.getService(this, 1, cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Intent dummyIntent = new Intent(GenericAudioService.this, serviceClass).setAction("dummy_action");
        // handleIntent has no case for dummy_action, so the two outer buttons that use it trigger
        // nothing.
        PendingIntent dummyPending = PendingIntent.getService(this, 1, dummyIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The delete intent is the cancel action, so dismissing the notification requests a stop.
        notification = new MediaNotification.NotificationBuilder(this, playPending, pausePending)
                .setTitle(title)
                .setSubtitle(subtitle)
                .setAppName(getString(R.string.app_name))
                .addAction(-1, dummyPending, true, false)
                .addPrevious(prevPending, true, true)
                .addNext(nextPending, false, true)
                .addAction(-1, dummyPending, false, false)
                .setContentIntent(contentPending)
                .setDeleteIntent(cancelPending)
                .build();
    }

    /**
     * Loads a thumbnail
     */
    public void loadThumbnail() {

        if (!TextUtils.isEmpty(thumbnailUrl)) {

            // The thumbnail is requested as a 72 dp square.
            int size = AppUtil.dimensToPx(72);
            ImageUtils.ImageLoader
                .load(thumbnailUrl, (url, bitmap, failed) -> onThumbnailLoaded(url, bitmap, failed))
                .size(size, size)
                .start();
        }
    }

    /**
     * Called when a thumbnail has loaded
     */
    private void onThumbnailLoaded(String url,
            Bitmap bitmap, boolean failed) {

        // Add the bitmap onto the notification
        if (notification != null && bitmap != null) {

            notification.setThumbnail(bitmap);
            // The bitmap is always stored on the notification, but a refresh is posted to the main
            // thread only once prepared, since refreshNotification returns early before that.
            if (prepared) {
                AppUtil.runOnMainThread(() -> refreshNotification());
            }
        }
    }

    /**
     * Refreshes the play state of the notification
     */
    private void refreshNotification() {

        // Returns early before the first READY state or after releasePlayer has cleared the
        // player.
        if (!prepared ||
                player == null ||
                notification == null) {
            return;
        }

        notification.updatePlayState(player.isPlaying());
    }

    /**
     * Called to broadcast a stop service intent
     */
    public void requestStop() {
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("AudioServiceManager.action.STOP_SERVICE"));
    }

    /**
     * Creates the factory used to create the player.
     */
    public PlayerFactory createPlayerFactory() {
        // Public and non-final, so a subclass can return another factory; startPlayback calls it
        // for every new player.
        return new PlayerFactory();
    }

    /**
     * Starts playback
     */
    private void startPlayback() {

        // Start the media player
        releasePlayer();

        // Create the player
        player = createPlayerFactory().create(this, mediaUri, 0);
        // The listener is attached before prepare so state changes raised during preparation reach
        // onPlayerStateChanged.
        player.setListener(this);
        player.prepare();

        // Request playback
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Focus is requested after prepare; if it is denied the player stays prepared but paused.
        int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            player.setPlayWhenReady(true);
        } else {
            player.setPlayWhenReady(false);
        }

        // Locks are taken even when focus was denied; the first READY state runs
        // updatePlaybackState, which releases them when not playing.
        notification.updatePlayState(player.isPlaying());
        acquireLocks();
    }

    /**
     * Releases the player
     */
    public void releasePlayer() {
        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(this);
        // Called from startPlayback and onDestroy, so each step allows for a player or
        // notification that does not exist yet.
        releaseLocks();
        if (player != null) {
            player.release();
            player = null;
        }

        // The notification exists only once createNotification has run.
        if (notification != null) {
            notification.hide();
        }
        // Cleared so the next player's first READY state runs updatePlaybackState again.
        prepared = false;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {

        // Kept as the message only when the change matches none of the cases below.
        String log = focusChange +": ";
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN: {
                log = "AUDIOFOCUS_GAIN : unducking audio...";
                // Restores full volume after ducking; playback paused by a loss is not resumed
                // here.
                player.setVolume(1.0f);
                break;
            }

            case AudioManager.AUDIOFOCUS_LOSS: {
                log = "AUDIOFOCUS_LOSS : pausing audio...";
                // Permanent and transient loss both only pause the player.
                player.setPlayWhenReady(false);
                break;
            }

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT: {
                log = "AUDIOFOCUS_LOSS_TRANSIENT : pausing audio...";
                player.setPlayWhenReady(false);
                break;
            }

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK: {
                log = "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK : ducking audio...";
                // Lowers the volume to 10% while another app needs audio briefly.
                player.setVolume(0.1f);
                break;
            }
        }

        // Log the focus change
        Logger.debug(TAG, log);
    }

    /**
     * Acquires the media locks
     */
    public void acquireLocks() {

        // The wake lock is taken for local and remote media alike.
        if (!wakeLock.isHeld()) {
            wakeLock.acquire();
        }

        // The wifi lock is used only for http or https media. release frees it whenever held.
        if (remote && !wifiLock.isHeld()) {
            wifiLock.acquire();
        }
    }

    /**
     * Release the media locks
     */
    public void releaseLocks() {

        // Each lock is released only when held, so calling this with nothing held has no effect.
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }

        if (wifiLock.isHeld()) {
            wifiLock.release();
        }
    }

    /**
     * Updates the locks and the notification for the current play state
     */
    public void updatePlaybackState() {

        String logEvent;
        // Called once at the first READY state; matches the locks, notification and an analytics
        // event to whether the player is actually playing.
        if (player.isPlaying()) {
            acquireLocks();
            logEvent = "Play Media";
        } else {
            releaseLocks();
            logEvent = "Pause Media";
        }

        notification.updatePlayState(player.isPlaying());
        logEvent(logEvent, true);
    }

    /**
     * Logs an event
     * @param event           the event associated with the audio
     * @param includePosition if position is included
     */
    public void logEvent(String event, boolean includePosition) {

        if (eventLogger == null) {
            return;
        }

        // Every event carries the title; a null title appears as "Title: null".
        String eventAction = "Title: " + title;
        if (includePosition)  {

            if (player != null) {

                long duration = player.getDuration();
                // Position as a whole percentage of duration: 30000 ms of 120000 ms gives 25; an
                // unknown duration logs 0.
                int percent = duration != ExoPlayer.UNKNOWN_TIME ? (int)((float)player.getPosition() / duration * 100) : 0;
                eventAction += " Pos: " + percent;
            }
        }

        eventLogger.track(new AnalyticsEvent2("Audio", event, eventAction));
    }

    /**
     * Called when te service is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Log the close and release the player
        logEvent("Close Media", true);
        // The close event is logged before release so the player's position is still available.
        releasePlayer();
    }

    /**
     * Creates a binder to connect with this service
     * @return The local binder
     */
    public ServiceBinder createBinder(Intent intent) {
        return binder;
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int state) {

        // Before the first READY state the locks and notification stay as startPlayback left them.
        if (prepared) {

            // Locks follow the requested play state rather than isPlaying, so buffering with play
            // requested keeps the CPU and wifi awake.
            if (playWhenReady) {
                acquireLocks();
            } else {
                releaseLocks();
            }

            notification.updatePlayState(player.isPlaying());
        }

        switch (state) {

            // Ready
            case ExoPlayer.STATE_READY: {
                // Only the first READY after a load marks the service prepared and runs
                // updatePlaybackState; later READY states skip this.
                if (!prepared) {
                    prepared = true;
                    updatePlaybackState();
                }
                break;
            }

            // Ended
            case ExoPlayer.STATE_ENDED: {

                // Reset to the beginning
                player.seekTo(0);
                player.setPlayWhenReady(false);
                logEvent("Media Complete", false);
                break;
            }
        }

        // Every state change reaches the bound listener, including those before the service is
        // prepared.
        binder.dispatchPlayerState(state, playWhenReady);
    }

    @Override
    public void onPlayerError(Exception error) {

        // Depending on AppUtil.isEnabled the error goes to the bound listener or the notification
        // is cancelled; a stop is requested in both cases.
        if (AppUtil.isEnabled()) {
            binder.dispatchPlayerError(error);
        } else {
            notification.cancel();
        }

        requestStop();
    }

    /**
     * Local binder
     */
    public class LocalBinder extends Binder implements ServiceBinder {

        /**
         * Holds one listener; setting another replaces it, and null stops dispatching.
         */
        private ServiceListener listener;

        @Override
        public String getTitle() {
            return title;
        }

        @Override
        public String getSubtitle() {
            return subtitle;
        }

        @Override
        public void setListener(ServiceListener listener) {
            this.listener = listener;
        }

        @Override
        public boolean isPrepared() {
            return prepared;
        }

        @Override
        public int getState() {
            // Reports idle when no player exists, before a load or after release.
            return player == null ? ExoPlayer.STATE_IDLE : player.getState();
        }

        @Override
        public void setPlayWhenReady(boolean playWhenReady) {

            if (player != null) {
                player.setPlayWhenReady(playWhenReady);
                logEvent(playWhenReady ? "Play Media" : "Pause Media", true);
            }
        }

        @Override
        public boolean isPlaying() {
            return player != null && player.isPlaying();
        }

        @Override
        public int getBufferPercentage() {
            return player != null ? player.getBufferPercentage() : 0;
        }

        @Override
        public long getPosition() {
            return player != null ? player.getPosition() : 0;
        }

        @Override
        public long getDuration() {
            // -1 means no player; MediaControlView's seek-bar listener skips seeking on -1.
            return player != null ? player.getDuration() : -1;
        }

        @Override
        public void seekTo(long millis) {
            if (player != null) {
                player.seekTo(millis);
            }
        }

        @Override
        public void stop() {
            // Stops through the same broadcast as the notification's cancel action.
            requestStop();
        }

        public void dispatchPlayerState(int state, boolean playWhenReady) {

            if (listener != null) {
                listener.onPlaybackStateChanged(state, playWhenReady);
            }
        }

        public void dispatchPlayerError(Exception exception) {

            if (listener != null) {
                listener.onError(exception);
            }
        }
    }
}
