package com.selbero.azimov.multievent;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.viewpager.widget.PagerAdapter;

import com.pritelor.core.product.Product;
import com.selbero.azimov.R;
import com.selbero.azimov.LoginActivity;
import com.selbero.azimov.fragments.TabStripPagerFragment;
import com.selbero.azimov.model2.GlobalPreferences;
import com.selbero.azimov.services.SyncUserPrefs;

/**
 * Main event picker
 */
public class MultiEventPickerFragment extends TabStripPagerFragment {

    protected String[] tabNames;
    protected Context context;

    // Instance
    public static MultiEventPickerFragment newInstance(String[] tabNames) {
        Bundle args = new Bundle();
        // The tab names travel in the arguments, so they are restored with the fragment.
        // createAdapter reads them from the field set in onCreate(Bundle).
        args.putStringArray("KEY_ARRAY_NAMES", tabNames);
        MultiEventPickerFragment fragment = new MultiEventPickerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    // reads the tab names from the arguments
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tabNames = this.getArguments().getStringArray("KEY_ARRAY_NAMES");
        if (tabNames == null) {
            // Opened by its link (/data_sets), which names no tabs: the picker's own three.
            tabNames = new String[]{getString(R.string.multievent_picker_main_all_events),
                    getString(R.string.multievent_picker_main_my_events),
                    getString(R.string.multievent_catalog_header_recently_viewed)};
        }
        context = this.getActivity();
        // as the guide's activities do: an event chosen here is loaded anew by the Loader
        MultiEventModeManager.enableMultiEventMode(context);
    }

    // shows the login screen when the my-events tab is picked without a user
    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);

        // The tab is recognised by its displayed text, ignoring case, so the name passed in must
        // equal the my-events string.
        if (tabNames[position].equalsIgnoreCase(getString(R.string.multievent_picker_main_my_events))){
            String token;
            // Offline mode uses the stored external username as the token, online mode the sync
            // token. A null or empty token opens the login screen.
            if(Product.getInstance().isOfflineMode()){
                token = GlobalPreferences.getInstance().getStringValue("external_username", null);
            } else {
                token = SyncUserPrefs.getDefaultSyncToken();
            }

            if(TextUtils.isEmpty(token)){
                Intent loginIntent = new Intent(this.getActivity(), LoginActivity.class);
                startActivity(loginIntent);
            }
        }
    }

    @Override
    protected PagerAdapter createAdapter() {
        return new PickerPagerAdapter(getFragmentManager(), tabNames, context);
    }
}
