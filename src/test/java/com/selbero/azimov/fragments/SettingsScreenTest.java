/*
 * Opens the settings screen after a login and toggles its rows, checking the local preferences and
 * the profile held by the fixture's server. The row helper finds each switch by its title text,
 * searching the whole panel view. openSettings loads the sample content and removes the user's
 * messaging consent before the login. The tests cover hiding the profile online and offline,
 * giving the direct message consent, and the push, location and Bluetooth switches.
 */
package com.selbero.azimov.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import android.Manifest;
import android.content.pm.PackageManager;

import java.util.concurrent.TimeUnit;

import com.pritelor.beacon.BeaconService;
import com.pritelor.config.Strings;
import com.pritelor.core.product.Product;
import com.pritelor.push.PushManager;
import com.pritelor.screen.login.LoginScreenTest;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.model.PanelSide;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.ConsentHelper;
import com.selbero.azimov.services.ContentServerFixture;
import com.selbero.azimov.services.SyncUserPrefs;
import com.selbero.azimov.services.TaskExecutor;
import com.selbero.azimov.stubserver.SampleContent;
import com.selbero.azimov.stubserver.User;
import com.selbero.azimov.view.SettingsItemView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The settings screen: its rows, and the attendee list visibility sent to the content server. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

    @Rule
    public final ContentServerFixture app = new ContentServerFixture();

    /**
     * Depth-first search for the first SettingsItemView whose texts include the title; it returns
     * null when none matches, and the tests dereference the result directly.
     */
    private static SettingsItemView row(View view, String title) {
        if (view instanceof SettingsItemView && AttendeeDirectoryTest.texts(view).contains(title)) {
            return (SettingsItemView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                SettingsItemView found = row(((android.view.ViewGroup) view).getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void hidingTheProfileIsSentAndStored() throws Exception {
        View settings = openSettings();

        SettingsItemView visible = row(settings, Strings.settingsAttendeeOptin());
        // The visibility row starts checked for the sample user.
        assertTrue(visible.isChecked());
        visible.performClick();

        User mira = app.server.getUser(SampleContent.LOGIN);
        // once the profile is hidden the screen greys the consent rows
        SettingsItemView messages = row(settings, Strings.settingsDirectMessageOptin());
        ContentServerFixture.await("the hidden profile shown", () -> !messages.isEnabled());
        // the attendee list download that the login started may still be queued behind the hiding
        // on the request queue; the list must stay gone when it ends
        TaskExecutor.getCpuPool().getExecutorService().submit(() -> { }).get(30, TimeUnit.SECONDS);
        // After the queue is drained the opt-out is stored, the server has profile_visible "0",
        // the row is unchecked and the attendee database is absent.
        assertTrue(SyncUserPrefs.isAttendeeListOptOut());
        assertEquals("0", mira.profile.get("profile_visible"));
        assertFalse(visible.isChecked());
        assertFalse(AttendeeApi.getInstance().isDbPresent());
    }

    @Test
    public void hidingTheProfileOfflineSetsTheRowBack() throws Exception {
        View settings = openSettings();
        SettingsItemView visible = row(settings, Strings.settingsAttendeeOptin());

        // With the server closed, the hide request can't succeed.
        app.server.close();
        visible.performClick();
        // The row flips to unchecked at once on the click, then returns to checked when the
        // request fails; the opt-out stays unset.
        assertFalse(visible.isChecked());
        ContentServerFixture.await("the row set back", visible::isChecked);
        assertFalse(SyncUserPrefs.isAttendeeListOptOut());
    }

    /**
     * Must run before any row lookup; messaging is removed from the profile before the login, so
     * the consent starts unchecked, and the helper returns the left panel's view once
     * SettingsFragment has one.
     */
    private View openSettings() throws Exception {
        SampleContent.load(app.server);
        // a user who has not yet agreed to direct messages
        app.server.getUser(SampleContent.LOGIN).profile.remove("messaging");
        DualPanelActivity activity = LoginScreenTest.openAfterLogin("/settings");
        ContentServerFixture.await("the settings", () -> activity.getPanelFragment(PanelSide.left) instanceof SettingsFragment
                && activity.getPanelFragment(PanelSide.left).getView() != null);
        return activity.getPanelFragment(PanelSide.left).getView();
    }

    @Test
    public void aConsentIsSentToTheProfileAndStored() throws Exception {
        View settings = openSettings();
        User mira = app.server.getUser(SampleContent.LOGIN);
        // the login flow's closing sync resets the local consents when it ends
        ContentServerFixture.await("the attendee list synced", () -> AttendeeApi.getInstance().isDbPresent()
                && !AttendeeApi.getInstance().isSyncing());

        SettingsItemView messages = row(settings, Strings.settingsDirectMessageOptin());
        // The consent row starts unchecked because openSettings removed messaging from the
        // profile.
        assertFalse(messages.isChecked());
        messages.performClick();
        // The click first reaches the server's profile as messaging "1", then the local consent is
        // stored and the row is checked.
        ContentServerFixture.await("the message consent sent", () -> "1".equals(mira.profile.get("messaging")));
        ContentServerFixture.await("the message consent stored", ConsentHelper::isPrimaryConsentGiven);
        assertTrue(messages.isChecked());
    }

    @Test
    public void pushLocationAndBluetoothChoicesAreStored() throws Exception {
        // Fine location is granted before the screen opens, so the location choice can be enabled.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // a device with Bluetooth LE (Robolectric's has none, so its row is hidden there)
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        View settings = openSettings();
        // The push component's preferences are where the push and location choices are stored.
        PushManager push = Product.getInstance().getComponent(PushManager.class);

        SettingsItemView pushRow = row(settings, Strings.settingsPushOptin());
        assertTrue(pushRow.isChecked());
        // isPushEnabled is checked right after the click, with no wait.
        pushRow.performClick();
        assertFalse(push.getPreferences().isPushEnabled());

        row(settings, Strings.settingsPushLocation()).performClick();
        assertTrue(push.getPreferences().isLocationEnabled());

        SettingsItemView bluetooth = row(settings, Strings.settingsBeacons());
        // Turning the Bluetooth row on enables the beacon service's manager and checks the row.
        bluetooth.performClick();
        assertTrue(Product.getInstance().getComponent(BeaconService.class).getBeaconManager().isEnabled());
        assertTrue(bluetooth.isChecked());
    }
}
