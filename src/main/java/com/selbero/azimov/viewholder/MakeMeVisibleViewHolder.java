package com.selbero.azimov.viewholder;

import android.app.Activity;
import android.view.View;

import com.selbero.azimov.model2.DataObject;
import com.selbero.azimov.services.AttendeeApi;

/**
 * The row of the user themself (make_me_visible): a tap makes the user's profile visible to other
 * attendees.
 */
public class MakeMeVisibleViewHolder extends DataViewHolder {

    public MakeMeVisibleViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(DataObject item, Activity activity) {
        itemView.setOnClickListener(v -> AttendeeApi.getInstance().makeProfileVisible(null));
    }
}
