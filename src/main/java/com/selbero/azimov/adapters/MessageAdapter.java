package com.selbero.azimov.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritelor.config.Strings;
import com.selbero.azimov.R;
import com.selbero.azimov.model2.Attendee2;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.ViewUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Subclasses supply each row's message text and sender from the cursor.
 */
public abstract class MessageAdapter extends RowAdapter {

    private final DateFormat dateFormat;
    private final DateFormat timeFormat;
    /**
     * Holds the fragment passed to the constructor, alongside the activity field set from its
     * activity.
     */
    private final androidx.fragment.app.Fragment fragment;

    public MessageAdapter(androidx.fragment.app.Fragment fragment, View.OnClickListener listener) {

        // super
        super(fragment.getActivity(), null, listener);

        // activity?
        this.activity = fragment.getActivity();
        this.fragment = fragment;

        // formatters
        this.dateFormat = new SimpleDateFormat("MMM d, hh:mma");
        // "hh:mma" gives 12-hour time with a marker, e.g. "03:07PM". The date form gives e.g. "Mar
        // 5, 03:07PM". SimpleDateFormat is not thread-safe, so formatDate should be called from
        // one thread only.
        this.timeFormat = new SimpleDateFormat("hh:mma");

    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);

        // bind to cursor
        Attendee2 sender = getSender(cursor);
        // The avatar and sender name are bound only when the cursor yields a sender.
        if (sender != null) {
            ImageView imgAvatar = (ImageView) view.findViewById(R.id.thumbnail);
            TextView txtSender = (TextView) view.findViewById(R.id.sender_name);
            bindAvatar(context, sender, imgAvatar);
            bindSender(sender, txtSender);
        }

        // message
        TextView txtTitle = (TextView) view.findViewById(R.id.message);
        // getKey supplies the message text shown in the row.
        String title = getKey(cursor);
        setText(txtTitle, title);

    }

    /**
     * Format date for display
     *
     */
    protected String formatDate(String date) {
        Date parsed = DateUtil.parseDatetime(date);
        // A message from today shows only the time. Any other day shows the month, day and time.
        if (DateUtil.isSameDay(parsed, DateUtil.now())) {
            return this.timeFormat.format(parsed);
        }
        return this.dateFormat.format(parsed);
    }

    /**
     * Bind the sender name
     *
     * @param sender
     * @param txtSender
     */
    protected void bindSender(Attendee2 sender, TextView txtSender) {
        // Attendees without a name show the configured anonymous name.
        String senderName = sender.hasName() ? sender.getName() : Strings.streamAnonymousName();
        setText(txtSender, senderName);
    }
    /**
     * Bind the avatar
     *
     * @param attendee
     * @param imgThumbnail
     */
    protected void bindAvatar(Context context, final Attendee2 attendee, ImageView imgThumbnail) {

        View.OnClickListener ocl = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the avatar opens details only for attendees that have a name.
                if (attendee.hasName()) {
                    Attendee2.openDetail(attendee.getId());
                }
            }
        };
        // set?
        bindImage(imgThumbnail, attendee.getPictureUrl(), ViewUtils.getPlaceholderDrawable(context, ViewUtils.PlaceholderType.ATTENDEE));
        imgThumbnail.setOnClickListener(ocl);

    }

    /**
     * Message text of the row
     *
     * @param cursor
     * @return
     */
    protected abstract String getKey(Cursor cursor);

    /**
     * Sender of the row
     *
     * @param c
     * @return
     */
    protected abstract Attendee2 getSender(Cursor c);
}
