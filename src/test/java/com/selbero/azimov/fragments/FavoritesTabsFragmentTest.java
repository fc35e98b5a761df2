/*
 * Opens /favorites in DualPanelActivity and checks the pager of favourites tabs: their count,
 * their titles, and that a session favourited through a FavoriteView is listed. The @Before method
 * resets FavConfig before each test, so no test starts from a config state left behind by an
 * earlier one. The open helper only passes through to Screens.open and is public, so other tests
 * can call it.
 */
package com.selbero.azimov.fragments;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.selbero.azimov.R;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.Screens;
import com.selbero.azimov.StartProgram;
import com.selbero.azimov.model.PanelSide;
import com.selbero.azimov.model2.Event2;
import com.selbero.azimov.model2.json.FavConfig;
import com.selbero.azimov.services.ContentServerFixture;
import com.selbero.azimov.view.FavoriteView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** /favorites over the sample event: the tabs of its favourites config, each listing what was favourited. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTabsFragmentTest {

    @Rule
    public final ContentServerFixture app = new ContentServerFixture();

    @Before
    public void readConfigAgain() {
        FavConfig.reset();
    }

    public static DualPanelActivity open(String link) {
        return Screens.open(link);
    }

    @Test
    public void favouritedSessionIsListedOnTheSessionsTab() throws Exception {
        DualPanelActivity activity = open("/favorites");
        // Creates the star with no attribute set and never attaches it to a layout; binding it to
        // event 1 and clicking it is the only step that favourites the session.
        FavoriteView star = new FavoriteView(activity, null);
        star.bind(new Event2(1), null, activity);
        star.performClick();

        ContentServerFixture.await("the favourites screen",
                () -> activity.getPanelFragment(PanelSide.left) instanceof FavoritesTabsFragment);
        View screen = activity.getPanelFragment(PanelSide.left).getView();
        ViewPager pager = screen.findViewById(R.id.view_pager);
        // The config gives seven tabs, with Sessions at index 0 and Notes at index 6; a change to
        // the tab list breaks these three asserts.
        assertEquals(7, pager.getAdapter().getCount());
        assertEquals("Sessions", pager.getAdapter().getPageTitle(0));
        assertEquals("Notes", pager.getAdapter().getPageTitle(6));

        ContentServerFixture.await("the favourite session listed",
                () -> StartProgram.texts(pager).contains("Opening Keynote: Building Calm Software"));
        // A session that was never favourited must stay off the list, so the tab shows favourites
        // rather than every session.
        assertEquals(false, StartProgram.texts(pager).contains("Closing Remarks"));
    }

    @Test
    public void tabNamedInTheLinkIsShownEvenWhenItIsTheFirstTab() throws Exception {
        // The link gives both an index (selected_tab=2) and a tab name (tab=Sessions); the
        // expected current item 0 shows the name wins, even when it points to the first tab, which
        // is also the pager's default.
        DualPanelActivity activity = open("/favorites?selected_tab=2&tab=Sessions");
        ContentServerFixture.await("the favourites screen",
                () -> activity.getPanelFragment(PanelSide.left) instanceof FavoritesTabsFragment);
        ViewPager pager = activity.getPanelFragment(PanelSide.left).getView().findViewById(R.id.view_pager);
        assertEquals(0, pager.getCurrentItem());
    }
}
