package com.selbero.azimov;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.selbero.azimov.fragments.ScheduleFragment;
import com.selbero.azimov.fragments.TabsFragment;
import com.selbero.azimov.fragments.VenueListFragment;
import com.selbero.azimov.model.PanelSide;
import com.selbero.azimov.services.ContentServerFixture;
import com.selbero.azimov.util.AppUtil;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The main screen over the sample event database: the drawer lists the menu of the database's
 * navigation tables, and the master panel shows the screen that was asked for.
 */
@RunWith(RobolectricTestRunner.class)
public class DualPanelActivityTest {

    /** The sample event database, opened as the Loader opens it. */
    @Rule
    public final ContentServerFixture app = new ContentServerFixture();

    private ActivityController<DualPanelActivity> controller;

    @After
    public void close() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private DualPanelActivity start(Intent intent) {
        controller = Robolectric.buildActivity(DualPanelActivity.class, intent).setup();
        return controller.get();
    }

    /** The menu and the first screen are read off the main thread: waits for the panel to show the screen. */
    private static Fragment awaitMaster(DualPanelActivity activity, Class<? extends Fragment> wanted)
            throws InterruptedException {
        ContentServerFixture.await("a " + wanted.getSimpleName() + " in the master panel",
                () -> wanted.isInstance(activity.getPanelFragment(PanelSide.left)));
        return activity.getPanelFragment(PanelSide.left);
    }

    private static RecyclerView awaitMenu(DualPanelActivity activity) throws InterruptedException {
        RecyclerView menu = activity.findViewById(R.id.rv_menu_items);
        ContentServerFixture.await("the drawer's menu", () -> menu.getChildCount() > 0);
        return menu;
    }

    private static String rowTitle(RecyclerView menu, int position) {
        TextView name = menu.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.row_menudrawer_tab_name);
        return name == null ? null : name.getText().toString();
    }

    @Test
    public void withoutNavigationTheFirstMenuItemsScreenIsShown() throws Exception {
        DualPanelActivity activity = start(new Intent(Intent.ACTION_MAIN));

        // "Schedule" is the item marked default_selection
        awaitMaster(activity, ScheduleFragment.class);
        assertEquals("/schedule", activity.getNavigationStack().getCurrent().getPath());
    }

    @Test
    public void navigationWithoutAScreenShowsTheFirstMenuItemsScreen() throws Exception {
        // after a passwordless login the Loader routes to /first-screen, which no screen is registered for
        Intent intent = new Intent(Intent.ACTION_MAIN)
                .putExtra(DualPanelActivity.EXTRA_NAVIGATION, Uri.parse("/first-screen"));
        DualPanelActivity activity = start(intent);

        awaitMaster(activity, ScheduleFragment.class);
    }

    @Test
    public void choosingADrawerItemOpensItsScreen() throws Exception {
        DualPanelActivity activity = start(new Intent(Intent.ACTION_MAIN));
        awaitMaster(activity, ScheduleFragment.class);
        RecyclerView menu = awaitMenu(activity);

        // a section header, then the section's items in sort order
        assertEquals("Venues", rowTitle(menu, 3));
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(Gravity.LEFT, false);
        menu.findViewHolderForAdapterPosition(3).itemView.performClick();

        // the side menu replaces the screen in place
        awaitMaster(activity, VenueListFragment.class);
        assertEquals("/venues", activity.getNavigationStack().getCurrent().getPath());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void navigationExtraIsShownInsteadOfTheFirstItem() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN)
                .putExtra(DualPanelActivity.EXTRA_NAVIGATION, Uri.parse("/venues"));
        DualPanelActivity activity = start(intent);

        awaitMaster(activity, VenueListFragment.class);
    }

    @Test
    public void inAppLinkWithTabsOpensTheTabsScreen() throws Exception {
        DualPanelActivity activity = start(new Intent(Intent.ACTION_MAIN));
        awaitMaster(activity, ScheduleFragment.class);

        String tabs = "[{\"url\":\"/venues\",\"title\":\"Venues\"},{\"url\":\"/about\",\"title\":\"About\"}]";
        AppUtil.LinkOpener.createForActivity(activity, "/venues?tabs=" + Uri.encode(tabs)).open();

        // opened from the schedule, the screen runs in an activity of its own over it
        ContentServerFixture.await("the activity started over the schedule", () -> Screens.top() != null);
        Fragment shown = awaitMaster(Screens.top(), TabsFragment.class);
        assertEquals("/tabs", Screens.top().getNavigationStack().getCurrent().getPath());
        ShadowLooper.idleMainLooper();
        ViewPager pager = shown.getView().findViewById(R.id.vp_fragment_viewpager);
        assertEquals(2, pager.getAdapter().getCount());
    }
}
