package com.selbero.azimov.debug;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.pritelor.core.fragment.Debug_Fragment;

import com.selbero.azimov.BaseActivity;

/**
 * The full debug screen.
 */
public class Debug_Activity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the fragment is restored with the activity after a recreation
        if (savedInstanceState == null) {
            Fragment fragment = new Debug_Fragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, fragment)
                    .commit();
        }
    }
}
