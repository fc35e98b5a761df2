/*
 * Opens the beacon debug screen and taps its status text twice, checking how its last two lines
 * change. Opt-in goes from not asked with scanning off, to opted in with scanning on, and then to
 * opted out with scanning off. Only the tail of the text is compared, so the lines above it may
 * vary.
 */
package com.pritelor.beacon.debug;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.selbero.azimov.services.ContentServerFixture;
import com.selbero.azimov.services.SampleLogin;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The beacon diagnostics screen (/beacon_debug) over the sample event, with no beacon engine on the device. */
@RunWith(RobolectricTestRunner.class)
public class BeaconDebugTest {

    @Rule
    public final ContentServerFixture app = new ContentServerFixture();

    @Test
    public void tapStartsAndStopsScanning() throws Exception {
        BeaconDebugFragment debug = SampleLogin.open("/beacon_debug", BeaconDebugFragment.class);
        // Lets posted work finish so the status text is written before the first check.
        ShadowLooper.idleMainLooper();
        TextView status = (TextView) debug.getView();
        assertTrue(status.getText().toString(), status.getText().toString().endsWith("\nOpt-in: not asked\nScanning: false"));

        status.performClick();
        assertTrue(status.getText().toString(), status.getText().toString().endsWith("\nOpt-in: opted in\nScanning: true"));

        status.performClick();
        assertTrue(status.getText().toString(), status.getText().toString().endsWith("\nOpt-in: opted out\nScanning: false"));
    }
}
