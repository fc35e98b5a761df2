package com.selbero.azimov.factory;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selbero.azimov.interfaces.SectionBinder;
import com.selbero.azimov.t.ScheduleItem;
import com.selbero.azimov.util.ImageUtils;

/**
 * Shows an event's ticket status in a list row: only the status picture, without the link to the
 * ticket page (a tap on the row opens the event).
 */
public class TicketCallbackLite implements SectionBinder {

    @Override
    public View createView(ScheduleItem scheduleItem, ViewGroup parent) {
        ImageView imageTicketStatus = new ImageView(parent.getContext());
        int size = Math.round(24 * parent.getResources().getDisplayMetrics().density);
        parent.addView(imageTicketStatus, new ViewGroup.LayoutParams(size, size));
        bindView(scheduleItem, imageTicketStatus);
        return imageTicketStatus;
    }

    @Override
    public void bindView(ScheduleItem scheduleItem, View convertView) {
        ImageUtils.ImageLoader.load((ImageView) convertView, scheduleItem.ticketStatus).start();
    }
}
