package com.selbero.azimov.util;

import android.content.Context;
import android.graphics.RectF;
import android.location.Location;

import com.pritelor.config.InfoConfig;
import com.google.android.gms.maps.model.LatLng;

import java.util.Locale;

public final class GeoUtils {

	/**
	 * convert a latitude from radians to a local scale of how many
	 * meters 1 radian on the Distance Y (latitude axis) corresponds to
	 *
	 * @param LatitudeRadians latitude in Rad
	 * @return how many meters 1 radian of latitude covers
	 */
	public static double getLatitudeScale(double LatitudeRadians) {
		// Numerator and Denominator are reused as scratch values. After the next line, Numerator
		// holds the first sum of squares, and Denominator is recomputed for the second sum.
		double Numerator = Math.cos(LatitudeRadians) * 4.05442370444651E+013;
		double Denominator = Math.sin(LatitudeRadians) * 4.05442370444651E+013;
		Numerator = (Numerator * Numerator) + (Denominator * Denominator);
		Denominator = Math.cos(LatitudeRadians) * 6378137.0;
		double Temp = Math.sin(LatitudeRadians) * 6378137.0;
		Denominator = (Denominator * Denominator) + (Temp * Temp);
		return Math.sqrt(Numerator / Denominator);
	}

	public static RectF getBoundingBox(Location loc, double radiusKm) {
		// work in radians, not degrees
		double lat = Math.toRadians(loc.getLatitude());
		double lng = Math.toRadians(loc.getLongitude());
		double radiusMeters = radiusKm * 1000;
		// This is metres per radian north-south. The east-west scale shrinks by cos(lat), so the
		// longitude span widens away from the equator: at 60 degrees cos is 0.5 and the span
		// doubles.
		double latRange = getLatitudeScale(lat);
		double lngRange = Math.cos(lat) * latRange;

		// calculate bounding box
		RectF boundingBox = new RectF();
		// top gets the smaller latitude and bottom the larger, so top is the southern edge. Each
		// offset is metres divided by metres per radian, which gives radians before the conversion
		// to degrees.
		boundingBox.top = (float) Math.toDegrees(lat - radiusMeters / latRange);
		boundingBox.bottom = (float) Math.toDegrees(lat + radiusMeters / latRange);
		boundingBox.left = (float) Math.toDegrees(lng - radiusMeters / lngRange);
		boundingBox.right = (float) Math.toDegrees(lng + radiusMeters / lngRange);

		return boundingBox;
	}

	/**
	 * @return the saved location or null
	 */
	public static LatLng getSavedLatLng() {

		LatLng out = null;

		final double lat = InfoConfig.getGpsLat();
		final double lng = InfoConfig.getGpsLong();

		// A value of -1 in either coordinate means no location was saved, and null is returned.
		if (lat != -1 && lng != -1) {
			out = new LatLng(lat, lng);
		}

		return out;

	}

	/**
	 * @return true if this country prefers imperial units otherwise false
	 */
	public static boolean usesImperialUnits() {

		final String country = Locale.getDefault().getCountry();
		// Only the default locale's country decides: US and GB count as imperial, and every other
		// code does not.
		return "US".equals(country) || "GB".equals(country);
	}

	public static Location toLocation(Double lat, Double lng) {
		Location out = null;
		// If either value is null, the result is null instead of a Location.
		if (lat != null && lng != null) {
			out = new Location("");
			out.setLatitude(lat);
			out.setLongitude(lng);
		}
		return out;
	}

	public static String describeLocation(Context context, Location location) {
		return "";
	}
}
