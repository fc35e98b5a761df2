package com.selbero.azimov;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.selbero.azimov.fragments.MultiEventDetailFragment;

/**
 * Shows the details of an event of the multi-event catalog; its extras (the event) are the fragment's arguments.
 */
public class PidDetailsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the fragment is restored with the activity after a recreation
        if (savedInstanceState == null) {
            Fragment fragment = new MultiEventDetailFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, fragment)
                    .commit();
        }
    }
}
