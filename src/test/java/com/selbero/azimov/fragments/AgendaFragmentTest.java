/*
 * Opens the favourites screen with sessions 4 and 1 made favourites, moves its pager to item 4 and
 * checks the texts the pager shows first. Day headers and session rows are expected in date order.
 * Session 1 (May 12) is listed before session 4 (May 13) even though 4 was made a favourite first.
 */
package com.selbero.azimov.fragments;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.selbero.azimov.R;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.StartProgram;
import com.selbero.azimov.model.PanelSide;
import com.selbero.azimov.model2.json.FavConfig;
import com.selbero.azimov.services.ContentServerFixture;
import com.selbero.azimov.services.FavoriteSyncTest;

import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The agenda tab of /favorites: the favourite sessions and the meetings, by day. */
@RunWith(RobolectricTestRunner.class)
public class AgendaFragmentTest {

    @Rule
    public final ContentServerFixture app = new ContentServerFixture();

    @Test
    public void favouriteSessionsAreListedUnderTheirDays() throws Exception {
        // Resets the favourites configuration so the favourites screen reads it again for this
        // test.
        FavConfig.reset();
        // Sessions are made favourites in reverse order so the test checks the sorting by day, not
        // the order of tapping.
        FavoriteSyncTest.favourite(4);
        FavoriteSyncTest.favourite(1);

        DualPanelActivity activity = FavoritesTabsFragmentTest.open("/favorites");
        ContentServerFixture.await("the favourites screen",
                () -> activity.getPanelFragment(PanelSide.left) instanceof FavoritesTabsFragment);
        View screen = activity.getPanelFragment(PanelSide.left).getView();
        ViewPager pager = screen.findViewById(R.id.view_pager);
        pager.setCurrentItem(4);

        // Waits for the second day's session, which means both days have loaded before the texts
        // are read.
        ContentServerFixture.await("the agenda", () -> StartProgram.texts(pager).contains("Talk: Maps Without a Network"));
        // Each session gives four texts (time, title, type) under its day header, so the first
        // eight cover two days with one session each.
        List<String> texts = StartProgram.texts(pager);
        // the agenda page comes first, with a header for each day
        assertEquals(Arrays.asList("Wednesday, May 12", "9:00 AM", "Opening Keynote: Building Calm Software", "Keynote",
                "Thursday, May 13", "9:30 AM", "Talk: Maps Without a Network", "Talk"), texts.subList(0, 8));
    }
}
