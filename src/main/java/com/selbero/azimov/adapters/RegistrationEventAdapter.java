/*
 * Event rows for the registration sessions screen. The constructor turns on the alternate date
 * format. When the theme integer registration_required_hide_top_right_image is non-zero, the
 * registration text and image are hidden instead of being bound through EventAdapter2. The static
 * factory does not build this class itself but asks Product for the adapter.
 */
package com.selbero.azimov.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritelor.core.product.Product;
import com.selbero.azimov.R;
import com.selbero.azimov.model2.Event2;
import com.selbero.azimov.model2.ThemeManager;
import com.selbero.azimov.view.ViewCache;

/**
 * Dedicated adapter for displaying events in the registration sessions fragment
 */
public class RegistrationEventAdapter extends EventAdapter2 {
    public static EventAdapter2 createRegistrationAdapter(androidx.fragment.app.FragmentActivity activity, Cursor cursor, View.OnClickListener clickListener, String sessionId) {
        // Which EventAdapter2 subclass comes back is decided by Product, not here.
        return Product.getInstance().createRegistrationAdapter(activity, cursor, clickListener, sessionId);
    }

    public RegistrationEventAdapter(androidx.fragment.app.FragmentActivity activity, Cursor cursor, View.OnClickListener clickListener, String sessionId) {
        super(activity, cursor, clickListener, sessionId);

        // Applied after the superclass constructor has run with the same four arguments.
        setUseAltDateFormat(true);
    }

    @Override
    protected void bindRegistration(ViewCache viewCache, int registrationRequirement, Context context, Event2 event) {
        // Load attendance view
        if (ThemeManager.getInt("registration_required_hide_top_right_image", 0) == 0) {
            // A missing theme value defaults to 0, which keeps the normal registration binding.
            super.bindRegistration(viewCache, registrationRequirement, context, event);
        } else {
            // hide
            TextView attendance = (TextView) viewCache.getView(R.id.event_registration);
            ImageView attendanceImage = (ImageView) viewCache.getView(R.id.img_registration);

            // hide views
            setVisible(attendance, false);
            // Both views are hidden, so no row shows its registration state while the setting is
            // on.
            setVisible(attendanceImage, false);
        }
    }

}
