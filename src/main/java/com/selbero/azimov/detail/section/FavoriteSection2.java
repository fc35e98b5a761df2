/*
 * Shows a tappable row that toggles the item's favorite status, with a title reading either the
 * add or the added text. createView() binds a FavoriteView to the item and forwards taps on the
 * whole row to it. onFavoriteChange() rewrites the title when a change event concerns this item;
 * it is registered with Logger in onStart() and unregistered in onStop(). The section attaches
 * only when the item's display type is a favorites tab, and never for the attendee whose serial
 * matches AttendeeApi's attendee id.
 */
package com.selbero.azimov.detail.section;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pritelor.config.Strings;
import com.selbero.azimov.R;
import com.selbero.azimov.t.FavoriteChangeEvent;
import com.selbero.azimov.interfaces.ContentHost;
import com.selbero.azimov.interfaces.LifecycleListener;
import com.selbero.azimov.model2.Attendee2;
import com.selbero.azimov.model2.DataObject;
import com.selbero.azimov.model2.logging.Logger;
import com.selbero.azimov.model2.json.FavConfig;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.view.FavoriteView;

/**
 * Implementation of a favorite action.
 * <p/>
 */
public class FavoriteSection2 extends DetailsSection implements LifecycleListener {

    public FavoriteSection2(Cursor cursor, ContentHost host, DataObject item) {
        super(cursor, host, item);
    }

    /**
     * An Otto subscriber, so it receives events only between onStart() and onStop(); it updates
     * the view field, which setTitle() skips while null.
     */
    @com.squareup.otto.Subscribe
    public void onFavoriteChange(FavoriteChangeEvent delta) {
        if (delta.findItem(item) != null) {
            setTitle(view);
        }
    }

    @Override
    protected View createView(final ViewGroup parent) {
        // This local shadows the view field, which DetailsSection.getView() assigns from the
        // returned value.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.section_favorite, parent, false);

        androidx.fragment.app.FragmentActivity activity = getActivity();
        // Without an activity the row is inflated but left unbound, with no title and no click
        // handling.
        if (activity != null) {
            FavoriteView v = (FavoriteView) view.findViewById(R.id.favorite);
            v.bind(item, "", activity);

            setTitle(view);

            // Row taps are routed through the FavoriteView's own click, so both share one toggle
            // path.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.findViewById(R.id.favorite).performClick();
                }

            });

        }
        return view;
    }

    private void setTitle(View view) {
        if (view != null) {
            TextView t = (TextView) view.findViewById(R.id.title);
            // isFeatured() serves as the "already added" flag.
            t.setText(getTitle(item.isFeatured()));
        }
    }

    /**
     * Both labels are uppercased; added=true returns the added label, e.g. a featured item shows
     * detailFavoriteAdded for its table.
     */
    protected String getTitle(boolean added) {
        String addText = Strings.detailFavoriteAdd(item.getTableName()).toUpperCase();
        String removeText = Strings.detailFavoriteAdded(item.getTableName()).toUpperCase();

        return added ? removeText : addText;
    }

    @Override
    public VisibilityState getAttachState() {
        // Only attach when the item can be added to a favorites list
        if (isAttached()) {
            return super.getAttachState();
        }
        return VisibilityState.NOT_ATTACHED;
    }

    protected boolean isAttached() {

        // Never add myself to one of my own lists
        if (item instanceof Attendee2) {
            // The item's serial is compared with the current attendee id.
            if (item.getSerial() == AttendeeApi.getInstance().getAttendeeId()) {
                return false;
            }
        }

        String type = item.getDetailsDisplayType();
        // Without a display type there is nothing to look up in FavConfig, so the section stays
        // detached.
        if (TextUtils.isEmpty(type)) {
            return false;
        }

        return FavConfig.getInstance().isFavTab(type);
    }

    @Override
    public void onLowMemory() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onRestoreInstanceState(Bundle saveInstanceState) {
    }

    @Override
    public void onPause() {
    }

    /**
     * Registration pairs with the unregister in onStop().
     */
    @Override
    public void onStart() {
        Logger.register(this);
    }

    @Override
    public void onStop() {
        Logger.unregister(this);
    }

    @Override
    public void onDestroy() {
    }

    /**
     * False drops the side margins DetailsSection asks for by default.
     */
    @Override
    public boolean needsSideMargins() {
        return false;
    }

    @Override
    public void onResume() {
    }

    @Override
    public boolean isSelected() {
        return false;
    }
}
