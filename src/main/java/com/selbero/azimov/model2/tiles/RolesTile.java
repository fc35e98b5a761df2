/*
 * Profile tile whose title is the user's roles joined with ", ", or the configured no-roles text
 * when there are none. The roles list is read from SyncUserPrefs once, when the tile is
 * constructed, so both the title and the tap behaviour use that snapshot. A tap opens "/roles"
 * when roles exist and shows the login prompt otherwise. The tile is offered only while logged in.
 */
package com.selbero.azimov.model2.tiles;

import android.content.Context;
import android.view.View;

import com.pritelor.config.Strings;
import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.callbacks.LoginPromptListener;
import com.selbero.azimov.t.Nav;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.SyncUserPrefs;
import com.selbero.azimov.util.ReplaceInfoUtil;

import java.util.List;

/**
 * A profile tile showing the user's roles
 */
public class RolesTile extends ProfileTile {

    /**
     * Field initializers run after super(title) returns and before the rest of this constructor,
     * so roles is set before buildRolesTitle reads it.
     */
    private List<String> roles = SyncUserPrefs.getUserRoles();

    public RolesTile(String title) {
        super(title);
        // Replaces the title passed in, which only reaches ProfileTile's constructor.
        this.title = buildRolesTitle();
        // Replaces the theme colour that ProfileTile set with the fixed roles text colour.
        this.color = Controller.getApp().getResources().getColor(
                R.color.my_profile_roles_tile_text_color);
    }

    @Override
    public boolean isAvailable(Context context) {
        return AttendeeApi.getInstance().isLoggedIn();
    }

    @Override
    public Nav getNav() {
        return Nav.forPath("/roles");
    }

    @Override
    public View.OnClickListener getOnClickListener(final androidx.fragment.app.FragmentActivity activity) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This tap bypasses ProfileTile's enabled, login and sync steps entirely.
                if (roles.size() > 0) {
                    ReplaceInfoUtil.post(getNav());
                } else {
                    AttendeeApi.getInstance().onLoginPrompt(activity, new LoginPromptListener());
                }
            }
        };
    }

    @Override
    public int getColor() {
        return super.getColor();

    }

    @Override
    public int getIconResId() {
        int id = super.getIconResId();
        // A configured icon name that resolves to a non-zero id wins; otherwise the built-in roles
        // icon is used.
        return id == 0 ? R.drawable.ic_my_profile_roles : id;
    }

    private String buildRolesTitle() {
        String rolesStr;

        if (roles.size() > 0) {
            StringBuilder builder = new StringBuilder();

            // The first role is appended alone and each later one gets a ", " before it, so
            // ["Speaker","Exhibitor"] gives "Speaker, Exhibitor" and a single role gives just that
            // role.
            builder.append(roles.get(0));

            for (int i = 1; i < roles.size(); i++) {
                builder.append(", ");
                builder.append(roles.get(i));
            }

            rolesStr = builder.toString();
        } else {
            rolesStr = Strings.getNoRolesText();
        }

        return rolesStr;
    }

    @Override
    protected String getBackgroundName() {
        return "my_profile_roles_tile_bg_image";
    }
}
