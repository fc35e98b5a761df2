/*
 * Exercises the event proxy through helpers that the other proxy tests reuse. listProxyEvent lists
 * the fixture's event with the proxy settings and reads it back from the pid table. choose
 * launches that event through EventSelectionHandler. logIn fills and submits the login dialog.
 * register runs the product's registration task for one session serial. The tests call these
 * helpers in that order, and logIn and register assert that the product has switched to the
 * proxy's login service and registration task. Each helper waits on an AtomicReference that a
 * callback fills, polled through ContentServerFixture.await.
 */
package com.pritelor.proxy;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.pritelor.core.product.Product;
import com.pritelor.multievent.MultiEventProvider;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.cache.PidTable;
import com.selbero.azimov.data.favorites.EventFavoriteStore;
import com.selbero.azimov.model2.Event;
import com.selbero.azimov.model2.Event2;
import com.selbero.azimov.multievent.EventSelectionHandler;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.ContentServerFixture;
import com.selbero.azimov.services.RegistrationStates.RegistrationStatus;
import com.selbero.azimov.services.RegistrationTask;
import com.selbero.azimov.services.SyncUserPrefs;
import com.selbero.azimov.stubserver.MultiEventEndpoints;
import com.selbero.azimov.stubserver.SampleContent;
import com.selbero.azimov.stubserver.User;
import com.pritelor.app.proxy.LoginTask;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * An event whose settings (its pid's extra info in the multi-event list) switch the event proxy on:
 * the login through the proxy (LoginTask), the registrations it holds synced into the favourites,
 * and register, waitlist and cancel, each a request signed as ProxyRequestBuilder signs it.
 */
@RunWith(RobolectricTestRunner.class)
public class ProxyEventTest {

    @Rule
    public final ContentServerFixture app = new ContentServerFixture();

    /** The sample content, with the fixture's event listed as the proxy event is, as the app lists it. */
    public static Event listProxyEvent(ContentServerFixture app) throws Exception {
        SampleContent.load(app.server);
        // The event enters the multi-event list with its extra field holding the proxy settings.
        // The next line registers the same pid and code with the proxy stub, so the list entry and
        // the proxy both know the event.
        MultiEventEndpoints.of(app.server).addEvent("azimov", new JSONObject().put("pid", app.pid())
                .put("title", "Azimov Partner Forum").put("time_start", "2026-01-05 09:00:00")
                .put("time_stop", "2028-12-20 18:00:00").put("active", 1).put("category", 1900)
                .put("original_code", "PRX27").put("extra", SampleContent.PROXY_SETTINGS), false);
        app.server.proxy.addEvent(app.pid(), "PRX27");
        AtomicReference<Boolean> listed = new AtomicReference<>();
        // The empty-check query is observed only to learn when the list load has finished. Any
        // emitted value makes the reference non-null, and an error sets false, so the wait also
        // ends on failure.
        Product.getInstance().getComponent(MultiEventProvider.class).createEventQuery().observeEmpty()
                .subscribe(listed::set, error -> listed.set(false));
        ContentServerFixture.await("the event list", () -> listed.get() != null);
        // Each pid-table row is read into an Event to compare pids, and the matching row is read
        // again to build the result. try-with-resources closes the cursor on both the return and
        // the fall-through.
        try (Cursor cursor = PidTable.getInstance(app.context).getCurrentPids(app.context)) {
            while (cursor.moveToNext()) {
                if (app.pid().equals(new Event(cursor).getPid())) {
                    return new Event(cursor);
                }
            }
        }
        // Reached when the list loaded but the fixture's pid was not among the current pids.
        throw new AssertionError("the proxy event is not listed");
    }

    /** The event chosen in the event list as a user chooses it (EventSelectionHandler). */
    public static FragmentActivity choose(Event event) {
        // A bare FragmentActivity is enough of a host for the selection handler. Its fragment
        // manager later holds the "login" dialog fragment.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        new EventSelectionHandler(activity).launch(event);
        return activity;
    }

    /** Logs in through the login dialog of the event's login service; returns what it reported. */
    public static Boolean logIn(FragmentActivity activity, String login, String password) throws Exception {
        AttendeeApi service = AttendeeApi.getInstance();
        assertTrue("the proxy's login service", service instanceof LoginTask);
        AtomicReference<Boolean> result = new AtomicReference<>();
        // The callback stores the reported success or failure, and the reference stays null until
        // the proxy answers, which is what the later wait polls.
        service.login(activity, result::set);
        ContentServerFixture.await("the login dialog", () -> activity.getSupportFragmentManager().findFragmentByTag("login") != null);
        View dialog = activity.getSupportFragmentManager().findFragmentByTag("login").getView();
        // When the login fragment has no view of its own, it is showing as a dialog, and the form
        // is then found in the dialog window's decor view.
        View form = dialog != null ? dialog : ((androidx.fragment.app.DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("login")).getDialog().getWindow().getDecorView();
        EditText user = ((TextInputLayout) form.findViewById(com.selbero.azimov.R.id.til_username)).getEditText();
        EditText pass = ((TextInputLayout) form.findViewById(com.selbero.azimov.R.id.til_password)).getEditText();
        user.setText(login);
        pass.setText(password);
        form.findViewById(com.selbero.azimov.R.id.login).performClick();
        ContentServerFixture.await("the proxy's answer", () -> result.get() != null);
        return result.get();
    }

    @Test
    public void proxyLoginThenItsRegistrationsAreSyncedIntoTheFavourites() throws Exception {
        FragmentActivity activity = choose(listProxyEvent(app));
        // A failed login reports false and sets no external user id, so the empty id checked next
        // shows nothing was kept from the attempt.
        assertFalse("a wrong password", logIn(activity, SampleContent.LOGIN, "wrong"));
        assertEquals("", SyncUserPrefs.getExternalUserId());

        assertTrue(logIn(activity, SampleContent.LOGIN, SampleContent.PASSWORD));
        User mira = app.server.getUser(SampleContent.LOGIN);
        // After a successful login, the external user id is the stub user's numeric id written as
        // a string.
        assertEquals(String.valueOf(mira.id), SyncUserPrefs.getExternalUserId());

        // the product's favourite sync: registrations first (E-2, registered on the proxy)
        AtomicReference<Boolean> synced = new AtomicReference<>();
        Product.getInstance().getFavoriteSyncApi().sync(synced::set);
        // Waits for session 2's favourite state to leave 0. The states seen in these tests are 0
        // for not held, 1 for registered and, in the next test, 2 for waitlisted.
        ContentServerFixture.await("the registration sync", () -> EventFavoriteStore.getActiveState(2) != 0);
        assertEquals(1, EventFavoriteStore.getActiveState(2));
        assertEquals(0, EventFavoriteStore.getActiveState(1));
    }

    @Test
    public void registerIsWaitlistedWhenTheSessionIsFullAndCancelFreesTheSeat() throws Exception {
        FragmentActivity activity = choose(listProxyEvent(app));
        assertTrue(logIn(activity, SampleContent.LOGIN, SampleContent.PASSWORD));
        User mira = app.server.getUser(SampleContent.LOGIN);

        // E-3 has free seats, E-1's only seat is taken
        assertEquals(RegistrationStatus.REGISTERED, register(activity, 3, false));
        // The proxy stub keeps each user's status per session code, which is the session serial
        // with an "E-" prefix, such as E-3 for serial 3.
        assertEquals("Registered", app.server.proxy.statusOf(mira, "E-3"));
        // a waitlisted session stays a favourite, stored as waitlisted
        assertEquals(RegistrationStatus.REGISTERED, register(activity, 1, false));
        assertEquals("Waitlisted", app.server.proxy.statusOf(mira, "E-1"));
        // The waitlisted favourite is written asynchronously, so its state is polled until it
        // reaches 2.
        ContentServerFixture.await("the waitlisted favourite", () -> EventFavoriteStore.getActiveState(1) == 2);

        // cancelling E-2, which she holds
        assertEquals(RegistrationStatus.UNREGISTERED, register(activity, 2, true));
        // Cancelling removes the proxy's record for the session, so the status lookup finds none
        // and returns null.
        assertEquals(null, app.server.proxy.statusOf(mira, "E-2"));
    }

    /** The product's registration task for the session; returns the status it reports. */
    private static RegistrationStatus register(Activity activity, long serial, boolean registered) throws Exception {
        // For the proxy event, the product's registration task must be an
        // EventRegistrationRequest.
        RegistrationTask task = Product.getInstance().createRegistrationTask();
        assertTrue(task instanceof com.pritelor.proxy.registration.EventRegistrationRequest);
        AtomicReference<RegistrationStatus> status = new AtomicReference<>();
        // The registered argument is the session's current state: false asks to register and true
        // asks to cancel. Only the status reported to the callback is kept.
        task.register(new WeakReference<>(activity), new Event2(serial), registered, (isRegistered, result) -> status.set(result));
        ContentServerFixture.await("the registration", () -> status.get() != null);
        return status.get();
    }
}
