/*
 * Opens diagnostics screens in DualPanelActivity and reads what they show. The open helper starts
 * the activity on a link, waits until the left panel is the wanted fragment type and idles the
 * looper before returning it; close turns debug mode off and ends the activity. One test unlocks
 * the debug screen through its password dialog and checks the configuration text, and another
 * reads the beacon status text.
 */
package com.pritelor.core.fragment;

import static com.selbero.azimov.fragments.HomeScreensTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import android.app.AlertDialog;

import com.pritelor.beacon.debug.BeaconDebugStatusFragment;
import com.pritelor.core.product.DebugSettings;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.model.PanelSide;
import com.selbero.azimov.services.ContentServerFixture;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The diagnostics screen (/debug) over the sample event. */
@RunWith(RobolectricTestRunner.class)
public class DiagnosticsTest {

    @Rule
    public final ContentServerFixture app = new ContentServerFixture();

    /**
     * Built by open; close relies on each test having called it.
     */
    private ActivityController<DualPanelActivity> controller;

    @After
    public void close() {
        // Switched off through the shared DebugSettings instance so each test leaves debug mode
        // off for the next.
        DebugSettings.getInstance().setDebugMode(false);
        controller.pause().stop().destroy();
    }

    private <T> T open(String link, Class<T> screen) throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).putExtra(DualPanelActivity.EXTRA_NAVIGATION, Uri.parse(link));
        controller = Robolectric.buildActivity(DualPanelActivity.class, intent).setup();
        ContentServerFixture.await("the diagnostics screen",
                () -> screen.isInstance(controller.get().getPanelFragment(PanelSide.left)));
        // Runs work posted during setup so the returned screen has finished drawing its content.
        ShadowLooper.idleMainLooper();
        return screen.cast(controller.get().getPanelFragment(PanelSide.left));
    }

    /**
     * Finds the label "Configuration" and returns the text of the view right after it in the same
     * parent, so the value must directly follow its title.
     */
    private static String configuration(View screen) {
        TextView title = (TextView) withText(screen, "Configuration");
        ViewGroup list = (ViewGroup) title.getParent();
        return ((TextView) list.getChildAt(list.indexOfChild(title) + 1)).getText().toString();
    }

    @Test
    public void debugScreenOpensWithItsPasswordAndListsTheFacts() throws Exception {
        Debug_Fragment debug = open("/xomo_debug", Debug_Fragment.class);
        // The screen stays hidden until the password is accepted.
        assertEquals(View.GONE, debug.getView().getVisibility());

        // The latest dialog is the unlock prompt shown on opening; the password goes into its
        // first text field before the positive button is pressed.
        AlertDialog unlock = (AlertDialog) ShadowDialog.getLatestDialog();
        findEdit(unlock.getWindow().getDecorView()).setText("st0rmcl0ud");
        unlock.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(View.VISIBLE, debug.getView().getVisibility());
        String facts = configuration(debug.getView());
        // (?s) lets .* cross newlines, [SL] accepts either letter before version 1, and the
        // newline requires that line to end right there.
        assertTrue(facts, facts.matches("(?s).*Schedule DB Version: [SL] 1\n.*"));
        // Modules appear one per line, indented four spaces under their heading.
        assertTrue(facts, facts.contains("Modules:\n    Core (1.0)\n"));
    }

    @Test
    public void beaconStatusScreenShowsTheBeaconState() throws Exception {
        BeaconDebugStatusFragment status = open("/beacon_debug_status", BeaconDebugStatusFragment.class);

        String shown = ((TextView) status.getView()).getText().toString();
        // The sample event has beacons switched off, which the first line reports.
        assertTrue(shown, shown.startsWith("Beacons enabled for the event: false\n"));
        assertTrue(shown, shown.contains("\nScanning: false"));
    }

    /**
     * Depth-first search returning the first EditText in child order, or null when the tree has
     * none; the dialog's field sits somewhere below its decor view.
     */
    private static EditText findEdit(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEdit(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
