/*
 * Binds the network grid's attendee cursor to cells that show a picture and a name; tapping a cell
 * posts navigation to that attendee. The last row is treated as the empty footer that
 * GameMyNetworkFragment appends, and it is hidden. Columns are read by index, so their order must
 * match the query and the footer cursor.
 */
package com.selbero.azimov.game;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.model2.Attendee2;
import com.selbero.azimov.util.ImageUtils.ImageLoader;
import com.selbero.azimov.t.Nav;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.ViewUtils;

public class NetworkAttendeeAdapter extends androidx.cursoradapter.widget.CursorAdapter {

    private final androidx.fragment.app.Fragment fragment;

    public NetworkAttendeeAdapter(final androidx.fragment.app.Fragment fragment) {
        // Starts with no cursor and flags 0; rows arrive later through swapCursor from the owning
        // fragment.
        super(fragment.getActivity(), null, 0);
        this.fragment = fragment;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup container) {
        return LayoutInflater.from(context).inflate(R.layout.game_my_network_attendee, container, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        // the last row is the empty footer row added by the loader
        if (cursor.getPosition() == getCount() - 1) {
            // INVISIBLE, unlike GONE, keeps the cell's space in the grid. The click listener is
            // cleared because a recycled view may still carry one.
            view.setVisibility(View.INVISIBLE);
            view.setOnClickListener(null);
            return;
        } else {
            // A recycled view may have been the hidden footer, so its visibility is restored here.
            view.setVisibility(View.VISIBLE);
        }

        // Columns are read by index, matching the order the loader's footer cursor declares.
        final long attendeeId = cursor.getLong(0);
        String firstName = cursor.getString(1);
        String lastName = cursor.getString(2);

        String pictureUrl = cursor.getString(3);

        cursor.getString(4);

        final ImageView pictureView = (ImageView) view.findViewById(R.id.game_my_network_attendee_picture);
        ImageLoader.load(pictureView, pictureUrl)
                .placeholder(ViewUtils.PlaceholderType.ATTENDEE)
                .start();

        final TextView name = (TextView) view.findViewById(R.id.game_my_network_attendee_name);
        // A null first or last name is left out.
        name.setText(Attendee2.joinNames(firstName, lastName));

        // attendeeId is captured on each bind, so a reused view always navigates to the attendee
        // it currently shows.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ReplaceInfoUtil.post(new Nav(new Attendee2(attendeeId)));
            }
        });

    }

}
