package com.selbero.azimov.multievent;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;

import com.selbero.azimov.fragments.TabStripPagerFragment;

/**
 * Fragment used to show all events in category based around a tab strip.
 * <p/>
 */
public class MultiEventFragment extends TabStripPagerFragment {

    // permission results, forwarded to the fragments of every tab
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The tab count comes from the same argument array the adapter uses. Each index gives
        // either a created page or null.
        String[] tabNames = this.getArguments().getStringArray("KEY_ARRAY_NAMES");
        if (tabNames == null) return;

        for (int i = 0; i < tabNames.length; i++) {
            Fragment fragment = getFragmentAt(i);
            if (fragment != null) {
                // Every tab fragment gets every result, whatever the request code, so each one
                // must check the code itself.
                fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    protected PagerAdapter createAdapter() {
        return new MultiEventPagerAdapter(getFragmentManager(), getArguments());
    }
}
