/*
 * Builds the fragment for a Nav by asking the product's screen factory for a SearchScreen. When
 * that screen is a Fragment, the Nav is stored in a new argument Bundle; otherwise the result is
 * null.
 */
package com.pritelor.screen.search2;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.pritelor.core.product.Product;
import com.selbero.azimov.t.Nav;
import com.selbero.azimov.util.BundleUtil;

/**
 * Provides search fragments
 */
public class SearchFragmentProvider implements Nav.FragmentFactory {
    @Override
    public Fragment createFragment(Nav nav) {
        SearchScreen screen = Product.getInstance().createScreenFactory().createScreen(nav);
        if (screen != null && screen instanceof Fragment) {
            Bundle args = new Bundle();
            BundleUtil.putNav(nav, args);

            Fragment fragment = (Fragment) screen;
            fragment.setArguments(args);
            return fragment;
        }

        return null;
    }
}
