/*
 * Shows the message conversation with one other attendee, whose id travels as the serial of the
 * navigation that opened the fragment. A cursor loader queries the stored messages with that
 * attendee, and every finished load marks the thread read. Event-bus events for new messages or
 * for sent pending messages restart the loader. A starter message carried in the navigation is
 * sent once in initViews, and a saved-state flag stops it from being sent again when the fragment
 * is recreated.
 */
package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.loader.content.Loader;

import com.pritelor.analytics.ScreenViewEvent;
import com.pritelor.core.product.Product;
import com.selbero.azimov.R;
import com.selbero.azimov.adapters.ConversationMessageAdapter;
import com.selbero.azimov.adapters.RowAdapter;
import com.selbero.azimov.t.Nav;
import com.selbero.azimov.model2.Attendee2;
import com.selbero.azimov.data.favorites.DirectMessageStore;
import com.selbero.azimov.services.ConsentHelper;
import com.selbero.azimov.util.AppUtil;
import com.selbero.azimov.util.ReplaceInfoUtil;

/**
 * Direct messages to a single attendee
 */
public class DirectMessageConversationFragment extends BaseMessageFragment {

    /**
     * The other attendee's name
     */
    private TextView otherAttendeeName;

    /**
     * Whether the starter message was already sent
     */
    private boolean starterMessageSent;

    /**
     * Open the conversation with an attendee
     *
     * @param otherAttendeeId
     */
    public static void openMessages(long otherAttendeeId) {
        // Builds the navigation that getAttendeeId reads back: the id is stored as the serial
        // string, so 42 becomes serial 42.
        final Nav nav = new Nav("/messages");
        nav.setSerial(Long.toString(otherAttendeeId));
        ReplaceInfoUtil.post(nav);
    }

    /**
     * On a new message from this attendee reload
     *
     * @param message
     */
    @com.squareup.otto.Subscribe
    public void onNewDirectMessageReceived(ConsentHelper.NewMessageEvent message) {
        // Reloads only when this conversation's attendee id is among the event's ids.
        if (message.attendeeIds.contains(getAttendeeId())) {
            restartLoader();
        }
    }

    /**
     * On a sent pending message reload
     *
     * @param message
     */
    @com.squareup.otto.Subscribe
    public void onPendingDirectMessageSent(ConsentHelper.PendingMessageSentEvent message) {
        // Reloads for any sent pending message, whichever conversation it belongs to.
        restartLoader();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout from getLayoutId so a subclass can supply another one. The view is
        // not attached here; the container only provides layout params.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle state) {
        // otherAttendeeName, looked up after this call, is later used by initViews, which writes
        // the title into it or hides it.
        super.onViewCreated(view, state);

        // remember
        otherAttendeeName = view.findViewById(R.id.other_attendee_name);
    }

    /**
     * Layout res id
     *
     * @return
     */
    protected int getLayoutId() {
        return R.layout.direct_message_conversation;
    }

    @Override
    protected RowAdapter createAdapter() {
        return new ConversationMessageAdapter(this);
    }

    /**
     * Reload messages
     */
    @Override
    protected void reloadData() {
        // Reloading asks ConsentHelper to refresh messages rather than restarting the loader
        // itself.
        ConsentHelper.getInstance().refreshMessages(requireActivity());
    }

    /**
     * Post a new message
     *
     * @param text
     */
    @Override
    protected void postMessage(String text) {
        // Stores the message locally as sent to the current attendee, then tracks a Send event.
        DirectMessageStore.insertSentMessage(requireActivity(), getAttendeeId(), text);
        trackEvent("Send", "DirectMessageConversation_F");
    }

    /**
     * The empty error id
     *
     * @return
     */
    @Override
    protected int getEmptyErrorRes() {
        return R.string.attendee_direct_message_mandatory;
    }

    @Override
    protected void initViews(Bundle state) {
        super.initViews(state);

        // get attendee
        final int attendeeId = getAttendeeId();
        // With no serial the id is -1, and the attendee is built from that value.
        final Attendee2 otherAttendee = new Attendee2(attendeeId);

        // set title
        final String title = otherAttendee.getFullName();
        // Shown as a dialog, the name goes to the dialog title and the header view is hidden;
        // otherwise it goes into the header view.
        if (getShowsDialog()) {
            getDialog().setTitle(title);
            otherAttendeeName.setVisibility(View.GONE);
        } else {
            otherAttendeeName.setText(title);
        }

        // track
        Product.getInstance().getAnalytics().track(new ScreenViewEvent("DirectMessageConversation_F/" + title));

        // any starting message?
        if (state != null && state.getBoolean("starter_message_sent")) {
            // Restores the flag saved by onSaveInstanceState, so a recreated fragment does not
            // send the starter message again.
            starterMessageSent = true;
        }
        final Nav nav = getNavigation();
        if (nav != null) {
            String starterMessage = nav.getMessage();
            if (!starterMessageSent && !TextUtils.isEmpty(starterMessage)) {
                // The starter message is sent once for this navigation.
                starterMessageSent = true;
                sendMessage(starterMessage);
            }
        }
    }

    /**
     * Id of the other attendee, or -1
     *
     * @return
     */
    private int getAttendeeId() {
        final Nav nav = getNavigation();
        if (nav != null) {
            String attendeeId = nav.getSerial();
            if (AppUtil.isNotEmpty(attendeeId)) {
                // The serial is parsed with Integer.parseInt, so it must be a decimal int; a
                // missing or empty serial gives -1.
                return Integer.parseInt(attendeeId);
            }
        }
        return -1;
    }


    /**
     * Create messages cursor loader
     *
     * @param id
     * @param args
     *
     * @return
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Queries messages with the current attendee, using -1 when the navigation has no id.
        return DirectMessageStore.queryMessagesWith(requireActivity(), getAttendeeId());
    }

    /**
     * Display messages
     *
     * @param loader
     * @param cursor
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        super.onLoadFinished(loader, cursor);

        // mark as read
        final int attendeeId = getAttendeeId();
        // Runs after every load, so each reload triggered by an incoming message also marks the
        // thread read.
        ConsentHelper.getInstance().markThreadRead(requireActivity(), attendeeId);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the starter-message flag under the key that initViews reads.
        outState.putBoolean("starter_message_sent", starterMessageSent);
    }

    @Override
    public boolean usesEventBus() {
        return true;
    }
}
