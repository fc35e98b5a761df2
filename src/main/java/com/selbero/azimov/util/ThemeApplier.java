package com.selbero.azimov.util;

import android.content.Context;

import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.model2.ResourceUtils;
import com.selbero.azimov.model2.ThemeManager;

import java.util.Locale;

/**
 * Apply app themes
 */
public class ThemeApplier {

	/**
	 * Instance
	 */
	private static ThemeApplier instance = null;

	/**
	 * Context reference
	 */
	private final Context context;

	/**
	 * Get the instance
	 */
	private static ThemeApplier getInstance() {
		// Lazy and unsynchronized; call from one thread, such as the main thread.
		if (instance == null) {
			instance = new ThemeApplier();
		}
		return instance;
	}

	/**
	 * Hidden constructor
	 */
	private ThemeApplier() {
		// The application context is held so the static instance does not keep an activity alive.
		this.context = Controller.getAppContext();
	}

	/**
	 * Apply the main background to the given fragment
	 */
	public static void applyTheme(androidx.fragment.app.Fragment fragment) {
		getInstance().applyBackground(fragment);
	}

	/**
	 * Build the main background drawable through the theme manager and set it on the fragment's view
	 */
	private void applyBackground(androidx.fragment.app.Fragment fragment) {
		// Main background resource
		int backgroundResourceId = R.color.default_main_bg;

		// Apply
		ResourceUtils.setBackground(fragment.getView(), ThemeManager.ThemeDrawableBuilder.of(context)
				.withResId(backgroundResourceId)
				.build());
	}

	/**
	 * Upper-case the string using the US locale
	 */
	public static String toUpperLocale(String str) {
		if (str != null) {
			// Locale.US keeps the result independent of the device locale, such as Turkish dotted
			// and dotless i rules. Null in gives null out.
			return str.toUpperCase(Locale.US);
		}
		return null;
	}
}
