/*
 * Logs in, opens my profile and clicks the QR code tile. It then decodes the bitmap shown in the
 * resulting AlertDialog with ZXing's QR reader and expects the user's code string. The image is
 * found by searching the dialog's views, not by an id.
 */
package com.pritelor.screen.barcode;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.ScreenFixture;
import com.selbero.azimov.fragments.AttendeeDirectoryTest;
import com.selbero.azimov.fragments.MyProfileFragment;
import com.selbero.azimov.model.PanelSide;
import com.selbero.azimov.services.ContentServerFixture;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** My profile's QR code tile opens the barcode dialog with the user's code. */
@RunWith(RobolectricTestRunner.class)
public class BarcodeDialogTest {

    @Rule
    public final ScreenFixture app = new ScreenFixture();

    /**
     * Depth-first search for the first ImageView whose drawable is a BitmapDrawable. Children are
     * searched before the view itself is tested, and null comes back when nothing in the subtree
     * matches.
     */
    private static ImageView image(View view) {
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ImageView found = image(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return view instanceof ImageView && ((ImageView) view).getDrawable() instanceof BitmapDrawable ? (ImageView) view : null;
    }

    @Test
    public void qrCodeTileShowsTheUsersCodeInADialog() throws Exception {
        app.login();
        DualPanelActivity activity = app.open("/my_profile");
        // The panel fragment is checked first so that the text search only runs on the profile
        // screen's view.
        ContentServerFixture.await("the QR code tile", () -> activity.getPanelFragment(PanelSide.left) instanceof MyProfileFragment
                && AttendeeDirectoryTest.texts(activity.getPanelFragment(PanelSide.left).getView()).contains("My QR Code"));
        AttendeeDirectoryTest.clickText(activity.getPanelFragment(PanelSide.left).getView(), "My QR Code");

        ContentServerFixture.await("the dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        // The decor view contains the dialog's whole layout, so the search reaches the code image
        // wherever it sits.
        Bitmap code = ((BitmapDrawable) image(ShadowDialog.getLatestDialog().getWindow().getDecorView()).getDrawable()).getBitmap();
        // getPixels fills one row-major ARGB array with a stride equal to the width, which is the
        // layout that RGBLuminanceSource reads.
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        // The decoded text is the user's code and name joined by a caret.
        assertEquals("B-1001^Mira Quellen", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText());
    }
}
