/*
 * Turns a content string into a black-and-white Bitmap with ZXing. The constructor resolves the
 * format name to a BarcodeFormat once. render() then encodes at the requested size and copies the
 * matrix pixel by pixel.
 */
package com.pritelor.screen.barcode;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.MultiFormatWriter;
import com.selbero.azimov.util.Logger;

import java.util.Locale;

public class BarcodeGenerator {
    private final String content;
    private BarcodeFormat format;
    private final int width;
    private final int height;

    public BarcodeGenerator(int width, int height, String format, String content) {
        this.width = width;
        this.height = height;
        this.content = content;

        // The format stays null when the name is null or matches no BarcodeFormat.
        this.format = parseFormat(format);
    }

    private BarcodeFormat parseFormat(String format) {
        BarcodeFormat result = null;

        if (format != null) {
            // Matching ignores case and underscores. For example, "qr_code" becomes "QRCODE",
            // which equals QR_CODE with its underscore removed, and "Code128" likewise finds
            // CODE_128.
            String searchTerm = format.toUpperCase(Locale.US).replace("_", "");
            for (BarcodeFormat f : BarcodeFormat.values()) {
                String candidate = f.toString().replace("_", "");
                if (candidate.equals(searchTerm)) {
                    result = f;
                    break;
                }
            }
        }

        return result;
    }

    public Bitmap render() {
        MultiFormatWriter qrWriter = new MultiFormatWriter();
        Bitmap bitmap = null;

        try {
            BitMatrix byteMatrix = qrWriter.encode(content, format, width, height, null);
            int matrixWidth = byteMatrix.getWidth();
            int matrixHeight = byteMatrix.getHeight();

            // The bitmap is sized from the matrix, not from width and height, because the writer
            // may return a matrix of a different size.
            bitmap = Bitmap.createBitmap(matrixWidth, matrixHeight, Bitmap.Config.ARGB_8888);
            for (int i = 0; i < matrixWidth; i++) {
                for (int j = 0; j < matrixHeight; j++) {
                    boolean black = byteMatrix.get(i, j);
                    bitmap.setPixel(i, j, black ? Color.BLACK : Color.WHITE);
                }
            }
        }
        catch (Exception e) {
            // If encode throws, bitmap is still null, and null is returned.
            Logger.error("Barcode", "generateQRCode", e);
        }

        return bitmap;
    }
}
