/*
 * Seeds FriendStore directly with one friend and a share record for event "2", which skips the
 * sign-in-based share flow, then opens the friend's page by its link. The test checks that the
 * page shows the shared session and the friend's name, and not a session that was not shared. The
 * sample database is opened first so that the page can resolve the event serial to its session.
 */
package com.selbero.azimov.fragments;

import static org.junit.Assert.assertFalse;

import android.view.View;

import com.pritelor.core.navigation3.Attendee;
import com.selbero.azimov.model.DataObjectType;
import com.selbero.azimov.services.ContentServerFixture;
import com.selbero.azimov.services.SampleLogin;
import com.selbero.azimov.t.ShareableFriend;
import com.selbero.azimov.v.store.FriendStore;

import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A friend's page (/friend) shows the sessions the friend shares, as the share flow stores them after
 * the friend_share answer (the flow itself starts at a sign-in service, where nobody is signed in).
 */
@RunWith(RobolectricTestRunner.class)
public class FriendScheduleTest {

    @Rule
    public final ContentServerFixture app = new ContentServerFixture();

    @Test
    public void aFriendsPageShowsTheSharedSessions() throws Exception {
        ContentServerFixture.openSampleDatabase(app.context);
        FriendStore.getInstance().replaceFriends(Collections.singletonList(new Attendee("fb-77", "Ines Varga", null, null)));
        ShareableFriend shared = new ShareableFriend("fb-77");
        // Only event 2 is shared, which is why the keynote asserted absent at the end must not
        // appear.
        shared.addSharedObject(DataObjectType.EVENT, "2");
        FriendStore.getInstance().markShared(Collections.singletonList(shared));

        FriendScheduleFragment page = SampleLogin.open("/friend?serial=fb-77", FriendScheduleFragment.class);
        // Reads from the window's decor view rather than the fragment's view, so text drawn
        // anywhere in the activity counts.
        View screen = page.getActivity().getWindow().getDecorView();
        ContentServerFixture.await("the friend's sessions",
                () -> AttendeeDirectoryTest.texts(screen).contains("Workshop: Offline-First Apps"));
        ContentServerFixture.await("the friend's name", () -> AttendeeDirectoryTest.texts(screen).contains("Ines Varga"));
        assertFalse(AttendeeDirectoryTest.texts(screen).contains("Opening Keynote: Building Calm Software"));
    }
}
