/*
 * Robolectric tests of the social network screens against the social data of the content server.
 * The first test leaves the feed through the side menu, comes back with Screens.back, and checks
 * that the same fragment instance shows its posts again. The second opens the feed logged out and
 * logs in. It then sends a new post with a photo, opens one post by its uuid, and opens a feed
 * filtered to one hashtag. Screen texts come from DirectMessagesTest.texts and sent posts from
 * app.server.social.findPost.
 */
package com.selbero.azimov.fragments;

import static com.selbero.azimov.fragments.DirectMessagesTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.Gravity;
import android.widget.EditText;

import androidx.drawerlayout.widget.DrawerLayout;

import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.R;
import com.selbero.azimov.Screens;
import com.selbero.azimov.model.PanelSide;
import com.selbero.azimov.t.Nav;
import com.selbero.azimov.services.ContentServerFixture;
import com.selbero.azimov.services.SampleLogin;
import com.selbero.azimov.util.ReplaceInfoUtil;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/** The private social network: logging in from the feed, a new post, one post, a hashtag. */
@RunWith(RobolectricTestRunner.class)
public class PrivateSocialNetworkTest {

    @Rule
    public final ContentServerFixture app = new ContentServerFixture();

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void feedIsShownAgainWhenTheScreenComesBackFromTheBackStack() throws Exception {
        // Logging in first lets the feed load its posts as soon as it opens.
        SampleLogin.logIn(app);
        PrivateSocialNetworkFragment feed = SampleLogin.open("/psn", PrivateSocialNetworkFragment.class);
        ContentServerFixture.await("the feed", () -> texts(feed.getView()).contains("Slides from my talk are up #slides"));
        DualPanelActivity activity = (DualPanelActivity) feed.requireActivity();

        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // false opens the drawer without animation, so its state changes at once.
        drawer.openDrawer(Gravity.LEFT, false);
        // Posts a Nav for /venues while the drawer is open, and the test then waits for it to
        // replace the feed in the left panel.
        ReplaceInfoUtil.post(new Nav("/venues"));
        // Compares by reference: any other fragment in the left panel means the feed was replaced.
        ContentServerFixture.await("the side menu's screen", () -> activity.getPanelFragment(PanelSide.left) != feed);
        drawer.closeDrawer(Gravity.LEFT, false);
        Screens.back();
        // Back must restore the same feed instance with a recreated view that shows the posts
        // again.
        ContentServerFixture.await("the feed again", () -> activity.getPanelFragment(PanelSide.left) == feed
                && feed.getView() != null && texts(feed.getView()).contains("Slides from my talk are up #slides"));
    }

    @Test
    public void feedPostWithPhotoOnePostAndHashTag() throws Exception {
        PrivateSocialNetworkFragment feed = SampleLogin.open("/psn", PrivateSocialNetworkFragment.class);
        // Logged out, the feed shows the login subtitle; after logIn the same fragment shows posts
        // without being reopened.
        assertTrue(texts(feed.getView()).contains(feed.getString(R.string.psn_login_subtitle)));
        SampleLogin.logIn(app);
        ContentServerFixture.await("the feed", () -> texts(feed.getView()).contains("Slides from my talk are up #slides"));

        PsnPostFragment post = SampleLogin.open("/psn_post", PsnPostFragment.class);
        File photo = folder.newFile("photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Request code 1223 with RESULT_OK and the file URI hands the post screen a picked photo.
        post.onActivityResult(1223, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ContentServerFixture.await("the photo picked",
                () -> ((android.widget.ImageView) post.getView().findViewById(R.id.iv_picture)).getDrawable() != null);
        ((EditText) post.getView().findViewById(R.id.et_message)).setText("Morning run by the river #run");
        // A RoboMenuItem with the menu_post id calls the post action as a menu tap would.
        post.onOptionsItemSelected(new RoboMenuItem(R.id.menu_post));
        ContentServerFixture.await("the post on the server",
                () -> app.server.social.findPost("Morning run by the river #run") != null);
        JSONObject sent = app.server.social.findPost("Morning run by the river #run");
        // The hashtag is sent without its #, first in hash_tags; the large_image key shows the
        // photo was sent too.
        assertEquals("run", sent.getJSONArray("hash_tags").getString(0));
        assertTrue(sent.has("large_image"));

        // The post's uuid, taken from the server's data, is passed as the serial parameter.
        String coffee = app.server.social.findPost("Coffee corner is open on level 2 #coffee #demodays").getString("uuid");
        PrivateSocialMessageFragment one = SampleLogin.open("/psn_message?serial=" + coffee, PrivateSocialMessageFragment.class);
        ContentServerFixture.await("the post's comment", () -> texts(one.getView()).contains("The oat latte is excellent."));

        // some_filters=coffee keeps only posts tagged coffee, so the slides post must be absent.
        PrivateSocialNetworkFragment tagged = SampleLogin.open("/psn?some_filters=coffee", PrivateSocialNetworkFragment.class);
        ContentServerFixture.await("the tagged feed",
                () -> texts(tagged.getView()).contains("Coffee corner is open on level 2 #coffee #demodays"));
        assertFalse(texts(tagged.getView()).contains("Slides from my talk are up #slides"));
    }
}
