/*
 * Robolectric tests that walk the postcard flow: intro, overlay picker, source choice, framed
 * photo and sharing. Each step opens a new screen on top, and awaitScreen polls Screens.screen()
 * for it. Camera and gallery requests show up as intents recorded by the activity's
 * ShadowActivity. The picked photo is fed back by calling the source fragment's onActivityResult
 * with a small JPEG written to a temporary folder. The last test opens the gallery link and checks
 * only its first text.
 */
package com.selbero.azimov.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;

import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.R;
import com.selbero.azimov.Screens;
import com.selbero.azimov.services.ContentServerFixture;
import com.selbero.azimov.services.SampleLogin;
import com.selbero.social.instagram.InstagramGalleryFragment;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The photo postcard: intro, overlay, source (camera or gallery), the framed photo, sharing it; the Instagram gallery. */
@RunWith(RobolectricTestRunner.class)
public class PhotoPostcardTest {

    @Rule
    public final ContentServerFixture app = new ContentServerFixture();

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    /** Waits for the screen on top: each step opens over the one before. */
    private static <T extends Fragment> T awaitScreen(Class<T> screen) throws InterruptedException {
        // Screens.screen() is read again for the return value once the wait has seen the right
        // class.
        ContentServerFixture.await("a " + screen.getSimpleName(), () -> screen.isInstance(Screens.screen()));
        return screen.cast(Screens.screen());
    }

    private static Intent awaitStarted(ShadowActivity shadow) throws InterruptedException {
        // Carries the intent out of the polling lambda, which can only return a boolean.
        java.util.concurrent.atomic.AtomicReference<Intent> started = new java.util.concurrent.atomic.AtomicReference<>();
        ContentServerFixture.await("an activity started for a result", () -> {
            // Each poll takes the next recorded start-for-result, so the camera intent is used up
            // before the gallery click and the second call sees the pick intent.
            ShadowActivity.IntentForResult next = shadow.getNextStartedActivityForResult();
            started.set(next == null ? null : next.intent);
            return next != null;
        });
        return started.get();
    }

    @Test
    public void sourceScreenWithNoOverlayChosenOpensTheOverlayPicker() throws Exception {
        // With overlay=0 the source screen does not stay on top; the overlay picker opens over it
        // instead.
        SampleLogin.open("/choose_post_source?overlay=0", ChoosePostSourceFragment.class);
        awaitScreen(OverlayPickerFragment.class);
    }

    @Test
    public void galleryPhotoFramedSavedAndShared() throws Exception {
        PostcardIntroFragment intro = SampleLogin.open("/photo_frame_creator", PostcardIntroFragment.class);
        DualPanelActivity activity = (DualPanelActivity) intro.requireActivity();
        ShadowActivity shadow = shadowOf(activity);
        intro.getView().findViewById(R.id.get_started).performClick();

        awaitScreen(OverlayPickerFragment.class).getView().findViewById(R.id.SkyAndGrassButton).performClick();
        ChoosePostSourceFragment source = awaitScreen(ChoosePostSourceFragment.class);

        // The camera permission is granted before the click, so the app starts the capture intent
        // rather than asking for permission.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        source.getView().findViewById(R.id.choose_camera).performClick();
        Intent camera = awaitStarted(shadow);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The capture intent must name an output URI for the photo to be written to.
        assertNotNull(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        source.getView().findViewById(R.id.choose_library).performClick();
        assertEquals(Intent.ACTION_PICK, awaitStarted(shadow).getAction());

        File photo = folder.newFile("photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A blank 64 x 48 bitmap compressed to JPEG at quality 90 gives a real, small image
            // file for the frame screen to decode.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Request code 1, RESULT_OK and the file's URI as data stand for the gallery's answer.
        source.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        PhotoFrameFragment frame = awaitScreen(PhotoFrameFragment.class);
        // Save gives the share screen once the photo and its overlay are loaded.
        ContentServerFixture.await("the framed photo saved", () -> {
            // Save is clicked on each poll, but only once the fragment has a view and is resumed,
            // and the polling repeats until the share screen is on top.
            if (frame.getView() != null && frame.isResumed()) {
                frame.getView().findViewById(R.id.btn_save).performClick();
            }
            return Screens.screen() instanceof SharePostcardFragment;
        });

        SharePostcardFragment share = (SharePostcardFragment) Screens.screen();
        // The share screen's navigation target is the saved file's path, and that file must be
        // non-empty.
        String path = share.getNavigation().getTargetUrl();
        assertTrue(new File(path).length() > 0);
        // Drops the intents recorded so far, so the next one read is the share chooser rather than
        // an earlier camera or gallery intent.
        shadow.clearNextStartedActivities();
        ContentServerFixture.await("the share button", () -> share.getView() != null);
        findButton(share.getView()).performClick();
        Intent chooser = shadow.getNextStartedActivity();
        // The chooser wraps the real ACTION_SEND intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared stream's last path segment must be the saved file's name; the full URI is the
        // failure message.
        assertTrue(stream.toString(), stream.getLastPathSegment().equals(new File(path).getName()));
    }

    /** Instagram can't be reached: the gallery link shows its empty state for the event's hashtag. */
    @Test
    public void instagramGalleryShowsItsEmptyStateForTheEventsHashTag() throws Exception {
        InstagramGalleryFragment gallery = SampleLogin.open("/gallery_instagram", InstagramGalleryFragment.class);
        // The first text on the gallery screen must name the event's hashtag.
        assertTrue(DirectMessagesTest.texts(gallery.getView()).get(0).contains("#azimovdemodays"));
    }

    /**
     * Checks the view itself, then only its direct children. A view that is neither a Button nor a
     * ViewGroup fails the cast with ClassCastException.
     */
    private static android.widget.Button findButton(android.view.View view) {
        if (view instanceof android.widget.Button) {
            return (android.widget.Button) view;
        }
        android.view.ViewGroup group = (android.view.ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof android.widget.Button) {
                return (android.widget.Button) group.getChildAt(i);
            }
        }
        return null;
    }
}
