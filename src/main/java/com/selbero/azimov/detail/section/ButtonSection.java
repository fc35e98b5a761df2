/*
 * Lists events tied to an attendee item in an EventAdapter2 grouped by date, fed by FriendStore's
 * attendee favorites loader. The section attaches only when the tracker is enabled and the
 * attendee is linked; otherwise it reports NOT_ATTACHED. Tapping a row reloads the event whose id
 * comes from the clicked view's tag.
 */
package com.selbero.azimov.detail.section;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pritelor.config.Strings;
import com.pritelor.core.product.Product;
import com.selbero.azimov.adapters.EventAdapter2;
import com.selbero.azimov.adapters.RowAdapter;
import com.selbero.azimov.interfaces.ContentHost;
import com.selbero.azimov.model2.Attendee2;
import com.selbero.azimov.model2.DataObject;
import com.selbero.azimov.model2.Event2;
import com.selbero.azimov.v.store.FriendStore;
import com.selbero.azimov.view.AzimovTextView;

public class ButtonSection extends AdapterSection {

    /**
     * Shared by every row of the adapter; EventAdapter2.getIdFromTag reads the event id back from
     * the clicked view.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            long id = EventAdapter2.getIdFromTag(v);
            new Event2(id).reload();
        }

    };

    public ButtonSection(Cursor cursor, ContentHost host, DataObject item) {
        super(cursor, host, item);
    }

    @Override
    public androidx.loader.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The item must be an Attendee2, or getAttendee() throws on the cast.
        return FriendStore.getInstance().getAttendeeFavoritesLoader(getAttendee());
    }

    private Attendee2 getAttendee() {
        return (Attendee2) item;
    }

    @Override
    protected RowAdapter createAdapter() {
        // Stays null when the activity reference has been cleared.
        EventAdapter2 adapter = null;
        androidx.fragment.app.FragmentActivity activity = getActivity();
        if (activity != null) {
            adapter = new EventAdapter2(activity, null, clickListener, "");
            adapter.setGroupByDate(true);
        }
        return adapter;
    }

    @Override
    public VisibilityState getAttachState() {
        // Both checks must pass before the inherited state is consulted at all.
        if (Product.getInstance().createTracker().isEnabled() && FriendStore.getInstance().isAttendeeLinked(getAttendee())) {
            return super.getAttachState();
        }
        return VisibilityState.NOT_ATTACHED;
    }

    @Override
    protected View getEmptyView() {
        TextView t = new AzimovTextView(context);
        // setPadding takes pixels, so this is 5px on each side regardless of density.
        t.setPadding(5, 5, 5, 5);
        t.setText(Strings.detailsFriendScheduleEmptyMessage());
        return t;
    }

    @Override
    public boolean isSectionStart() {
        // False keeps this section from being marked as the start of a new section.
        return false;
    }
}
