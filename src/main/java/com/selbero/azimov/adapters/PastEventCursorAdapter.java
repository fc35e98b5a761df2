package com.selbero.azimov.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.model2.Event2;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.view.ViewCache;

import java.util.Date;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Like {@link EventAdapter2} but colors past events and hides the thumbnail
 */
public class PastEventCursorAdapter extends EventAdapter2 {

    // whether the event of the current row has ended
    private boolean pastEvent;

    // text colors each row view had before any past event color was applied
    private final Map<TextView, ColorStateList> defaultTextColors = new WeakHashMap<>();

    /**
     * The superclass gets a null cursor and a null session id.
     */
    public PastEventCursorAdapter(final androidx.fragment.app.FragmentActivity activity, final View.OnClickListener clickListener) {

        super(activity, null, clickListener, null);

        // set flag;
        this.useAltDateFormat = true;

        // use the details style row
        this.detailsStyle = true;
    }

    /**
     * Applies the past event text color
     */
    @Override
    public void bindView(final View view, final Context context, final Cursor cursor) {
        // pass to handler
        super.bindView(view, context, cursor);

        // view cache
        final ViewCache viewCache = (ViewCache) view.getTag(R.id.tag_view_holder_id);

        // pre-parse
        pastEvent = isPastEvent(cursor);

        // handle past event text color
        applyTextColor((TextView) viewCache.getView(R.id.name));
        // pastEvent was set from this row just above and must be set before any applyTextColor
        // call.
        applyTextColor((TextView) viewCache.getView(R.id.date));
        applyTextColor((TextView) viewCache.getView(R.id.subtitle));
    }

    /**
     * An event has ended when its stop time, or its start time if there is no stop time, is before
     * now. A date that does not parse gives false.
     */
    private boolean isPastEvent(final Cursor cursor) {
        final String dateStart = cursor.getString(Event2.getProjection().indexOf("event.time_start"));
        final String dateStop = cursor.getString(Event2.getProjection().indexOf("event.time_stop"));

        final String dateCompare = dateStop == null ? dateStart : dateStop;

        final Date dateParse = DateUtil.DateWrapper.fromDatetimeString(dateCompare).getDate();

        return (dateParse != null && dateParse.before(DateUtil.now()));
    }

    /**
     * Depends on pastEvent from the current bindView. Rows that have not ended get the color the
     * view had when it was first bound.
     */
    protected void applyTextColor(final TextView view) {
        if (!defaultTextColors.containsKey(view)) {
            defaultTextColors.put(view, view.getTextColors());
        }
        if (pastEvent) {
            view.setTextColor(context.getResources().getColor(R.color.details_past_events_textColor));
        } else {
            view.setTextColor(defaultTextColors.get(view));
        }
    }

    @Override
    protected void bindThumbnail(final Context context, final ViewCache viewCache, final String picUrl) {
        // The thumbnail layout is always hidden and picUrl is ignored.
        setVisible(viewCache.getView(R.id.thumbnail_layout), false);
    }
}
