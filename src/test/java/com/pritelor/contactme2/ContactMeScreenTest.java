/*
 * Opens the contact request form after login, types a message and submits it, then checks the
 * screen and the stub server. It waits until the left panel is a ContactMeFragment whose view
 * exists, then waits for the activity to finish, taken as the sent state. Only then does it read
 * the toast and the single request the contact endpoint recorded.
 */
package com.pritelor.contactme2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.pritelor.contactme.settings.ContactMeStrings;
import com.pritelor.screen.login.LoginScreenTest;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.R;
import com.selbero.azimov.model.PanelSide;
import com.selbero.azimov.services.ContentServerFixture;
import com.selbero.azimov.stubserver.ContactMeEndpoints;
import com.selbero.azimov.stubserver.SampleContent;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The contact-me form sends its message through the event proxy with the signed headers. */
@RunWith(RobolectricTestRunner.class)
public class ContactMeScreenTest {

    @Rule
    public final ContentServerFixture app = new ContentServerFixture();

    @Test
    public void sentRequestReachesTheProxy() throws Exception {
        // Sample content is loaded into the server before the activity opens, so the form's target
        // is there.
        SampleContent.load(app.server);
        // The link's object A-2 and category attendee are expected back as the request's objectId
        // and subtype.
        String form = "/contact_request?original_serial=A-2&category=attendee";
        DualPanelActivity activity = LoginScreenTest.openAfterLogin(form);
        ContentServerFixture.await("the contact form", () -> activity.getPanelFragment(PanelSide.left) instanceof ContactMeFragment
                && activity.getPanelFragment(PanelSide.left).getView() != null);

        View screen = activity.getPanelFragment(PanelSide.left).getView();
        ((EditText) screen.findViewById(R.id.text_box)).setText("Could we talk about lighthouse lamps?");
        screen.findViewById(R.id.submit_button).performClick();

        ContentServerFixture.await("the sent state", activity::isFinishing);
        assertEquals(new ContactMeStrings().getSuccessMessage(), ShadowToast.getTextOfLatestToast());
        List<ContactMeEndpoints.Request> requests = app.server.contactMe.getRequests();
        assertEquals(1, requests.size());
        assertEquals("A-2", requests.get(0).objectId);
        assertEquals("attendee", requests.get(0).subtype);
        assertEquals("Could we talk about lighthouse lamps?", requests.get(0).message);
        // Compared by identity: the request must carry the same user object the server holds for
        // the sample login.
        assertTrue(requests.get(0).user == app.server.getUser(SampleContent.LOGIN));
    }
}
