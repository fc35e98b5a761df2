/*
 * Binds attendee rows from a cursor into the two-line row layout. Each bind reads the id, first
 * name, last name, picture URL and two job fields by fixed column position, then marks the row
 * selected by id. It composes a display name and shows a thumbnail with the attendee placeholder.
 */
package com.selbero.azimov.adapters;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.data.favorites.Lead;
import com.selbero.azimov.util.ViewUtils;

/**
 * <p>
 * The basic attendee adapter
 * </p>
 */
public class AttendeeAdapter3 extends RowAdapter {

    protected androidx.fragment.app.Fragment fragment;

    public AttendeeAdapter3(androidx.fragment.app.Fragment fragment) {
        // The superclass receives null for its second and third arguments. The activity is stored
        // so bindView can build the placeholder drawable from it.
        super(fragment.getActivity(), null, null);
        androidx.fragment.app.FragmentActivity activity = fragment.getActivity();
        this.fragment = fragment;
        this.activity = activity;
    }


    @Override
    protected int getLayoutIdForCursor(Cursor cursor) {
        return R.layout.row_2lines;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);

        // Columns are read by position, so the query must return the id, first name, last name,
        // picture URL and two job fields in exactly this order.
        long userId = cursor.getLong(0);
        String firstName = cursor.getString(1);
        String lastName = cursor.getString(2);
        String pictureUrl = cursor.getString(3);
        String jobInfo = Lead.joinWithComma(cursor.getString(4), cursor.getString(5));

        applySelection(view, userId);

        String separator = " ";
        // The separator is dropped when the first name is empty, so a lone last name shows without
        // a leading space. A first name with no last name keeps a trailing space.
        if(TextUtils.isEmpty(firstName)) {
            firstName = "";
            separator = "";
        }
        String name = firstName + separator + (TextUtils.isEmpty(lastName) ? "" : lastName);


        setText((TextView) view.findViewById(R.id.title), name);
        setText((TextView) view.findViewById(R.id.subtitle), jobInfo);

        ImageView thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
        setVisible(thumbnail, true);

        // picture
        bindImage(
                thumbnail,pictureUrl,
                ViewUtils.getPlaceholderDrawable(activity,ViewUtils.PlaceholderType.ATTENDEE)
        );
    }


}
