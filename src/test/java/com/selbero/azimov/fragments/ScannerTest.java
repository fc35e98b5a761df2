/*
 * Checks with the camera permission granted that a scanned code reaches the screen that opened the
 * scanner. The game test opens the scanner from the game, passes it a code and waits for the game
 * to show again with its points and an emptied stored code. The badge test opens the scanner over
 * the about screen, passes it a code and expects the code to be left in the preferences for that
 * screen. Codes are fed by calling onBarcodeScanned directly rather than through the camera.
 */
package com.selbero.azimov.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.TextView;

import com.pritelor.core.barcode.BarcodeResult;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.R;
import com.selbero.azimov.Screens;
import com.selbero.azimov.ScreenFixture;
import com.selbero.azimov.game.GameFragment;
import com.selbero.azimov.model.PanelSide;
import com.selbero.azimov.model2.Preferences;
import com.selbero.azimov.services.ContentServerFixture;
import com.selbero.azimov.t.Nav;
import com.selbero.azimov.util.ReplaceInfoUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The scanners, with the camera granted: a scanned code reaches the screen that asked for it. */
@RunWith(RobolectricTestRunner.class)
public class ScannerTest {

    @Rule
    public final ScreenFixture app = new ScreenFixture();

    @Test
    public void codeScannedForTheGameIsScoredWhenTheGameShowsAgain() throws Exception {
        // The camera permission is granted before anything opens, so the scanners don't stop to
        // request it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        app.login();
        DualPanelActivity activity = app.open("/game");
        app.awaitView(R.id.rv_game_actions_grid);

        // the game's scan button
        app.awaitView(R.id.game_add_scan_btn).performClick();
        // The scanner screen hosts the camera screen as a child fragment in
        // barcode_scanner_container; the test waits for both before scanning.
        ContentServerFixture.await("the scanner", () -> Screens.screen() instanceof BarcodeScannerFragment2);
        BarcodeScannerFragment2 scanner = (BarcodeScannerFragment2) Screens.screen();
        ContentServerFixture.await("the camera's screen", () -> scanner.getChildFragmentManager()
                .findFragmentById(R.id.barcode_scanner_container) instanceof BarcodeScannerFragment);

        // Calling onBarcodeScanned directly delivers the code as if the camera had decoded it.
        scanner.onBarcodeScanned(new BarcodeResult("HARBOUR"));

        // The same activity must be on top again with GameFragment in its left panel before the
        // points are read.
        ContentServerFixture.await("the game again", () -> Screens.top() == activity
                && activity.getPanelFragment(PanelSide.left) instanceof GameFragment);
        // The points header reading 15 shows the scanned code was scored by the game.
        ContentServerFixture.await("the points", () -> "15".equals(((TextView) activity
                .findViewById(R.id.game_header_stats_my_points_value)).getText().toString()));
        // The stored scanner code is empty after the game has shown again.
        assertEquals("", Preferences.getInstance().getString("pref_scanner_code", ""));
    }

    @Test
    public void badgeScannerHandsTheCodeBackToTheScreenBefore() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // This test opens the about screen without logging in.
        DualPanelActivity activity = app.open("/about");
        ContentServerFixture.await("the about screen", () -> activity.getPanelFragment(PanelSide.left) instanceof AboutFragment);
        // Posting a Nav for /scanner is how the scanner is opened here, over the about screen.
        ReplaceInfoUtil.post(new Nav("/scanner"));
        ContentServerFixture.await("the scanner", () -> Screens.screen() instanceof BadgeScannerFragment);

        ((BadgeScannerFragment) Screens.screen()).onBarcodeScanned(new BarcodeResult("mira.quellen@example.org"));

        ContentServerFixture.await("the screen before", () -> Screens.top() == activity
                && activity.getPanelFragment(PanelSide.left) instanceof AboutFragment);
        // The badge scanner leaves the scanned text in pref_scanner_code, so the earlier screen
        // can read it when it shows again.
        assertEquals("mira.quellen@example.org", Preferences.getInstance().getString("pref_scanner_code", ""));
    }
}
