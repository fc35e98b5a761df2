/*
 * Binds 1:1 conversation messages from a cursor read by fixed column positions: 0 message id, 1
 * sender attendee id, 2 sent-by-me flag, 3 key, 4 timestamp and 5 delivered flag. isSentByMe picks
 * the right or left row layout, and it decides whether getSender returns the current user or an
 * Attendee2 built from column 1. bindView tags the row with the id and the sent flag, then shows
 * either the formatted date in the subtitle color or a pending label in its own color.
 */
package com.selbero.azimov.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.model2.Attendee2;
import com.selbero.azimov.services.AttendeeApi;

/**
 * Adapter for a list of messages in a 1:1 conversation
 */
public class ConversationMessageAdapter extends MessageAdapter {

    // current user
    private final Attendee2 currentUser;

    public ConversationMessageAdapter(final androidx.fragment.app.Fragment fragment) {
        super(fragment, null);
        // Read once here; getSender returns this same object for every row sent by me.
        this.currentUser = AttendeeApi.getInstance().getCurrentAttendee();
    }

    @Override
    protected int getLayoutIdForCursor(Cursor cursor) {
        return isSentByMe(getCursor()) ?
                R.layout.row_direct_message_conversation_right :
                R.layout.row_direct_message_conversation_left;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // super
        super.bindView(view, context, cursor);

        // parse
        long id = cursor.getLong(0);
        String timestamp = cursor.getString(4);

        // is this message delivered or not
        boolean isDelivered = (cursor.getInt(5) == 1);

        // tag
        bindTag(view, id);

        // is this sent by me
        view.setTag(R.id.tag_attendee_message_sent, isSentByMe(cursor));

        // date
        TextView tvDate = (TextView) view.findViewById(R.id.date_time);
        // message
        String text;
        int textColor;
        // Delivered means column 5 is exactly 1; any other value, for example 0, shows the pending
        // label instead of a date.
        if (isDelivered) {
            // format the date, uses same style as superclass
            text = super.formatDate(timestamp);
            textColor = context.getResources().getColor(R.color.row_subtitle_textColor);

        } else {
            // pending message
            text = context.getString(R.string.attendee_direct_message_pending);
            textColor = context.getResources().getColor(R.color.attendee_direct_message_pending);
        }

        // One call serves both branches, so only the text and its color differ.
        setTextWithStyle(tvDate, text, textColor, null);

    }

    @Override
    protected String getKey(Cursor cursor) {
        return cursor.getString(3);
    }

    @Override
    protected Attendee2 getSender(Cursor cursor) {
        // Sent messages reuse the current user; received ones get a new Attendee2 built from the
        // sender id in column 1.
        return isSentByMe(cursor) ?
                currentUser :
                new Attendee2(cursor.getInt(1));
    }

    /**
     * If the message is sent by me
     */
    private boolean isSentByMe(Cursor cursor) {
        // Column 2 is a 0/1 flag; only exactly 1 counts as sent by me.
        return cursor.getInt(2) == 1;
    }
}
