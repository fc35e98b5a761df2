/*
 * Drives the contact-me form that an attendee page opens and checks what happens after a send.
 * send() waits for the form to be the top screen, fills it and submits it. A successful request
 * brings the attendee page back on top, changes its text and reaches the server with object id
 * A-2. A request that the server refuses shows an error dialog, keeps the form open and leaves no
 * A-2 entry in the stored contactRequests set.
 */
package com.selbero.azimov.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.pritelor.contactme2.ContactMeFragment;
import com.pritelor.core.product.DeviceInfo2;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.R;
import com.selbero.azimov.Screens;
import com.selbero.azimov.StartProgram;
import com.selbero.azimov.services.ContentServerFixture;
import com.selbero.azimov.services.SampleLogin;
import com.selbero.azimov.stubserver.SampleContent;

import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The contact-me section of the attendee page and its form over it: a sent request returns to the page, which remembers it; a failed one says so. */
@RunWith(RobolectricTestRunner.class)
public class ContactMeSectionTest {

    @Rule
    public final ContentServerFixture app = new ContentServerFixture();

    /** Fills in and sends the contact form, the screen on top. */
    private static void send(String message) throws InterruptedException {
        // Waits for both the fragment and its view, since the view's fields are filled right away.
        ContentServerFixture.await("the contact form", () -> Screens.screen() instanceof ContactMeFragment
                && Screens.screen().getView() != null);
        View form = Screens.screen().getView();
        ((EditText) form.findViewById(R.id.text_box)).setText(message);
        form.findViewById(R.id.submit_button).performClick();
    }

    @Test
    public void sentRequestReturnsToTheAttendeePageWhichRemembersIt() throws Exception {
        SampleLogin.logIn(app);
        // Opens the attendee page with serial 2 after the login, so the contact section is offered
        // on it.
        DualPanelActivity page = Screens.open("/attendee?serial=2");
        View button = DetailsFragmentTest.awaitText(page, "Send my details");
        // The text sits inside the view that takes the tap, so the walk goes up to the first
        // ancestor with a click listener.
        while (!button.hasOnClickListeners()) {
            button = (View) button.getParent();
        }
        button.performClick();
        send("Could we talk about lighthouse lamps?");

        // The same activity comes back on top, compared by identity, so the page was not rebuilt.
        ContentServerFixture.await("the attendee page back on top", () -> Screens.top() == page);
        assertFalse(page.isFinishing());
        // The page now shows that the details were sent, which is how it remembers the request.
        DetailsFragmentTest.awaitText(page, "Your details have been sent");
        assertEquals(1, app.server.contactMe.getRequests().size());
        // The request sent from attendee page 2 carries the object id A-2.
        assertEquals("A-2", app.server.contactMe.getRequests().get(0).objectId);
    }

    @Test
    public void failedRequestShowsItsMessageAndIsNotRemembered() throws Exception {
        // nobody has logged in, so the proxy refuses the request
        SampleContent.load(app.server);
        // Opens the form directly by its link, with original_serial A-2 and category a, without
        // any attendee page under it.
        DualPanelActivity form = Screens.open("/contact_request?original_serial=A-2&category=a");
        send("Hello");

        // The failure is shown in a dialog, and its text is read from the dialog's window.
        ContentServerFixture.await("the error message", () -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(StartProgram.texts(dialog.getWindow().getDecorView()).contains("Your details could not be sent. Please try again."));
        // The form stays open after the failure, so the user can try again.
        assertFalse(form.isFinishing());
        assertTrue(app.server.contactMe.getRequests().isEmpty());
        // The set may be missing (null default). If it exists, it must not hold aA-2, the entry
        // for this request.
        Set<String> remembered = new DeviceInfo2().getPreferences().getStringSet("contactRequests", null);
        assertTrue(String.valueOf(remembered), remembered == null || !remembered.contains("aA-2"));
    }
}
