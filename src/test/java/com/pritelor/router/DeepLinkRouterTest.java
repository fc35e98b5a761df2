package com.pritelor.router;

import com.selbero.azimov.model2.GlobalPreferences;
import com.selbero.azimov.model2.Intro;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.pritelor.core.product.Product;
import com.pritelor.k.error.RouteMatchNotFoundException;
import com.pritelor.router.data.RoutingContext;
import com.pritelor.router.result.RouteResult;
import com.selbero.azimov.Controller;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.Loader;
import com.selbero.azimov.debug.Debug_Activity;
import com.selbero.azimov.fragments.ScheduleFragment;
import com.selbero.azimov.fragments.VenueListFragment;
import com.selbero.azimov.model.PanelSide;
import com.selbero.azimov.services.ContentServerFixture;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Unit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Deep links (and launcher shortcuts' links) as the Loader hands them to the app's router
 * (registered in CoreProduct), with the sample event database open.
 */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkRouterTest {

    /** The sample event database, opened as the Loader opens it. */
    @Rule
    public final ContentServerFixture app = new ContentServerFixture();

    @Before
    public void loaderHasNotRoutedYet() {
        Loader.firstActivityRouted = false;
        // a user who accepted the terms of use and saw the intro pages before
        GlobalPreferences.getInstance().putBooleanValue("com.pritelor.screen.tos.PREF_TERMS_OF_SERVICE_ACCEPTED", true);
        Intro.getIntros(Intro.IntroTrigger.STARTUP).forEach(Intro::markShown);
    }

    /** Routes the link as Loader.handleDeepLink does, and returns what the callback got. */
    private static RoutingContext route(String link) {
        Map<String, Object> params = new HashMap<>();
        params.put("currentActivity", new WeakReference<Loader>(null));
        AtomicReference<RoutingContext> result = new AtomicReference<>();
        Product.getInstance().getComponent(DeepLinkRouter.class)
                .route(Uri.parse(link).toString(), params, routingContext -> {
                    result.set(routingContext);
                    return Unit.INSTANCE;
                });
        return result.get();
    }

    @Test
    public void deepLinkGivenToTheLoaderOpensItsScreen() throws Exception {
        Loader loader = Robolectric.buildActivity(Loader.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("azimov:///venues"))).setup().get();
        Intent[] next = new Intent[1];
        ContentServerFixture.await("the Loader to start the main screen",
                () -> (next[0] = shadowOf(loader).getNextStartedActivity()) != null);

        // the Loader hands the link on in the "navigation" extra
        ActivityController<DualPanelActivity> main =
                Robolectric.buildActivity(DualPanelActivity.class, next[0]).setup();
        try {
            ContentServerFixture.await("the screen of the link",
                    () -> main.get().getPanelFragment(PanelSide.left) instanceof VenueListFragment);
        } finally {
            main.pause().stop().destroy();
        }
    }

    @Test
    public void debugLinkOpensTheDebugScreen() {
        RoutingContext routed = route("azimov:///debug");

        assertEquals(RouteResult.Success.INSTANCE, routed.getResult());
        Intent started = shadowOf(Controller.getInstance()).getNextStartedActivity();
        assertEquals(Debug_Activity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void debugLinkOnceTheFirstActivityIsShownIsLeftToTheApp() {
        Loader.firstActivityRouted = true;

        RoutingContext routed = route("azimov:///debug");

        // no debug activity: the Loader hands the link on, to the app's own /debug screen
        assertEquals(RouteResult.Success.INSTANCE, routed.getResult());
        assertNull(shadowOf(Controller.getInstance()).getNextStartedActivity());
    }

    @Test
    public void linkToNoScreenFails() {
        RoutingContext routed = route("azimov:///no_such_screen");

        // the Loader shows its failure message and drops the link
        assertTrue(((RouteResult.Failure) routed.getResult()).getError() instanceof RouteMatchNotFoundException);
    }

    @Test
    public void firstScreenLinkFindsTheFirstMenuItemsScreen() {
        RoutingContext routed = route("azimov:///first-screen");

        assertEquals(RouteResult.Success.INSTANCE, routed.getResult());
        assertTrue(routed.getData().get("fragment") instanceof ScheduleFragment);
    }
}
