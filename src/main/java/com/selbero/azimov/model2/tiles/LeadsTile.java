/*
 * Profile tile that opens the lead list fragment and shows the number of active leads as its
 * subtitle. It is offered only while the device reports a network connection. Its circle and
 * background images are named resources with default fallbacks.
 */
package com.selbero.azimov.model2.tiles;

import android.content.Context;

import com.selbero.azimov.R;
import com.selbero.azimov.fragments.LeadListFragment;
import com.selbero.azimov.data.favorites.Lead;
import com.selbero.azimov.t.Nav;
import com.selbero.azimov.util.NetworkUtils;

public class LeadsTile extends ResourceProfileTile {

    public LeadsTile(String title) {
        super(title);
    }

    @Override
    public int getIconResId() {
        return R.drawable.ic_my_profile_leads;
    }


    @Override
    public boolean isAvailable(Context context) {
        return NetworkUtils.isConnected(context);
    }


    @Override
    public Nav getNav() {
        return Nav.forClass(LeadListFragment.class);
    }

    @Override
    public String getSubtitle(Context context) {
        // Lead.countActive is read on every call, so the subtitle follows the current count; 5
        // active leads give "5".
        return "" + Lead.countActive();
    }

    @Override
    protected String getCircleImageName() {
        return "my_profile_lead_list_circle";
    }

    @Override
    protected String getBackgroundName() {
        return "my_profile_leads_bg";
    }
}
