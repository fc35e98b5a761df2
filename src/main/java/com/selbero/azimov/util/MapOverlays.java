/*
 * getOverlaysFolder returns an overlays folder under the storage directory, creating it if needed.
 * addFileTileOverlay serves PNG tiles from a given local folder by mapping each tile request to a
 * file URL. addBlankTileOverlay covers the map with one white tile image repeated everywhere.
 */
package com.selbero.azimov.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.TileProvider;
import com.google.android.gms.maps.model.UrlTileProvider;
import com.selbero.azimov.model2.StorageUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

public class MapOverlays {

	public static String getOverlaysFolder(Context context) {

		final String root = StorageUtils.getStorageDir(context);
		final String output = root + File.separator + "overlays" + File.separator;

		File f = new File(output);
		if (!f.exists()) {
			if (!f.mkdirs()) {
				// A failed mkdirs is only logged; the path is returned anyway.
				Logger.error("com.selbero.azimov.util.MapOverlaysUtils", "getOverlaysFolder failed to create folder: " + output);
			}
		}

		return output;
	}

	public static TileOverlay addFileTileOverlay(GoogleMap googleMap, String overlayLocalFolder) {

		final String urlTemplate = "file://" + overlayLocalFolder + "/%d/%d/%d.png";

		UrlTileProvider overlay = new UrlTileProvider(256, 256) {
			@Override
			public synchronized URL getTileUrl(int x, int y, int zoom) {
				// tile rows are flipped (TMS layout on disk)
				String s = String.format(Locale.US, urlTemplate, zoom, x, (1 << zoom) - y - 1);
				try {
					return new URL(s);
				} catch (MalformedURLException e) {
					// The template is a fixed file URL, so a malformed result is treated as
					// impossible and raised as an error rather than returned as null.
					throw new AssertionError(e);
				}
			}
		};

		return googleMap.addTileOverlay(new TileOverlayOptions().tileProvider(overlay));
	}

	public static TileOverlay addBlankTileOverlay(GoogleMap googleMap) {

		// Encoded once per overlay; every getTile call returns a Tile wrapping this same array.
		final byte[] blankTile = createBlankTile();

		TileProvider overlay = new TileProvider() {
			@Override
			public Tile getTile(int x, int y, int z) {
				return new Tile(256, 256, blankTile);
			}
		};
		return googleMap.addTileOverlay(new TileOverlayOptions().tileProvider(overlay));
	}

	private static byte[] createBlankTile() {

		// RGB_565 has no alpha channel, so the tile is fully opaque white and hides the base map
		// beneath it.
		Bitmap emptyBitmap = Bitmap.createBitmap(256, 256, Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(emptyBitmap);
		canvas.drawColor(Color.WHITE);

		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		emptyBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		byte[] byteArray = stream.toByteArray();
		// The bitmap is only needed for encoding, so its pixel memory is released once the PNG
		// bytes are copied out.
		emptyBitmap.recycle();
		return byteArray;
	}

}
