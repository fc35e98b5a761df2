/*
 * Fills an event_row view with one meeting. The given convertView is reused, or a new row is
 * inflated, and each child view is set only when the layout contains it. The time text comes from
 * formatTime, and a tap posts a Nav for the meeting through ReplaceInfoUtil.
 */
package com.selbero.azimov.rows;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.MeetingListItem;
import com.selbero.azimov.model2.MeetingObject;
import com.selbero.azimov.t.Nav;
import com.selbero.azimov.util.ImageUtils;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.ViewUtils;

import java.text.DateFormat;
import java.util.Date;

/**
 * The agenda row of a meeting (event_row): its time, name, location and picture; a tap opens the
 * meeting.
 */
public class ObjectRowBuilder implements MeetingListItem {

    private final MeetingObject meeting;
    private final FragmentActivity activity;

    public ObjectRowBuilder(MeetingObject meeting, FragmentActivity activity) {
        this.meeting = meeting;
        this.activity = activity;
    }

    @Override
    public View buildView(View convertView) {
        // Inflated with no parent, so the root's layout_ attributes take effect only once a list
        // adds the view.
        View view = convertView != null ? convertView
                : LayoutInflater.from(activity).inflate(R.layout.event_row, null, false);

        TextView name = view.findViewById(R.id.name);
        if (name != null) {
            name.setText(meeting.getName());
        }
        TextView date = view.findViewById(R.id.date);
        if (date != null) {
            // For a meeting without a start time, formatTime passes an empty string here.
            ViewUtils.setTextOrGone(date, formatTime(meeting.getStartTime(), meeting.getEndTime()));
        }
        TextView subtitle = view.findViewById(R.id.subtitle);
        if (subtitle != null) {
            ViewUtils.setTextOrGone(subtitle, meeting.getLocation());
        }
        ImageView thumbnail = view.findViewById(R.id.thumbnail);
        if (thumbnail != null) {
            ImageUtils.ImageLoader.load(thumbnail, meeting.getPicture())
                    .placeholder(ViewUtils.PlaceholderType.EVENT)
                    .start();
        }
        // The listener is set again on every bind, so a reused view opens the meeting it now shows
        // rather than an earlier one.
        view.setOnClickListener(v -> ReplaceInfoUtil.post(new Nav(meeting)));
        return view;
    }

    /**
     * "start - end" in the short time format; "" without a start.
     */
    private static String formatTime(Date start, Date end) {
        // Without a start the text is empty, even when an end time is known.
        if (start == null) {
            return "";
        }
        // Uses the short time style of the default locale, for example 9:00 AM or 09:00.
        DateFormat format = DateFormat.getTimeInstance(DateFormat.SHORT);
        String text = format.format(start);
        // Start 9:00 and end 10:30 give "9:00 AM - 10:30 AM"; without an end, only "9:00 AM" is
        // returned.
        return end == null || TextUtils.isEmpty(text) ? text : text + " - " + format.format(end);
    }
}
