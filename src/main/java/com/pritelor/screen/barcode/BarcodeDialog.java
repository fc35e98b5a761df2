/*
 * Builds an alert dialog that shows the code string from SyncUserPrefs.getQrCode() as a barcode
 * image, with a single close button. The image size and barcode format come from the navigation
 * entry. When getNavigation() gives null, the image view stays empty and the title falls back to
 * the instructions string.
 */
package com.pritelor.screen.barcode;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import com.pritelor.config.Strings;
import com.selbero.azimov.R;
import com.selbero.azimov.fragments.BaseNavigationFragment;
import com.selbero.azimov.t.Nav;
import com.selbero.azimov.services.SyncUserPrefs;
import com.selbero.azimov.util.AppUtil;

public class BarcodeDialog extends BaseNavigationFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Starts empty, so a null navigation entry and an empty display title both end in the
        // fallback title below.
        String barcodeTitle = "";
        ImageView imageView = new ImageView(getActivity());

        Nav nav = getNavigation();
        if (nav != null) {
            barcodeTitle = nav.getDisplayTitle();
            int width = nav.getWidth();
            int height = nav.getHeight();
            String barcode = SyncUserPrefs.getQrCode();

            // Width, height and format name come from the navigation entry. render() may return
            // null, which leaves the view with no image.
            BarcodeGenerator barcodeGenerator = new BarcodeGenerator(width, height, nav.getBarcodeFormat(), barcode);

            imageView.setImageBitmap(barcodeGenerator.render());
            int margin = AppUtil.dimensToPx(5);
            imageView.setPadding(margin, margin, margin, margin);
        }

        if (TextUtils.isEmpty(barcodeTitle)) {
            barcodeTitle = Strings.qrAlertViewControllerInstructions();
        }

        return new AlertDialog.Builder(getActivity())
                .setTitle(barcodeTitle)
                .setView(imageView)
                .setNeutralButton(
                        R.string.close,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                .create();
    }
}
