/*
 * Profile tile that opens a barcode dialog for the user's stored QR code. It is offered while
 * logged out, so that a tap can start the login flow, or when a QR code is stored. A tap with no
 * stored QR code does nothing. Product creates the dialog from this tile's Nav, and the dialog is
 * posted on the shared bus inside a DialogAttachEvent.
 */
package com.selbero.azimov.model2.tiles;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.pritelor.core.product.Product;
import com.selbero.azimov.R;
import com.selbero.azimov.events.DialogAttachEvent;
import com.selbero.azimov.model2.logging.Logger;
import com.selbero.azimov.t.Nav;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.SyncUserPrefs;

import java.net.URI;

public class BarcodeTile extends ProfileTile {

    /**
     * Parsed with URI.create each time getNav runs, so text that is not a valid URI throws
     * IllegalArgumentException there.
     */
    private String url;

    public BarcodeTile(String title, String url) {
        super(title);
        this.url = url;
    }

    @Override
    public boolean isAvailable(Context context) {
        // available when not logged in, or when a qr code is known
        return !AttendeeApi.getInstance().isLoggedIn() || !TextUtils.isEmpty(SyncUserPrefs.getQrCode());
    }

    @Override
    public View.OnClickListener getOnClickListener(final androidx.fragment.app.FragmentActivity activity) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // check login
                if (checkLogin(activity)) {
                    // checkLogin returns true once it has started a login prompt. After the prompt
                    // reports, ProfileTile's chain posts getNav's target through openTarget
                    // instead of showing this dialog.
                    return;
                }
                if (TextUtils.isEmpty(SyncUserPrefs.getQrCode())) {
                    return;
                }

                androidx.fragment.app.DialogFragment fragment = Product
                        .getInstance().createBarcodeDialog(getNav());
                // The dialog is posted rather than shown here, which leaves attaching it to the
                // bus's subscribers.
                Logger
                        .post(new DialogAttachEvent(fragment, "barcode_viewer"));
            }
        };
    }

    @Override
    public int getIconResId() {
        return R.drawable.ic_my_profile_registration;
    }

    @Override
    public Nav getNav() {
        return new Nav(URI.create(url));
    }
}
