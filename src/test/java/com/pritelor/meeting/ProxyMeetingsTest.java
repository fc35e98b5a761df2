package com.pritelor.meeting;

import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.pritelor.proxy.ProxyEventTest;
import com.selbero.azimov.R;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.Screens;
import com.selbero.azimov.StartProgram;
import com.selbero.azimov.fragments.DetailsFragment;
import com.selbero.azimov.fragments.FavoritesTabsFragment;
import com.selbero.azimov.fragments.FavoritesTabsFragmentTest;
import com.selbero.azimov.model.PanelSide;
import com.selbero.azimov.model2.Event;
import com.selbero.azimov.model2.json.FavConfig;
import com.selbero.azimov.multievent.Views;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.ContentServerFixture;
import com.selbero.azimov.stubserver.SampleContent;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertTrue;

/**
 * Meetings from the meeting source that the product picks for an event whose settings switch the
 * proxy's meetings on (MeetingDataSource), brought in by the remote meetings sync (RemoteDataSync)
 * when the favourites screen opens, listed on its agenda tab, a meeting opening its page (/meeting).
 */
@RunWith(RobolectricTestRunner.class)
public class ProxyMeetingsTest {

    @Rule
    public final ContentServerFixture app = new ContentServerFixture();

    @Test
    public void proxyMeetingsAreOnTheAgendaAndOpenTheirPage() throws Exception {
        FavConfig.reset();
        Event event = ProxyEventTest.listProxyEvent(app);
        ViewPager pager = agendaOfTheLinkedAccount(event);
        ContentServerFixture.await("the meetings on the agenda",
                () -> StartProgram.texts(pager).contains("Meeting with Lumefield Instruments"));
        List<String> texts = StartProgram.texts(pager);
        // beside the session registered on the proxy, with its time and place
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Workshop: Offline-First Apps", "11:45 AM - 12:15 PM",
                "Meeting with Lumefield Instruments", "Expo Hall, stand 1")));

        Views.listRow(pager, "Meeting with Lumefield Instruments").performClick();
        ContentServerFixture.await("the meeting's page", () -> Screens.screen() instanceof DetailsFragment);
        View page = Screens.screen().getView();
        ContentServerFixture.await("the meeting's organizer", () -> StartProgram.texts(page).toString().contains("Ines Lumefield"));
    }

    @Test
    public void aMeetingWithoutPlaceOrStatusIsOnTheAgenda() throws Exception {
        FavConfig.reset();
        Event event = ProxyEventTest.listProxyEvent(app);
        app.server.proxy.addMeeting(app.server.getUser(SampleContent.LOGIN), new JSONObject().put("id", "1802")
                .put("name", "Coffee with the organisers").put("start_time", "2027-05-12T08:00:00Z")
                .put("end_time", "2027-05-12T08:30:00Z"));
        ViewPager pager = agendaOfTheLinkedAccount(event);
        ContentServerFixture.await("the meeting on the agenda",
                () -> StartProgram.texts(pager).contains("Coffee with the organisers"));
    }

    /** Logs in on the proxy event, links the account and shows the favourites' agenda tab. */
    private static ViewPager agendaOfTheLinkedAccount(Event event) throws Exception {
        FragmentActivity picker = ProxyEventTest.choose(event);
        assertTrue(ProxyEventTest.logIn(picker, SampleContent.LOGIN, SampleContent.PASSWORD));
        // chosen again, the event links the proxy's identity to the user's account
        ProxyEventTest.choose(event);
        ContentServerFixture.await("the linked account", () -> AttendeeApi.getInstance().isLoggedIn());

        DualPanelActivity activity = FavoritesTabsFragmentTest.open("/favorites");
        ContentServerFixture.await("the favourites screen",
                () -> activity.getPanelFragment(PanelSide.left) instanceof FavoritesTabsFragment);
        ViewPager pager = activity.getPanelFragment(PanelSide.left).getView().findViewById(R.id.view_pager);
        pager.setCurrentItem(4);
        return pager;
    }
}
