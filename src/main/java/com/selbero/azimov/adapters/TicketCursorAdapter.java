/*
 * Binds three-line ticket rows from a cursor on top of RowAdapter: the date column becomes the
 * title, formatted in the current time zone, the venue and price become the two subtitles, and a
 * fixed ticket icon is shown. Tapping a row with a non-empty ticket URL records an analytics
 * event, opens the URL from the activity and logs a ticket-detail game event carrying the row's
 * _id and the screen info given at construction.
 */
package com.selbero.azimov.adapters;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritelor.analytics.event.AnalyticsEvent2;
import com.pritelor.core.product.Product;
import com.selbero.azimov.R;
import com.selbero.azimov.game.GameApi;
import com.selbero.azimov.game.GameEventType;
import com.selbero.azimov.model2.DataObject;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.AppUtil;

import java.util.Date;
import java.util.HashMap;

/**
 * CursorAdapter class for ticket lists.
 */
public class TicketCursorAdapter extends RowAdapter {

    private String ticketKey;
    private androidx.fragment.app.FragmentActivity activity2;

    // screen info for the event tracker
    private final DataObject screen;

    public TicketCursorAdapter(androidx.fragment.app.FragmentActivity context,
            DataObject screen) {
        super(context, null, null);
        // The FragmentActivity is kept for the link opener used in the click handler.
        activity2 = context;
        this.screen = screen;
    }

    @Override
    protected int getLayoutIdForCursor(Cursor cursor) {
        return R.layout.row_3lines;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // let the superclass bind itself
        super.bindView(view, context, cursor);

        // show the ticket header
        bindSimpleHeader(context, view, cursor, ticketKey);

        // tickets have a title as date
        TextView title = (TextView) view.findViewById(R.id.title);
        // Columns are looked up by name, so the cursor must supply date, venue, price, ticket_url
        // and _id.
        Date ticketDate = DateUtil.parseDatetime(
                cursor.getString(cursor.getColumnIndex("date")));
        title.setText(DateUtil.dateFormat(context, DateUtil.currentZone()).format(ticketDate));

        // subtitle is the venue name
        TextView subtitle = (TextView) view.findViewById(R.id.subtitle);
        subtitle.setText(cursor.getString(cursor.getColumnIndex("venue")));

        // and another subtitle for the price
        TextView subtitle2 = (TextView) view.findViewById(R.id.subtitle2);
        // The second subtitle and the thumbnail are made visible on every bind, so ticket rows
        // show them whatever state a reused view had.
        subtitle2.setVisibility(View.VISIBLE);
        subtitle2.setText(cursor.getString(cursor.getColumnIndex("price")));

        // get the ticket thumbnail
        ImageView thumbnailImageView = (ImageView) view
                .findViewById(R.id.thumbnail);
        thumbnailImageView.setVisibility(View.VISIBLE);
        thumbnailImageView.setImageResource(R.drawable.ticket_icon);

        // show the item externally by URL
        final String ticketUrl = cursor
                .getString(cursor.getColumnIndex("ticket_url"));
        // The row's position is captured at bind time for the click handler, which needs it to
        // read this row's _id later.
        final int rowPosition = cursor.getPosition();
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rows without a URL still get a listener, but it does nothing.
                if (!TextUtils.isEmpty(ticketUrl)) {
                    // fire the analytic when clicked
                    Product.getInstance().getAnalytics().track(
                            new AnalyticsEvent2(
                                    "Get Ticket",
                                    "",
                                    ""));

                    AppUtil.LinkOpener.createForContext(
                            activity2,
                            ticketUrl).open();
                    // log in event log
                    HashMap<String, Object> eventData = new HashMap<String, Object>();
                    // the shared cursor may have moved since this row was bound
                    cursor.moveToPosition(rowPosition);
                    // The row's _id is sent as event_serial, read as a long.
                    eventData.put("event_serial",
                            cursor.getLong(cursor.getColumnIndex("_id")));
                    GameApi.getInstance().track(GameEventType.DETAIL_TICKET, screen, eventData);
                }
            }
        });

    }
}
