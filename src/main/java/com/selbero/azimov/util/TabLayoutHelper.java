/*
 * Reports whether a TabLayout's first child, including its left and right padding, is wider than
 * the layout itself; false when there is no child.
 */
package com.selbero.azimov.util;

import android.view.View;

import com.google.android.material.tabs.TabLayout;

/**
 * Evaluate the state of the tab layout
 */
public class TabLayoutHelper {
	public static boolean isTabOverflowing(TabLayout tabLayout) {
		final View tabContainer = tabLayout.getChildAt(0);
		if (tabContainer != null) {
			return tabLayout.getWidth() < tabContainer.getWidth() + tabContainer.getPaddingLeft() + tabContainer.getPaddingRight();
		}
		return false;
	}
}
