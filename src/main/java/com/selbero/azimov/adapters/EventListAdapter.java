package com.selbero.azimov.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.list.Item;
import com.selbero.azimov.t.DayEvent;
import com.selbero.azimov.t.MeetingListEvent;
import com.selbero.azimov.t.RowEvent;
import com.selbero.azimov.util.DateUtil;

import java.util.List;

/**
 * The agenda list: a header row for each day, then that day's favourite events and meetings. Each
 * entry builds its own row; day headers use the row layout given here.
 */
public class EventListAdapter extends ArrayAdapter<Item> {

    private static final int TYPE_DAY = 0;
    private static final int TYPE_EVENT = 1;
    private static final int TYPE_MEETING = 2;

    private final int dayLayout;

    public EventListAdapter(Context context, int dayLayout, List<Item> items) {
        super(context, dayLayout, items);
        this.dayLayout = dayLayout;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        final Item item = getItem(position);
        if (item instanceof RowEvent) {
            return TYPE_EVENT;
        } else if (item instanceof MeetingListEvent) {
            return TYPE_MEETING;
        }
        return TYPE_DAY;
    }

    @Override
    public boolean isEnabled(int position) {
        // Day headers can't be picked.
        return getItemViewType(position) != TYPE_DAY;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Item item = getItem(position);
        if (item instanceof RowEvent) {
            return ((RowEvent) item).getView(convertView, parent);
        } else if (item instanceof MeetingListEvent) {
            return ((MeetingListEvent) item).getView(convertView);
        }
        return getDayView((DayEvent) item, convertView, parent);
    }

    private View getDayView(DayEvent day, View convertView, ViewGroup parent) {
        final View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(dayLayout, parent, false);
        final TextView title = view.findViewById(R.id.title);
        // The day is named in the event's zone, the one the agenda groups its days by.
        title.setText(DateUtil.dayFormat(DateUtil.currentZone()).format(day.getDate()));
        return view;
    }
}
