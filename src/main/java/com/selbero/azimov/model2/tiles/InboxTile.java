/*
 * Profile tile for the inbox route "/inbox"; its subtitle is the unread direct-message count. It
 * is offered only when consent is both granted for the context and enabled. Its circle image and
 * background are looked up by resource name and fall back to defaults.
 */
package com.selbero.azimov.model2.tiles;

import android.content.Context;

import com.selbero.azimov.R;
import com.selbero.azimov.data.favorites.DirectMessageStore;
import com.selbero.azimov.t.Nav;
import com.selbero.azimov.services.ConsentHelper;

public class InboxTile extends ResourceProfileTile {

    public InboxTile(String title) {
        super(title);
    }

    @Override
    public int getIconResId() {
        return R.drawable.ic_my_profile_inbox;
    }

    @Override
    public Nav getNav() {
        return Nav.forPath("/inbox");
    }

    @Override
    public String getSubtitle(Context context) {
        // Concatenating with "" turns the count into text, so 3 unread messages give "3".
        return "" + DirectMessageStore.countUnread(context);
    }

    @Override
    public boolean isAvailable(Context context) {
        return ConsentHelper.isGranted(context) && ConsentHelper.isEnabled();
    }

    /**
     * Resolved as a drawable resource name by getDrawable; a missing one gives the default
     * circle.
     */
    @Override
    protected String getCircleImageName() {
        return "my_profile_inbox_circle";
    }

    @Override
    protected String getBackgroundName() {
        // ProfileTile.getBackground looks this name up as a themed drawable key and uses
        // "my_profile_default" when no such drawable exists.
        return "my_profile_inbox_bg";
    }
}
