/*
 * Shows a schedule item's ticket status image and, when tapped, opens its ticket URL through the
 * /web route. createView inflates the layout into the parent and binds it at once, while bindView
 * can also be called on its own with an existing view.
 */
package com.selbero.azimov.factory;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selbero.azimov.R;
import com.selbero.azimov.t.Nav;
import com.selbero.azimov.t.ScheduleItem;
import com.selbero.azimov.interfaces.SectionBinder;
import com.selbero.azimov.util.ImageUtils;
import com.selbero.azimov.util.ReplaceInfoUtil;

public class TicketDetailSection implements SectionBinder {
    @Override
    public View createView(ScheduleItem scheduleItem, ViewGroup parent) {
        // With attachToRoot true, inflate returns the parent rather than the layout's own root, so
        // the lookup and click listener in bindView act on the parent view.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.detail_ticket_view, parent, true);
        bindView(scheduleItem, view);

        return view;
    }

    @Override
    public void bindView(final ScheduleItem scheduleItem, View convertView) {
        ImageView imageTicketStatus = (ImageView) convertView.findViewById(R.id.iv_ticket_status);
        // ticketStatus is the image source handed to the loader.
        ImageUtils.ImageLoader.load(imageTicketStatus, scheduleItem.ticketStatus).start();

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap builds a fresh navigation to the /web route carrying the item's ticket
                // URL and posts it through ReplaceInfoUtil.
                Nav nav = new Nav("/web");
                nav.setTargetUrl(scheduleItem.ticketUrl);
                ReplaceInfoUtil.post(nav);
            }
        });
    }
}
