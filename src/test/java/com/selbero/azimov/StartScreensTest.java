/*
 * Drives the Loader start activity through its first-run steps under Robolectric: the terms of
 * use, the interstitial picture, the intro pages and then the first screen. Each test starts
 * activities through start(), which records their controllers so that close() can tear them down
 * afterwards. Before each test, newUser() clears a static routing flag on Loader. awaitStarted and
 * awaitText use ContentServerFixture.await to wait for the next activity launch or a shown text.
 * Each test sets up app.server or the preferences before it starts Loader, because Loader reads
 * them as it starts.
 */
package com.selbero.azimov;

import static com.selbero.azimov.fragments.HomeScreensTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.pritelor.screen.intro.LoaderIntroActivity;
import com.pritelor.screen.terms.TermsOfUseScreen;
import com.selbero.azimov.fragments.InterstitialFragment;
import com.selbero.azimov.model2.GlobalPreferences;
import com.selbero.azimov.model2.Intro;
import com.selbero.azimov.model2.Preferences;
import com.selbero.azimov.services.ContentServerFixture;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The Loader's start screens over the sample event: terms of use, interstitial picture and intro pages. */
@RunWith(RobolectricTestRunner.class)
public class StartScreensTest {

    /**
     * The fixture gives each test its server (app.server), which the tests fill before they start
     * Loader.
     */
    @Rule
    public final ContentServerFixture app = new ContentServerFixture();

    /**
     * Controllers started during this test, in start order. close() tears each one down.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void newUser() {
        // The flag is static, so a value left by an earlier test would carry into this one. Each
        // test starts from false.
        Loader.firstActivityRouted = false;
    }

    /** The activities leave the app's event bus, which outlives a test. */
    @After
    public void close() {
        for (ActivityController<?> controller : started) {
            controller.pause().stop().destroy();
        }
    }

