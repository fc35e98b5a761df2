/*
 * Renders a meeting's schedule as one details row, coloured from the theme: the formatted
 * start-to-end range is the title and the location is the subtitle. getAttachState decides whether
 * the row is attached at all. It admits only MeetingObject items that have a start time, which the
 * cast in createView relies on.
 */
package com.selbero.azimov.detail.section;

import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.interfaces.ContentHost;
import com.selbero.azimov.interfaces.FormItem;
import com.selbero.azimov.model2.DataObject;
import com.selbero.azimov.model2.Event2;
import com.selbero.azimov.model2.MeetingObject;
import com.selbero.azimov.model2.ThemeManager;
import com.selbero.azimov.util.ViewUtils;

/**
 * When and where a meeting takes place: its time span, and its location below.
 */
public class ScheduleItem extends DetailsSection {

    public ScheduleItem(Cursor cursor, ContentHost host, DataObject item) {
        super(cursor, host, item);
    }

    @Override
    protected View createView(ViewGroup parent) {
        // The cast relies on getAttachState having attached only MeetingObject items; any other
        // item type would throw ClassCastException here.
        MeetingObject meeting = (MeetingObject) item;
        String time = Event2.formatDateRange(meeting.getStartTime(), meeting.getEndTime(), null);
        ViewUtils.RowBuilder builder = ViewUtils.RowBuilder.of(getContext(), time);
        builder.setTitleColor(ThemeManager.getColor(Controller.getAppContext(),
                R.color.details_row_title_textColor));
        String location = meeting.getLocation();
        // TextUtils.isEmpty is true for both null and "", so a meeting without a location gets a
        // title-only row.
        if (!TextUtils.isEmpty(location)) {
            builder.setSubtitle(location);
            builder.setSubtitleColor(ThemeManager.getColor(Controller.getAppContext(),
                    R.color.details_row_subtitle_textColor));
        }
        return builder.build();
    }

    /**
     * Shown for meetings that have a start time.
     */
    @Override
    public FormItem.VisibilityState getAttachState() {
        // instanceof is false for null, so a null item is not attached either.
        if (item instanceof MeetingObject && ((MeetingObject) item).getStartTime() != null) {
            return FormItem.VisibilityState.VISIBLE;
        }
        return FormItem.VisibilityState.NOT_ATTACHED;
    }
}
