package com.pritelor.library.feature.settings;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.selbero.azimov.R;
import com.selbero.azimov.fragments.SettingsFragment;

/**
 * Shows the app's settings on a screen of their own, as opened from the matches list.
 */
public class EventbaseAppSettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final FrameLayout container = new FrameLayout(this);
        container.setId(R.id.settings_container);
        setContentView(container);
        setTitle(R.string.attendee_settings_title);

        // A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.settings_container, new SettingsFragment())
                    .commit();
        }
    }
}
