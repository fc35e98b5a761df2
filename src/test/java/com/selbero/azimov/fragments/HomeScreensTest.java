/*
 * Opens each kind of home screen by its in-app link in DualPanelActivity: an HTML page, a web URL,
 * the action-link tiles, discover, a tabs link, the intro pager, and picture and video
 * interstitials. For each one it checks what that screen shows or loads. awaitMaster is the common
 * step: it waits for the expected fragment class in the left panel and idles the main looper
 * before returning it. The texts and withText helpers then read rows that an adapter inflates. One
 * test changes the settings and action_links tables first, then reloads the settings and clears
 * cached preferences so the tiles are built from the changed rows.
 */
package com.selbero.azimov.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.pritelor.screen.intro.IntroPagerFragment;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.R;
import com.selbero.azimov.Screens;
import com.selbero.azimov.Settings;
import com.selbero.azimov.model.PanelSide;
import com.selbero.azimov.model2.CachePreferences;
import com.selbero.azimov.model2.Database;
import com.selbero.azimov.services.ContentServerFixture;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The home screens of the sample event, each opened by its in-app link in DualPanelActivity. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreensTest {

    @Rule
    public final ContentServerFixture app = new ContentServerFixture();

    private static DualPanelActivity open(String link) {
        return Screens.open(link);
    }

    /**
     * Uses the left panel as the master panel. On a timeout it rethrows with the fragment that was
     * actually there, which names the wrong screen in the failure. Idling the main looper
     * afterwards lets posted work finish before the caller reads the fragment's views.
     */
    private static <T extends Fragment> T awaitMaster(DualPanelActivity activity, Class<T> wanted) throws Exception {
        try {
            ContentServerFixture.await("a " + wanted.getSimpleName() + " in the master panel",
                    () -> wanted.isInstance(activity.getPanelFragment(PanelSide.left)));
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + ", not " + activity.getPanelFragment(PanelSide.left));
        }
        ShadowLooper.idleMainLooper();
        return wanted.cast(activity.getPanelFragment(PanelSide.left));
    }

    /** Opens the action links' tiles and waits until at least the given number of rows are listed. */
    private static ListView awaitTiles(int rows) throws Exception {
        ListView list = awaitMaster(open("/action_links"), ActionLinksFragment.class).getListView();
        ContentServerFixture.await("the tiles", () -> {
            ShadowLooper.idleMainLooper();
            return list.getAdapter().getCount() >= rows;
        });
        return list;
    }

    /**
     * Differs from DirectMessagesTest.texts only in skipping empty TextViews, so blank labels do
     * not pad the list printed on failure.
     */
    private static List<String> texts(View view) {
        List<String> result = new ArrayList<>();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).length() > 0) {
            result.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                result.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return result;
    }

    /** The visible text view with this text under the view, or null. */
    public static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())
                && view.getVisibility() == View.VISIBLE) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void pageLinkShowsTheEventsPage() throws Exception {
        HtmlFragment page = awaitMaster(open("/html?page=1200"), HtmlFragment.class);

        // The page is loaded as HTML data with a base URL rather than as a URL, so the shadow's
        // last loaded data holds the page body.
        String html = shadowOf((WebView) page.getView()).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("Sample Square tram stop"));
    }

    @Test
    public void webLinkLoadsItsUrl() throws Exception {
        // Uri.encode turns the whole URL into one query value, so its slashes and colon stay
        // inside the url parameter.
        String url = app.server.getBaseUrl() + "terms_of_use";
        HtmlFragment page = awaitMaster(open("/web?url=" + Uri.encode(url)), HtmlFragment.class);

        assertEquals(url, shadowOf((WebView) page.getView()).getLastLoadedUrl());
    }

    @Test
    public void tilesListTheLinksAndATapOpensTheirScreen() throws Exception {
        // Seven rows is the minimum the sample content gives: two section headers, their links and
        // a row of tiles.
        ListView list = awaitTiles(7);
        ListAdapter adapter = list.getAdapter();
        List<String> shown = new ArrayList<>();
        View venues = null;
        for (int i = 0; i < adapter.getCount(); i++) {
            // Passing a null convertView inflates a fresh row for each position, independent of
            // which rows the ListView has laid out.
            View row = adapter.getView(i, null, list);
            shown.addAll(texts(row));
            View tile = withText(row, "Venues");
            // Keeps the first row that holds a visible "Venues" text; later matches do not replace
            // it. The row, not the text view, is kept, because the row is what gets clicked.
            venues = venues != null ? venues : tile == null ? null : row;
        }
        // the two sections' headers, their links, and the row of tiles
        assertTrue(shown.toString(), shown.containsAll(List.of("Explore", "Venues", "Getting There", "House Rules",
                "Watch", "Opening Keynote Video", "Schedule", "About")));

        venues.performClick();
        awaitMaster(Screens.top(), VenueListFragment.class);
        // The tap opens a new activity, so the check reads the navigation stack of Screens.top(),
        // not of the tiles' activity.
        assertEquals("/venues", Screens.top().getNavigationStack().getCurrent().getPath());
    }

    @Test
    public void galleryPreviewTileWithoutAnInstagramHashtagLeavesTheOtherTilesShown() throws Exception {
        // Removes the hashtag setting and adds a gallerypreview link (serial 1299, section 1200,
        // sort_order 0) so that the preview tile has no hashtag to show. Settings.reload and
        // clearAll make the app read these changed rows instead of cached values.
        Database.getOpenDatabase().getDatabase().execSQL("DELETE FROM settings WHERE key = ?",
                new Object[]{"API_instagram_hashtag"});
        Database.getOpenDatabase().getDatabase().execSQL("INSERT INTO action_links (serial, parent_ref,"
                + " navigation_page_ref, action_sections_ref, title, picture_url_android, action_type, action_value,"
                + " sort_order) VALUES (?, '0', 0, 1200, 'Photos', '', 'gallerypreview', '', 0)", new Object[]{1299});
        Settings.reload();
        CachePreferences.getInstance().clearAll();

        // Eight rows: the seven of the plain tiles test plus the inserted gallery preview link.
        ListView list = awaitTiles(8);
        ListAdapter adapter = list.getAdapter();
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            shown.addAll(texts(adapter.getView(i, null, list)));
        }
        assertTrue(shown.toString(), shown.containsAll(List.of("Explore", "Venues", "Getting There", "House Rules")));
    }

    @Test
    public void discoverShowsTheLinkedSessionsSpeakersAndVenues() throws Exception {
        // group_id=home selects the discover group; the check expects sessions, a speaker and a
        // venue in the rows.
        DiscoverFragment discover = awaitMaster(open("/discover?group_id=home"), DiscoverFragment.class);
        ListView list = discover.getView().findViewById(R.id.listView);
        ContentServerFixture.await("the discover rows", () -> list.getAdapter().getCount() > 0);

        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            shown.addAll(texts(list.getAdapter().getView(i, null, list)));
        }
        assertTrue(shown.toString(), shown.containsAll(List.of("Opening Keynote: Building Calm Software",
                "Workshop: Offline-First Apps", "Mira Quellen", "Main Hall")));
    }

    @Test
    public void tabsLinkShowsTheTabsItNames() throws Exception {
        // A JSON array of two tabs, each with a url and a title, passed encoded as one query
        // value. The pager must show exactly two pages, with the second titled by the second
        // entry.
        String tabs = "[{\"url\":\"/venues\",\"title\":\"Venues\"},{\"url\":\"/html?page=1200\",\"title\":\"Getting There\"}]";
        TabsFragment shown = awaitMaster(open("/tabs?tabs=" + Uri.encode(tabs)), TabsFragment.class);

        ViewPager pager = shown.getView().findViewById(R.id.vp_fragment_viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("Getting There", pager.getAdapter().getPageTitle(1).toString());
    }

    @Test
    public void introLinkShowsTheIntroPages() throws Exception {
        IntroPagerFragment intro = awaitMaster(open("/intro"), IntroPagerFragment.class);
        ContentServerFixture.await("the first intro page",
                () -> withText(intro.getView(), "Welcome to Azimov Demo Days") != null);
    }

    @Test
    public void interstitialLinkShowsThePictureThenItsRedirect() throws Exception {
        // interstitial_duration=1 keeps the picture short. Screens.awaitOver returns the activity
        // opened over this one, which must show the /venues list that the link itself names.
        DualPanelActivity activity = open("/venues?interstitial_fg_url=interstitial_picture&interstitial_duration=1");
        InterstitialImageFragment interstitial = awaitMaster(activity, InterstitialImageFragment.class);
        ImageView picture = interstitial.getView().findViewById(R.id.iv_picture);
        assertNotNull(picture.getDrawable());

        awaitMaster(Screens.awaitOver(activity), VenueListFragment.class);
    }

    @Test
    public void interstitialVideoLinkPlaysTheVideoThenItsRedirect() throws Exception {
        // The bytes are never decoded; the test checks only the URI given to the VideoView and
        // triggers completion by hand.
        String video = app.server.addFile("welcome.mp4", new byte[16], "video/mp4");
        DualPanelActivity activity = open("/venues?interstitial_fg_url=" + Uri.encode(video));
        InterstitialVideoFragment interstitial = awaitMaster(activity, InterstitialVideoFragment.class);
        VideoView player = interstitial.getView().findViewById(R.id.vv_video);
        assertEquals(video, shadowOf(player).getVideoURIString());

        // Calling the completion listener directly, with no player, acts as the end of playback
        // and starts the redirect to /venues.
        shadowOf(player).getOnCompletionListener().onCompletion(null);
        awaitMaster(Screens.awaitOver(activity), VenueListFragment.class);
    }
}
