/*
 * Logs in against the fixture's content server, opens the inbox and then one conversation by their
 * in-app links, and checks what each screen shows. It then types a message, sends it, and checks
 * it both on the server and in the conversation's list. The two static helpers read the screen in
 * different ways: texts walks the laid-out view tree and is also imported by LiveSessionTest,
 * while messages reads rows from the list's cursor adapter, so it sees a row whether or not a view
 * was laid out for it.
 */
package com.selbero.azimov.fragments;

import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.services.ContentServerFixture;
import com.selbero.azimov.services.SampleLogin;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Direct messages after logging in: the threads, a conversation, and sending a message. */
@RunWith(RobolectricTestRunner.class)
public class DirectMessagesTest {

    /**
     * Gives each test its own fixture; the server field on it is what the last step queries for
     * the sent message.
     */
    @Rule
    public final ContentServerFixture app = new ContentServerFixture();

    /**
     * Walks the tree depth-first, each parent before its children. Visibility is checked only on
     * the TextView itself, so a visible TextView under a hidden parent is still collected.
     */
    static List<String> texts(View view) {
        List<String> result = new ArrayList<>();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            result.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                result.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return result;
    }

    /** The messages of the conversation's list, as its adapter gives them to the list. */
    static List<String> messages(DirectMessageConversationFragment conversation) {
        List<String> result = new ArrayList<>();
        ListAdapter adapter = conversation.getListView().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Reads column index 3 of each row's cursor as the message text, so the test depends
            // on the column order of the adapter's query.
            result.add(((Cursor) adapter.getItem(i)).getString(3));
        }
        return result;
    }

    @Test
    public void threadsShowTheServersMessagesAndASentMessageReachesTheServer() throws Exception {
        SampleLogin.logIn(app);

        DirectMessageThreadsFragment inbox = SampleLogin.open("/inbox", DirectMessageThreadsFragment.class);
        // Waits on one thread's text first, so the assertion on the other thread runs after the
        // list has loaded; the assertion's message is the whole text list, which shows what was on
        // screen if it fails.
        ContentServerFixture.await("the threads", () -> texts(inbox.getView()).contains("Great, I'll save you a seat."));
        assertTrue(texts(inbox.getView()).toString(), texts(inbox.getView()).contains("Thanks for the workshop notes!"));

        DirectMessageConversationFragment conversation =
                SampleLogin.open("/messages?serial=1500", DirectMessageConversationFragment.class);
        ContentServerFixture.await("the conversation",
                () -> texts(conversation.getView()).contains("Yes, see you in the main hall."));
        assertTrue(texts(conversation.getView()).contains("Ines Varga"));

        ((EditText) conversation.getView().findViewById(R.id.edit_text_message)).setText("Row 3, left side.");
        conversation.getView().findViewById(R.id.btn_send).performClick();
        // 1500 is the conversation serial from the link above; the server is checked before the
        // list, so a later failure points at the display rather than at the send.
        ContentServerFixture.await("the message on the server", () -> app.server.social.hasDirectMessage(1, 1500, "Row 3, left side."));
        ContentServerFixture.await("the message in the conversation", () -> messages(conversation).contains("Row 3, left side."));
    }
}
