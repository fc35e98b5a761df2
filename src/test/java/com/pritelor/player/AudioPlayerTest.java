/*
 * Drives the keynote recording end to end. A click on the play button is captured as a
 * started-service intent, and the test then plays the host's part: it builds GenericAudioService,
 * registers its binder for bindService and delivers the intent. The binder is the shared handle
 * through which play state and position are checked. The mini controller in the holder and the
 * foreground notification are both checked against the same title. Pause, play from the
 * notification, seek and close follow in that order, each acting on the one service and binder set
 * up earlier.
 */
package com.pritelor.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pritelor.player.c.MediaControlView;
import com.pritelor.player.service.BinderProvider;
import com.pritelor.player.service.GenericAudioService;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.R;
import com.selbero.azimov.ScreenFixture;
import com.selbero.azimov.services.ContentServerFixture;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The keynote's recording: its detail page's play button starts the audio service, whose mini
 * controller shows in the main activity's holder and whose notification shows while it plays.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayerTest {

    @Rule
    public final ScreenFixture app = new ScreenFixture();

    /**
     * String.valueOf turns a missing title extra into "null", so an absent title fails the
     * comparison instead of throwing.
     */
    private static String title(Notification notification) {
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    @Test
    public void playButtonStartsTheServiceAndItsControlsWork() throws Exception {
        app.serveSampleFiles("data_extensions", "value");
        String url = app.server.getBaseUrl() + "files/media/keynote.mp3";
        DualPanelActivity activity = app.open("/event?serial=1");
        app.awaitView(R.id.header_play).performClick();
        // Runs the work posted by the click, so the load intent is recorded before the next line
        // reads it back.
        ShadowLooper.idleMainLooper();

        Application host = (Application) app.context;
        // Robolectric records startService instead of running the service, so the intent is read
        // from the application's shadow. Its data is the recording's URL on the stub server.
        Intent load = shadowOf(host).getNextStartedService();
        assertEquals("AudioService.action.LOAD_AUDIO", load.getAction());
        assertEquals(url, load.getDataString());

        // the host creates the service, hands its binder to those who bind it, then delivers the intent
        ServiceController<GenericAudioService> service = Robolectric.buildService(GenericAudioService.class, load).create();
        BinderProvider.ServiceBinder binder = (BinderProvider.ServiceBinder) service.get().onBind(load);
        shadowOf(host).setComponentNameAndServiceForBindService(new ComponentName(host, GenericAudioService.class), binder);
        // Flags 0 and start id 1. The later commands use ids 2 and 3, so each delivery is a
        // distinct start.
        service.startCommand(0, 1);

        ViewGroup holder = activity.findViewById(R.id.fl_media_control_holder);
        // Polls, idling the main looper on each pass, until the controller is the holder's only
        // child and the binder reports playing, since both depend on loading that completes
        // asynchronously.
        ContentServerFixture.await("the mini controller", () -> {
            ShadowLooper.idleMainLooper();
            return holder.getChildCount() == 1 && binder.isPlaying();
        });
        MediaControlView controls = (MediaControlView) holder.getChildAt(0);
        assertEquals("Opening Keynote: Building Calm Software", ((TextView) controls.findViewById(R.id.title)).getText().toString());
        assertEquals(View.VISIBLE, controls.findViewById(R.id.progress_layout).getVisibility());
        Notification shown = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("Opening Keynote: Building Calm Software", title(shown));

        // pause, then play again from the notification
        controls.findViewById(R.id.play_pause).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(binder.isPlaying());
        // Pausing leaves the service in the foreground. The notification only leaves the
        // foreground after the destroy at the end.
        assertFalse(shadowOf(service.get()).isForegroundStopped());
        service.withIntent(new Intent("AudioService.action.PLAY_WHEN_READY")).startCommand(0, 2);
        ShadowLooper.idleMainLooper();
        assertTrue(binder.isPlaying());

        // seeking moves the player; the notification's 10 s steps need a known length, which a
        // player that plays nothing never learns
        binder.seekTo(30000);
        assertEquals(30000, binder.getPosition());
        service.withIntent(new Intent("AudioService.action.SEEK_FORWARD")).startCommand(0, 3);
        assertEquals(30000, binder.getPosition());

        // close: the manager stops the service and the controls go
        controls.findViewById(R.id.close).performClick();
        ShadowLooper.idleMainLooper();
        // The shadow records the stopService call that closing makes, but it does not tear the
        // service down. The test destroys the service itself before checking the foreground state.
        assertEquals(GenericAudioService.class.getName(), shadowOf(host).getNextStoppedService().getComponent().getClassName());
        assertEquals(0, holder.getChildCount());
        service.destroy();
        assertTrue(shadowOf(service.get()).isForegroundStopped());
    }
}
