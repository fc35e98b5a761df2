package com.selbero.azimov.t;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.view.View;
import android.view.ViewGroup;

import com.selbero.azimov.adapters.EventAdapter2;
import com.selbero.azimov.list.Item;
import com.selbero.azimov.model2.Event2;
import com.selbero.azimov.util.DbHelper;

import java.util.Date;

/**
 * A favourite event in the agenda. The event's row is copied from the cursor when the entry is
 * made, and the event adapter draws it from that copy.
 */
public class RowEvent implements Item {

    private final EventAdapter2 adapter;

    private final MatrixCursor row;

    private final Date date;

    public RowEvent(Cursor cursor, EventAdapter2 adapter) {
        this.adapter = adapter;

        String[] columns = cursor.getColumnNames();
        Object[] values = new Object[columns.length];
        for (int i = 0; i < columns.length; i++) {
            switch (cursor.getType(i)) {
                case Cursor.FIELD_TYPE_NULL:
                    values[i] = null;
                    break;
                case Cursor.FIELD_TYPE_INTEGER:
                    values[i] = cursor.getLong(i);
                    break;
                case Cursor.FIELD_TYPE_FLOAT:
                    values[i] = cursor.getDouble(i);
                    break;
                case Cursor.FIELD_TYPE_BLOB:
                    values[i] = cursor.getBlob(i);
                    break;
                default:
                    values[i] = cursor.getString(i);
                    break;
            }
        }
        row = new MatrixCursor(columns, 1);
        row.addRow(values);
        row.moveToFirst();

        date = DbHelper.getDate(row, Event2.getProjection().indexOf("event.time_start"));
    }

    /**
     * @return the start of the event
     */
    @Override
    public Date getDate() {
        return date;
    }

    /**
     * @param convertView a row view to reuse, or null
     * @return the event's row, drawn by the event adapter
     */
    public View getView(View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : adapter.newView(parent.getContext(), row, parent);
        adapter.bindView(view, parent.getContext(), row);
        return view;
    }
}
