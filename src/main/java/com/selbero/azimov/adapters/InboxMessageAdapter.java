/*
 * Binds inbox rows, one per conversation thread, and opens the thread for a tapped row. Each row
 * is tagged with the integer in column 1, which openThread reads back from the view tag; getSender
 * builds an Attendee2 from the same value. The date comes from the timestamp column, parsed and
 * then formatted by RelativeDateFormatter. An accent-colored badge shows column 3 minus column 4
 * when that difference is positive.
 */
package com.selbero.azimov.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.fragments.DirectMessageConversationFragment;
import com.selbero.azimov.model2.Attendee2;
import com.selbero.azimov.model2.ThemeManager;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.RelativeDateFormatter;

import java.util.Date;

/**
 * Adapter for the direct messages screen
 */
public class InboxMessageAdapter extends MessageAdapter {

    /**
     * Constructor
     *
     * @param fragment the calling fragment
     */
    public InboxMessageAdapter(final androidx.fragment.app.Fragment fragment) {
        // The listener is a lambda calling the static openThread, so it holds no adapter state.
        super(fragment, (view -> openThread(view)));
    }

    /**
     * Opens a message conversation thread
     *
     * @param view the target view
     */
    private static void openThread(View view) {
        // Expects the clicked view's plain tag to be an Integer; a tag of another type fails this
        // cast.
        DirectMessageConversationFragment.openMessages(((Integer) view.getTag()).intValue());
    }

    @Override
    protected int getLayoutIdForCursor(Cursor cursor) {
        return R.layout.row_direct_message_inbox;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // super
        super.bindView(view, context, cursor);

        // unread count
        int unreadCount = cursor.getInt(3) - cursor.getInt(4);

        // tag
        bindTag(view, cursor.getInt(1));

        // date
        String dateString = cursor.getString(cursor.getColumnIndex("timestamp"));
        // The parsed date is passed to RelativeDateFormatter along with the adapter's context.
        Date dateParsed = DateUtil.parseDatetime(dateString);
        // format
        String dateFormatted = new RelativeDateFormatter().format(dateParsed, this.context);
        ((TextView) view.findViewById(R.id.tv_date)).setText(dateFormatted);

        // notification badge
        TextView tvUnreadCount = (TextView) view.findViewById(R.id.unread_count);
        // The accent color is applied on every bind, whether the badge ends up shown or hidden.
        tvUnreadCount.setBackgroundColor(ThemeManager.getColor(Controller.getAppContext(), R.color.colorAccent));
        // Example: column 3 = 7 and column 4 = 5 gives 2, shown as "2"; a result of 0 or below
        // hides the badge.
        if (unreadCount > 0) {
            setVisible(tvUnreadCount, true);
            setText(tvUnreadCount, Integer.toString(unreadCount));

        } else {
            // hide
            setVisible(tvUnreadCount, false);
        }
    }

    @Override
    protected String getKey(Cursor cursor) {
        // Column 2 serves as the row key.
        return cursor.getString(2);
    }

    @Override
    protected Attendee2 getSender(Cursor cursor) {
        // Built from column 1, the same value that is tagged on the row for opening the thread.
        return new Attendee2(cursor.getInt(1));
    }

}
