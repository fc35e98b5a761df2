package com.selbero.azimov.view;

import android.content.Context;
import android.widget.RelativeLayout;

import com.selbero.azimov.schedule2.TicketUpdateEvent;
import com.selbero.azimov.interfaces.SectionBinder;
import com.selbero.azimov.t.ScheduleItem;
import com.selbero.azimov.model2.logging.Logger;
import com.selbero.azimov.services.ScheduleManager;
import com.selbero.azimov.util.AppUtil;

/**
 * A view that holds a ticket status
 */
public class TicketStatusView extends RelativeLayout {
    private SectionBinder renderer;
    private String ticketId;
    private int padding;

    public TicketStatusView(Context context) {
        super(context);
        // 5dp padding on every side, with children centred vertically.
        padding = AppUtil.dimensToPx(5);
        applyPadding();
    }

    private void applyPadding() {
        setGravity(RelativeLayout.CENTER_VERTICAL);
        setPadding(this.padding, this.padding, this.padding, this.padding);
    }

    /**
     * Clears old children before rendering. When no item matches ticketId the view stays empty.
     */
    public void bind(String ticketId, SectionBinder renderer) {
        this.renderer = renderer;
        this.ticketId = ticketId;
        ScheduleItem item = this.getTicketStatus();
        this.removeAllViews();
        if (item != null) {
            this.renderer.createView(item, this);
        }
    }

    private ScheduleItem getTicketStatus() {
        // get the ticket by the id
        return ScheduleManager.getInstance().getItem(this.ticketId);

    }

    /**
     * Re-renders on TicketUpdateEvent. This uses renderer and ticketId, so bind must run first.
     * Binding again removes the existing children.
     */
    @com.squareup.otto.Subscribe
    public void onUpdate(TicketUpdateEvent event) {
        // render the current status again
        bind(this.ticketId, this.renderer);
    }

    @Override
    protected void onAttachedToWindow() {
        Logger.register(this);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        Logger.unregister(this);
        super.onDetachedFromWindow();
    }
}
