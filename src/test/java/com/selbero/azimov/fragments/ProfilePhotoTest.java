/*
 * Drives the user's own attendee page in Robolectric against the fixture's server and checks that
 * two profile changes land in the server's record for the sample user. The photo test points the
 * upload setting at the fixture and taps the last child of the picture background. It then picks
 * the gallery in the dialog, hands a freshly written PNG back as the gallery's result, and
 * compares it byte for byte with what the recorded picture URL serves. The names test opens the
 * edit screen over the page, changes the first name and triggers the save menu item. Each step
 * polls with ContentServerFixture.await because screens, dialogs and uploads finish
 * asynchronously.
 */
package com.selbero.azimov.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.Screens;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.model2.Database;
import com.selbero.azimov.services.ContentServerFixture;
import com.selbero.azimov.services.SampleLogin;
import com.selbero.azimov.stubserver.SampleContent;
import com.selbero.azimov.stubserver.User;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/**
 * The user's own attendee page: its change photo button uploads the picture chosen in the gallery,
 * its Edit button opens the names for editing, and Save sends them as a profile update.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfilePhotoTest {

    @Rule
    public final ContentServerFixture app = new ContentServerFixture();

    @Test
    public void pictureChosenInTheGalleryReachesTheServer() throws Exception {
        // The login has to come first, so that the attendee page is the user's own and the server
        // has a user record to update.
        SampleLogin.logIn(app);
        // the sample event's upload URL names the start command's port
        Database.getOpenDatabase().getDatabase().execSQL("INSERT OR REPLACE INTO settings (key, value) VALUES (?, ?)",
                new Object[]{"ANDROID_API_url_upload_image", app.server.getBaseUrl() + "v1/profile/upload-image/"});
        // The settings are reloaded after the row is written, so the app reads the upload address
        // just inserted.
        Settings.reload();
        // The storage permission is granted before the page opens, so the app's permission check
        // already sees it as granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        DetailsFragment page = SampleLogin.open("/attendee?serial=1", DetailsFragment.class);
        DualPanelActivity activity = (DualPanelActivity) page.getActivity();
        // The wait needs more than one child, because the change photo button is taken to be the
        // last child of the background; clicking earlier could hit a different view.
        ContentServerFixture.await("the change photo button", () -> activity.findViewById(R.id.detail_picture_bg) != null
                && ((ViewGroup) activity.findViewById(R.id.detail_picture_bg)).getChildCount() > 1);
        ViewGroup pictureBackground = activity.findViewById(R.id.detail_picture_bg);
        pictureBackground.getChildAt(pictureBackground.getChildCount() - 1).performClick();

        // The picture dialog is found by its fragment tag "dialog" and is only cast once it
        // exists.
        ContentServerFixture.await("the picture dialog",
                () -> activity.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        // The dialog's view is created after the fragment is added, so its gallery button can't be
        // looked up until getView is non-null.
        ContentServerFixture.await("its gallery button", () -> dialog.getView() != null);
        dialog.getView().findViewById(R.id.gallery).performClick();

        ShadowActivity shadow = shadowOf(activity);
        // Robolectric records started activities instead of launching them;
        // getNextStartedActivityForResult removes the gallery intent from that queue, and the
        // intent is later used to route the result.
        ContentServerFixture.await("the gallery", () -> shadow.peekNextStartedActivityForResult() != null);
        Intent gallery = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());

        // An 8 by 8 pixel ARGB bitmap saved as PNG in the cache directory gives a small file whose
        // bytes can be compared after the round trip.
        File picture = new File(activity.getCacheDir(), "chosen.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // RESULT_OK with the file's URI as data stands in for the gallery's answer and sets off
        // the upload.
        shadow.receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        User user = app.server.getUser(SampleContent.LOGIN);
        // The upload counts as done once the server's profile for the login holds a picture_url
        // entry.
        ContentServerFixture.await("the upload", () -> user.profile.containsKey("picture_url"));
        // Reading the served URL and matching every byte of the local file shows the file reached
        // the server without being altered.
        try (InputStream served = new URL(user.profile.get("picture_url")).openStream()) {
            assertArrayEquals(Files.readAllBytes(picture.toPath()), served.readAllBytes());
        }
    }

    @Test
    public void editedNamesAreSavedToTheProfile() throws Exception {
        SampleLogin.logIn(app);
        DetailsFragment page = SampleLogin.open("/attendee?serial=1", DetailsFragment.class);
        DualPanelActivity activity = (DualPanelActivity) page.getActivity();
        View screen = activity.getWindow().getDecorView();
        // The Edit button is found by its visible text through the AttendeeDirectoryTest helpers,
        // not by an id.
        ContentServerFixture.await("the Edit button", () -> AttendeeDirectoryTest.texts(screen).contains("Edit"));
        AttendeeDirectoryTest.clickText(screen, "Edit");

        // The edit screen opens as a new activity over the page, and awaitOver returns that
        // activity.
        DualPanelActivity edit = Screens.awaitOver(activity);
        // isShown is also checked, so the field is laid out and visible before its text is read.
        ContentServerFixture.await("the name fields", () -> edit.findViewById(R.id.first_name) != null
                && edit.findViewById(R.id.first_name).isShown());
        EditText firstName = edit.findViewById(R.id.first_name);
        // The field starts with the first name stored for the sample user.
        assertEquals("Mira", firstName.getText().toString());
        firstName.setText("Mirabel");
        // The options menu is rebuilt and the main looper drained before the save item is looked
        // up; performIdentifierAction returns false if the item is not in the menu.
        edit.invalidateOptionsMenu();
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(edit).getOptionsMenu().performIdentifierAction(R.id.menu_item_save, 0));

        User user = app.server.getUser(SampleContent.LOGIN);
        // The save is proven by the server's profile, whose first_name becomes the edited value.
        ContentServerFixture.await("the profile update", () -> "Mirabel".equals(user.profile.get("first_name")));
    }
}
