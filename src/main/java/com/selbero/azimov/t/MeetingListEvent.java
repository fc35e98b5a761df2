package com.selbero.azimov.t;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.pritelor.core.product.Product;
import com.selbero.azimov.list.Item;
import com.selbero.azimov.model2.MeetingObject;

import java.util.Date;

/**
 * A meeting in the agenda, drawn by the product's meeting row.
 */
public class MeetingListEvent implements Item {

    private final MeetingObject meeting;

    private final Activity activity;

    public MeetingListEvent(MeetingObject meeting, Activity activity) {
        this.meeting = meeting;
        this.activity = activity;
    }

    /**
     * @return the start of the meeting
     */
    @Override
    public Date getDate() {
        return meeting.getStartTime();
    }

    /**
     * @param convertView a row view to reuse, or null
     * @return the meeting's row
     */
    public View getView(View convertView) {
        return Product.getInstance().getMeetingListItem(meeting, (FragmentActivity) activity).buildView(convertView);
    }
}
