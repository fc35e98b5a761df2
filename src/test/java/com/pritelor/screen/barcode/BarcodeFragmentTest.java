/*
 * Opens the barcode viewer for a logged-in user with the QR format and a 512 by 512 size in its
 * link. It reads the image's bitmap back through ZXing's QR reader and expects the same code
 * string that the profile dialog shows.
 */
package com.pritelor.screen.barcode;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.selbero.azimov.R;
import com.selbero.azimov.ScreenFixture;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** My QR code: the code that the login gave the user, drawn as a QR code that reads back. */
@RunWith(RobolectricTestRunner.class)
public class BarcodeFragmentTest {

    @Rule
    public final ScreenFixture app = new ScreenFixture();

    @Test
    public void showsTheUsersCodeAsAQrCode() throws Exception {
        app.login();
        // The link's query picks the barcode format and the requested width and height of the
        // drawn code.
        app.open("/barcode_viewer?barcode_format=qr_code&width=512&height=512");

        ImageView image = (ImageView) app.awaitView(R.id.iv_barcode);
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // Copies the bitmap's ARGB pixels into one row-major array, width times height long, for
        // the luminance source below.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        String read = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        assertEquals("B-1001^Mira Quellen", read);
    }
}