    private <T extends android.app.Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume. Recording the controller
        // lets close() stop it even when an assertion fails first.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller;
    }

    private static void acceptTerms() {
        // Writes the acceptance flag directly, so Loader starts past the terms step without
        // visiting the page.
        GlobalPreferences.getInstance().putBooleanValue("com.pritelor.screen.tos.PREF_TERMS_OF_SERVICE_ACCEPTED", true);
    }

    /**
     * getNextStartedActivity removes the intent from the shadow's queue, so the first non-null
     * result is kept in next. Each later check returns true at once instead of polling again and
     * finding the queue empty. compareAndSet(null, null) succeeds, but the check after it keeps
     * the wait going.
     */
    private static Intent awaitStarted(android.app.Activity activity) throws InterruptedException {
        AtomicReference<Intent> next = new AtomicReference<>();
        ContentServerFixture.await("an activity started by " + activity.getClass().getSimpleName(),
                () -> next.get() != null || next.compareAndSet(null, shadowOf(activity).getNextStartedActivity()) && next.get() != null);
        return next.get();
    }

    private static View awaitText(android.app.Activity activity, String text) throws InterruptedException {
        View root = activity.getWindow().getDecorView();
        // withText is run once inside the wait and again to return the view. The second search
        // finds the same view, because the first one succeeded.
        ContentServerFixture.await("\"" + text + "\" shown", () -> withText(root, text) != null);
        return withText(root, text);
    }

    @Test
    public void newUserSeesTheTermsAndAcceptsThemOnce() throws Exception {
        // The terms are set before Loader starts, so the page fetched below carries this
        // paragraph.
        app.server.terms.setTerms("Terms of Use", "<p>Everything here is sample data.</p>");
        ActivityController<Loader> controller = start(Loader.class, new Intent(Intent.ACTION_MAIN));

        // The first step opens the configured terms URL with ACTION_VIEW, which hands the page to
        // the browser rather than to an app screen.
        Intent terms = awaitStarted(controller.get());
        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        assertEquals(controller.get().getString(R.string.CONFIG_terms_of_use_url), terms.getData().toString());

        // the page (the stand-in here runs on another port) and its Accept link, which the browser hands to the app
        String page;
        try (InputStream in = new URL(app.server.getBaseUrl() + "terms_of_use").openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertTrue(page, page.contains("Everything here is sample data."));
        // Captures the href of the element with id accept. If no match is found, the assertion
        // prints the whole page.
        Matcher accept = Pattern.compile("id=\"accept\" href=\"([^\"]+)\"").matcher(page);
        assertTrue(page, accept.find());
        // The link comes back as a new intent to the resumed Loader. Pausing before newIntent and
        // resuming after it follows the order in which a running activity receives one.
        controller.pause();
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(accept.group(1))));
        controller.resume();

        // on to the next start step, and the acceptance is kept for the next start
        assertEquals(LoaderIntroActivity.class.getName(), awaitStarted(controller.get()).getComponent().getClassName());
        // A fresh TermsOfUseScreen reads the stored state, so this shows that the acceptance is
        // kept outside the activity.
        assertTrue(new TermsOfUseScreen().getState().isAccepted());
        // A second launch goes straight to the intro, which shows the terms are asked for only
        // once.
        Loader again = start(Loader.class, new Intent(Intent.ACTION_MAIN)).get();
        assertEquals(LoaderIntroActivity.class.getName(), awaitStarted(again).getComponent().getClassName());
    }

    @Test
    public void interstitialPictureIsShownOncePerInterval() throws Exception {
        acceptTerms();
        Loader loader = start(Loader.class, new Intent(Intent.ACTION_MAIN)).get();

        // Waits until the container holds an InterstitialFragment whose layout is visible, not
        // only until the fragment has been added.
        ContentServerFixture.await("the interstitial picture", () -> {
            Fragment shown = loader.getSupportFragmentManager().findFragmentById(R.id.container);
            return shown instanceof InterstitialFragment
                    && shown.getView().findViewById(R.id.interstitial_layout).getVisibility() == View.VISIBLE;
        });
        // The next activity starting marks the end of the interstitial step. The time it was shown
        // must be stored by then.
        awaitStarted(loader);
        assertTrue(Preferences.getInstance().getLongValue("PREF_interstitial_last_shown", 0) > 0);

        // A second start soon after the first falls inside the interval, so the interstitial is
        // skipped. The check comes after the next launch, when the container has settled.
        Loader again = start(Loader.class, new Intent(Intent.ACTION_MAIN)).get();
        awaitStarted(again);
        assertFalse(again.getSupportFragmentManager().findFragmentById(R.id.container) instanceof InterstitialFragment);
    }

    @Test
    public void introPagesRunTheirActionsThenTheFirstScreen() throws Exception {
        acceptTerms();
        // The permission is granted before the intro starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Loader loader = start(Loader.class, new Intent(Intent.ACTION_MAIN)).get();
        Intent introIntent = awaitStarted(loader);
        assertEquals(LoaderIntroActivity.class.getName(), introIntent.getComponent().getClassName());

        // Robolectric does not launch started activities itself, so the intro is built from the
        // intent that Loader sent.
        LoaderIntroActivity intro = start(LoaderIntroActivity.class, introIntent).get();
        awaitText(intro, "Welcome to Azimov Demo Days");
        awaitText(intro, "Next").performClick();
        // the log in page, passed by
        awaitText(intro, "Log in to see the attendee list and keep your notes.");
        awaitText(intro, "Not now").performClick();
        // the location page goes on once the permission is granted
        awaitText(intro, "Allow location").performClick();

        ContentServerFixture.await("the intro finished", intro::isFinishing);
        // The intro finishes with result code 342. The same code is passed back to Loader below.
        assertEquals(342, shadowOf(intro).getResultCode());
        // Finishing the intro leaves no startup intros.
        assertTrue(Intro.getIntros(Intro.IntroTrigger.STARTUP).isEmpty());
        // Delivers the intro's result to Loader as if the intro had returned to it, which lets
        // Loader go on to the next start step.
        shadowOf(loader).receiveResult(introIntent, shadowOf(intro).getResultCode(), null);
        assertEquals(DualPanelActivity.class.getName(), awaitStarted(loader).getComponent().getClassName());
    }
}
