/*
 * Robolectric tests that open the image and video links and check what their screens loaded from
 * files on the content server. screen opens a link and polls until the left panel holds a fragment
 * of the given class with a view. find walks that view tree depth-first for the first view of a
 * type. shownPicture waits for the ImageView's drawable and returns its width-to-height ratio,
 * which a uniform scaling of the picture leaves unchanged.
 */
package com.selbero.azimov.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.ScreenFixture;
import com.selbero.azimov.model.PanelSide;
import com.selbero.azimov.services.ContentServerFixture;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The picture screens show what their link names, loaded from the content server; a video link outside the app opens as a web page. */
@RunWith(RobolectricTestRunner.class)
public class MediaScreensTest {

    @Rule
    public final ScreenFixture app = new ScreenFixture();

    /**
     * Checks the view itself before its children, so a matching root is returned. For a view that
     * is not a ViewGroup, the instanceof test in the loop condition ends the loop at once, giving
     * null.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private View screen(String link, Class<?> fragment) throws InterruptedException {
        DualPanelActivity activity = app.open(link);
        ContentServerFixture.await(fragment.getSimpleName(), () -> fragment.isInstance(activity.getPanelFragment(PanelSide.left))
                && activity.getPanelFragment(PanelSide.left).getView() != null);
        return activity.getPanelFragment(PanelSide.left).getView();
    }

    /** The picture that the screen shows, fitted to its view: width / height as in the file. */
    private double shownPicture(String link, Class<?> fragment) throws InterruptedException {
        ImageView image = find(screen(link, fragment), ImageView.class);
        // Waits for a drawable with a positive intrinsic width; a width of 0 or -1, which means no
        // intrinsic size, would give a wrong ratio below.
        ContentServerFixture.await("the picture", () -> image.getDrawable() != null && image.getDrawable().getIntrinsicWidth() > 0);
        return (double) image.getDrawable().getIntrinsicWidth() / image.getDrawable().getIntrinsicHeight();
    }

    @Test
    public void imageScreensShowThePictureOfTheirLink() throws Exception {
        // the main hall's picture is 320 x 200, the floor plan 640 x 480
        String hall = app.server.getBaseUrl() + "files/pictures/main-hall.png";
        // 320 / 200 = 1.6. The full server URL is passed through Uri.encode, so its colon and
        // slashes stay inside one query value.
        assertEquals(1.6, shownPicture("/view_image?url=" + Uri.encode(hall), ImageViewerFragment.class), 0.01);
        String plan = app.server.getBaseUrl() + "files/pictures/floor-plan.png";
        // 640 / 480 is about 1.333, written 4 / 3.0 to force floating-point division and checked
        // within 0.01. The zoom screen's parameter is image_url, not url.
        assertEquals(4 / 3.0, shownPicture("/zoom_image?image_url=" + Uri.encode(plan), ZoomImageFragment.class), 0.01);
    }

    @Test
    public void videoLinkOutsideTheAppOpensAsAWebPage() throws Exception {
        String url = app.server.getBaseUrl() + "files/media/expo-tour.mp4";
        // The video link opens an HtmlFragment, and the test takes the first WebView in its view
        // tree.
        WebView page = find(screen("/video?url=" + Uri.encode(url), HtmlFragment.class), WebView.class);
        // Robolectric's WebView shadow records the last URL loaded. The test waits for one and
        // expects the video's URL unchanged.
        ContentServerFixture.await("the page loaded", () -> shadowOf(page).getLastLoadedUrl() != null);
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
    }
}
