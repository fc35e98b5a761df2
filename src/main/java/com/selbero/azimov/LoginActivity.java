package com.selbero.azimov;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.pritelor.screen.login.LoginFragment;

/**
 * Shows the login screen on its own, e.g. when a request needs the user to log in.
 */
public class LoginActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the fragment is restored with the activity after a recreation
        if (savedInstanceState == null) {
            Fragment fragment = new LoginFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, fragment)
                    .commit();
        }
    }
}
