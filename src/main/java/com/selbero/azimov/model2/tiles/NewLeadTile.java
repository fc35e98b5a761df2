/*
 * Profile tile that starts a new lead by routing to LeadGenAddFragment, and is offered only while
 * connected. A tap goes on only when the device reports both a camera and camera autofocus.
 * Otherwise it shows a long toast and calls Lead.printBadge with -1. When the camera check passes,
 * the tap is handled exactly as in ProfileTile, including its login and sync checks for an enabled
 * tile.
 */
package com.selbero.azimov.model2.tiles;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;

import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.fragments.LeadGenAddFragment;
import com.selbero.azimov.data.favorites.Lead;
import com.selbero.azimov.t.Nav;
import com.selbero.azimov.util.NetworkUtils;
import com.selbero.azimov.util.feedback.MessageFactory;
import com.selbero.azimov.util.feedback.ToastBuilder;

public class NewLeadTile extends ProfileTile {


    public NewLeadTile(String title) {
        super(title);
    }

    @Override
    public boolean isAvailable(Context context) {
        return NetworkUtils.isConnected(context);
    }

    @Override
    public Nav getNav() {
        return Nav.forClass(LeadGenAddFragment.class);
    }

    @Override
    public View.OnClickListener getOnClickListener(final androidx.fragment.app.FragmentActivity activity) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null package manager fails the check below and takes the no-camera branch.
                PackageManager pm = Controller.getAppContext().getPackageManager();
                if (pm != null && pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)
                        && pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS)){
                    // Builds the base listener for the same activity and runs it with this view,
                    // so ProfileTile's login, sync and routing rules apply unchanged.
                    NewLeadTile.super.getOnClickListener(activity).onClick(view);
                }
                else {
                    MessageFactory.createToast().setTextResId(R.string.lead_gen_no_camera)
                            .setDuration(ToastBuilder.ToastDuration.LONG).show();
                    Lead.printBadge(-1L);
                }
            }
        };
    }

    @Override
    public int getIconResId() {
        return R.drawable.profile_tile_new_lead;
    }

    @Override
    protected String getBackgroundName() {
        return "my_profile_add_lead_bg";
    }
}
