package com.selbero.azimov;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.selbero.azimov.multievent.MultiEventFragment;

/**
 * Lists the events of a catalog category in tabs of sort orders; its extras (EXTRA_CATEGORY, KEY_ARRAY_NAMES) are the fragment's arguments.
 */
public class EventListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the fragment is restored with the activity after a recreation
        if (savedInstanceState == null) {
            Fragment fragment = new MultiEventFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, fragment)
                    .commit();
        }
    }
}
