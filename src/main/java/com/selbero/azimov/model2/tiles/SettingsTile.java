/*
 * Profile tile that is always available and routes to "/settings" with ProfileTile's tap
 * behaviour; it has a fixed settings icon and a named background that falls back to the shared
 * default.
 */
package com.selbero.azimov.model2.tiles;

import android.content.Context;

import com.selbero.azimov.R;
import com.selbero.azimov.t.Nav;

public class SettingsTile extends ProfileTile {

    public SettingsTile(String title) {
        super(title);
    }

    @Override
    public int getIconResId() {
        return R.drawable.ic_my_profile_settings;
    }

    @Override
    public Nav getNav() {
        return new Nav("/settings");
    }

    @Override
    public boolean isAvailable(Context context) {
        return true;
    }

    @Override
    protected String getBackgroundName() {
        return "my_profile_settings_bg";
    }
}
