package com.selbero.azimov.multievent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.EventListActivity;
import com.selbero.azimov.Loader;
import com.selbero.azimov.PidDetailsActivity;
import com.selbero.azimov.R;
import com.selbero.azimov.model.PanelSide;
import com.selbero.azimov.model2.Event;
import com.selbero.azimov.model2.StorageUtils;
import com.selbero.azimov.services.ContentServerFixture;
import com.selbero.azimov.stubserver.SampleContent;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


/**
 * The event catalogue that the "show all events" link (/data_sets) opens: the picker's tabs over
 * the stand-in's event list, its featured events and categories, a category's events, and an
 * event's detail.
 */
@RunWith(RobolectricTestRunner.class)
public class EventCatalogTest {

    @Rule
    public final ContentServerFixture app = new ContentServerFixture();

    @Before
    public void serveEvents() throws Exception {
        SampleContent.loadEvents(app.server);
    }

    @Test
    public void showAllEventsLinkListsFeaturedEventsAndCategoriesAndACategoryListsItsEvents() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW).putExtra(DualPanelActivity.EXTRA_NAVIGATION, Uri.parse("/data_sets"));
        DualPanelActivity activity = Robolectric.buildActivity(DualPanelActivity.class, link).setup().get();
        ContentServerFixture.await("the event picker",
                () -> activity.getPanelFragment(PanelSide.left) instanceof MultiEventPickerFragment);
        View picker = activity.getPanelFragment(PanelSide.left).getView();
        ContentServerFixture.await("the catalogue", () -> Views.withText(picker, "Trade fairs") != null);
        for (String shown : new String[]{"ALL EVENTS", "MY EVENTS", "RECENTLY VIEWED", "Featured", "Harbour Expo",
                "Categories", "Conferences"}) {
            assertNotNull(shown, Views.withText(picker, shown));
        }

        Views.listRow(picker, "Conferences").performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(EventListActivity.class.getName(), next.getComponent().getClassName());
        Activity category = Robolectric.buildActivity(EventListActivity.class, next).setup().get();
        View list = category.findViewById(android.R.id.content);
        ContentServerFixture.await("the category's events", () -> Views.withText(list, "Azimov Demo Days 2027") != null);
        assertNotNull(Views.withText(list, "Azimov Summit 2025"));
        assertNull(Views.withText(list, "Harbour Expo"));
    }

    @Test
    public void anEventsDetailShowsItAndItsButtonSelectsIt() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW).putExtra(DualPanelActivity.EXTRA_NAVIGATION, Uri.parse("/data_sets"));
        DualPanelActivity activity = Robolectric.buildActivity(DualPanelActivity.class, link).setup().get();
        ContentServerFixture.await("the featured event", () -> activity.getPanelFragment(PanelSide.left) != null
                && Views.withText(activity.getPanelFragment(PanelSide.left).getView(), "Harbour Expo") != null);
        Event expo = (Event) Views.listRow(activity.getPanelFragment(PanelSide.left).getView(), "Harbour Expo").getTag();

        Intent details = new Intent().putExtra("com.selbero.azimov.fragments.PidDetails_F.EXTRA_PID_OBJ", expo);
        PidDetailsActivity detail = Robolectric.buildActivity(PidDetailsActivity.class, details).setup().get();
        View shown = detail.findViewById(android.R.id.content);
        ContentServerFixture.await("the event's detail", () -> Views.withText(shown, "Harbour Expo") != null);
        assertNotNull(Views.withText(shown, "Harbour Expo is a made-up event of the sample."));

        detail.findViewById(R.id.multievent_detail_launch_btn).performClick();
        ContentServerFixture.await("the event opening", () -> shadowOf(detail).peekNextStartedActivity() != null);
        assertEquals(Loader.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        assertEquals("azimov_expo", StorageUtils.getPid());
    }
}
