package com.selbero.azimov.fragments;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.R;
import com.selbero.azimov.model.PanelSide;
import com.selbero.azimov.services.ContentServerFixture;
import com.selbero.azimov.services.SampleLogin;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The message bar of an attendee's page opens the conversation with that attendee, where a typed message is sent. */
@RunWith(RobolectricTestRunner.class)
public class AttendeeMessageBarTest {

    @Rule
    public final ContentServerFixture app = new ContentServerFixture();

    @After
    public void close() {
        SampleLogin.closeAll();
    }

    @Test
    public void theMessageBarSendsToTheAttendee() throws Exception {
        SampleLogin.logIn(app);
        DetailsFragment page = SampleLogin.open("/attendee?serial=1500", DetailsFragment.class);
        DualPanelActivity activity = (DualPanelActivity) page.getActivity();
        View screen = activity.getWindow().getDecorView();
        ContentServerFixture.await("the message bar", () -> AttendeeDirectoryTest.texts(screen).contains("Message"));

        AttendeeDirectoryTest.clickText(screen, "Message");
        ContentServerFixture.await("the conversation", () -> activity.getPanelFragment(PanelSide.left) instanceof DirectMessageConversationFragment
                && activity.getPanelFragment(PanelSide.left).getView() != null
                && AttendeeDirectoryTest.texts(activity.getPanelFragment(PanelSide.left).getView()).contains("Yes, see you in the main hall."));
        DirectMessageConversationFragment conversation = (DirectMessageConversationFragment) activity.getPanelFragment(PanelSide.left);
        assertTrue(AttendeeDirectoryTest.texts(conversation.getView()).contains("Ines Varga"));
        ((EditText) conversation.getView().findViewById(R.id.edit_text_message)).setText("Coffee after the keynote?");
        conversation.getView().findViewById(R.id.btn_send).performClick();

        ContentServerFixture.await("the message on the server", () -> app.server.social.hasDirectMessage(1, 1500, "Coffee after the keynote?"));
        ContentServerFixture.await("the message in the conversation",
                () -> DirectMessagesTest.messages(conversation).contains("Coffee after the keynote?"));
    }
}
