/*
 * Checks that picking a suggested tag on the tags screen saves it to the stub server's profile for
 * the logged-in user. The test logs in from sample content, opens the tags screen through a link
 * that carries the attendee id, clicks "Sailing" in the suggestions and then the menu's save item.
 * It waits with ContentServerFixture.await after each step, because the screens and the server
 * reply arrive later.
 */
package com.selbero.azimov.fragments;

import static org.junit.Assert.assertEquals;

import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ListView;

import com.pritelor.screen.login.LoginScreenTest;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.R;
import com.selbero.azimov.Screens;
import com.selbero.azimov.model.PanelSide;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.ContentServerFixture;
import com.selbero.azimov.stubserver.SampleContent;
import com.selbero.azimov.util.AppUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

/** Choosing the user's own tags from the attendee list's tags, sent as a profile update. */
@RunWith(RobolectricTestRunner.class)
public class TagsSelectionTest {

    @Rule
    public final ContentServerFixture app = new ContentServerFixture();

    @Test
    public void chosenTagIsSentAsProfileUpdate() throws Exception {
        SampleContent.load(app.server);
        // Waiting for the venue list in the left panel means login has finished before the
        // attendee id is read for the link.
        DualPanelActivity activity = LoginScreenTest.openAfterLogin("/venues");
        ContentServerFixture.await("the login", () -> activity.getPanelFragment(PanelSide.left) instanceof VenueListFragment);

        AppUtil.LinkOpener.createForActivity(activity,
                "/tags_selection?serial=" + AttendeeApi.getInstance().getAttendeeId()).open();
        // The view must exist as well as the fragment, because the next lines call findViewById on
        // it.
        ContentServerFixture.await("the tags screen", () -> Screens.screen() instanceof AddTagsFragment
                && Screens.screen().getView() != null);
        AddTagsFragment screen = (AddTagsFragment) Screens.screen();
        ListView suggestions = screen.getView().findViewById(R.id.list_auto_complete);
        // Suggestions are filled after the screen shows, so the test polls until "Sailing" is
        // among the list's texts.
        ContentServerFixture.await("the suggested tags", () -> AttendeeDirectoryTest.texts(suggestions).contains("Sailing"));

        // The index of "Sailing" in the texts is used both as the child view to click and as its
        // adapter position, with an id of 0.
        int position = AttendeeDirectoryTest.texts(suggestions).indexOf("Sailing");
        suggestions.performItemClick(suggestions.getChildAt(position), position, 0);
        // The fragment's options menu is inflated into a RoboMenu so the test can reach it; index
        // 1 is taken as the save item, and its action view is clicked.
        RoboMenu menu = new RoboMenu(activity);
        screen.onCreateOptionsMenu(menu, new MenuInflater(activity));
        MenuItem save = menu.getItem(1);
        save.getActionView().performClick();

        // The test first waits for the "tags" key to appear, so the equality check below does not
        // run before the upload arrives; the profile holds the tags as a JSON array string.
        ContentServerFixture.await("the tags sent",
                () -> app.server.getUser(SampleContent.LOGIN).profile.containsKey("tags"));
        assertEquals("[\"Sailing\"]", app.server.getUser(SampleContent.LOGIN).profile.get("tags"));
        // After the save, the tags screen closes and the activity that opened it is back on top.
        ContentServerFixture.await("the screen that opened the tags", () -> Screens.top() == activity);
    }
}
