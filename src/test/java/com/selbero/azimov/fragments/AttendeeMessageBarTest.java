/*
 * Opens attendee pages after a sample login and works the message bar. Message leads to the
 * conversation fragment, where a typed message reaches the server and the thread. Email is refused
 * at first and, after the secondary consent, opens a dialog whose text is sent as an e-mail. With
 * CONFIG_email_edit_enabled set to 1, Email instead asks to add an address to the user's profile.
 * For attendee 1301, opened without a login, the bar is hidden. Every check waits through
 * ContentServerFixture.await, because the page and the server calls finish on their own schedule.
 */
package com.selbero.azimov.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.Screens;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.model2.Database;
import com.selbero.azimov.services.ConsentHelper;
import com.selbero.azimov.services.ContentServerFixture;
import com.selbero.azimov.services.SampleLogin;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The message bar of an attendee's page: Message opens the conversation with that attendee, where a typed message is
 * sent; Email sends an e-mail once the user has agreed to e-mails.
 */
@RunWith(RobolectricTestRunner.class)
public class AttendeeMessageBarTest {

    @Rule
    public final ContentServerFixture app = new ContentServerFixture();

    @Test
    public void theMessageBarSendsToTheAttendee() throws Exception {
        // The login comes before the page opens, so the page is built for a logged-in user.
        SampleLogin.logIn(app);
        DetailsFragment page = SampleLogin.open("/attendee?serial=1500", DetailsFragment.class);
        DualPanelActivity activity = (DualPanelActivity) page.getActivity();
        View screen = activity.getWindow().getDecorView();
        ContentServerFixture.await("the message bar", () -> AttendeeDirectoryTest.texts(screen).contains("Message"));

        AttendeeDirectoryTest.clickText(screen, "Message");
        // Waits for an earlier message in the thread, so the history has loaded before a new
        // message is typed and sent.
        ContentServerFixture.await("the conversation", () -> Screens.screen() instanceof DirectMessageConversationFragment
                && Screens.screen().getView() != null
                && AttendeeDirectoryTest.texts(Screens.screen().getView()).contains("Yes, see you in the main hall."));
        DirectMessageConversationFragment conversation = (DirectMessageConversationFragment) Screens.screen();
        assertTrue(AttendeeDirectoryTest.texts(conversation.getView()).contains("Ines Varga"));
        ((EditText) conversation.getView().findViewById(R.id.edit_text_message)).setText("Coffee after the keynote?");
        // The message field is filled just before, so the send button posts that text.
        conversation.getView().findViewById(R.id.btn_send).performClick();

        // The server must hold the message with ids 1 and 1500 and the typed text. Only then is
        // the thread checked for it.
        ContentServerFixture.await("the message on the server", () -> app.server.social.hasDirectMessage(1, 1500, "Coffee after the keynote?"));
        ContentServerFixture.await("the message in the conversation",
                () -> DirectMessagesTest.messages(conversation).contains("Coffee after the keynote?"));
    }

    @Test
    public void theEmailButtonSendsAnEmailOnceTheUserAgreed() throws Exception {
        SampleLogin.logIn(app);
        DetailsFragment page = SampleLogin.open("/attendee?serial=1500", DetailsFragment.class);
        View screen = page.getActivity().getWindow().getDecorView();
        ContentServerFixture.await("the email button", () -> AttendeeDirectoryTest.texts(screen).contains("Email"));
        // The first tap comes before any consent and is expected to show the refusal text on the
        // screen.
        AttendeeDirectoryTest.clickText(screen, "Email");
        ContentServerFixture.await("the refusal", () -> AttendeeDirectoryTest.texts(screen)
                .contains("Add an email address to your profile to send emails."));

        AtomicReference<Boolean> agreed = new AtomicReference<>();
        // The consent is reported through the callback. The wait for it makes sure the change is
        // done before Email is tapped again.
        ConsentHelper.getInstance().setSecondaryConsent(true, agreed::set);
        ContentServerFixture.await("the consent", () -> agreed.get() != null);
        AttendeeDirectoryTest.clickText(screen, "Email");
        // The second tap opens a dialog, taken as the latest alert dialog.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Runs the main looper's pending tasks before the dialog's views are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) dialog.findViewById(R.id.message_body)).setText("Could you send me the workshop slides?");
        // The positive button sends the text typed into message_body.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        ContentServerFixture.await("the email on the server",
                () -> app.server.emails.hasEmail(1, 1500, "Could you send me the workshop slides?"));
        // The toast is checked last, after the server has the e-mail.
        ContentServerFixture.await("the confirmation", () -> "Email sent".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void withEmailEditingOnTheEmailButtonOffersToAddTheUsersOwnAddress() throws Exception {
        SampleLogin.logIn(app);
        // Writes the setting into the open database. It has no effect until the reload below.
        Database.getOpenDatabase().getDatabase().execSQL("INSERT OR REPLACE INTO settings (key, value) VALUES (?, ?)",
                new Object[]{"CONFIG_email_edit_enabled", "1"});
        // Reloads the settings so the new row is used when the page is built.
        Settings.reload();
        DetailsFragment page = SampleLogin.open("/attendee?serial=1500", DetailsFragment.class);
        View screen = page.getActivity().getWindow().getDecorView();
        ContentServerFixture.await("the email button", () -> AttendeeDirectoryTest.texts(screen).contains("Email"));

        AttendeeDirectoryTest.clickText(screen, "Email");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // With the setting on, the tap shows a dialog whose message offers to add an address to
        // the user's profile.
        assertEquals("Your profile has no email address. Add one now?", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void theMessageBarIsHiddenWhenNeitherMessagesNorEmailsCanBeSent() throws Exception {
        // No login is made before this page opens.
        DetailsFragment page = SampleLogin.open("/attendee?serial=1301", DetailsFragment.class);
        ContentServerFixture.await("the message bar hidden",
                () -> page.getView() != null && page.getBottomBarView().getVisibility() == View.GONE);
    }
}
