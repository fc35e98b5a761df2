/*
 * Checks that confirming the logout dialog ends the session and removes local attendee data. The
 * test logs in on the attendee list, opens the dialog by its link and presses the positive button.
 * It then checks that the user is logged out, that the sync token for the current pid is empty and
 * that the attendee database is gone. Last, it opens the list again and expects a screen over the
 * activity that shows the login instructions.
 */
package com.selbero.azimov.fragments.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;
import android.content.DialogInterface;

import androidx.fragment.app.Fragment;

import com.pritelor.config.Strings;
import com.pritelor.screen.login.LoginScreenTest;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.Screens;
import com.selbero.azimov.fragments.AttendeeDirectoryTest;
import com.selbero.azimov.fragments.AttendeeListFragment2;
import com.selbero.azimov.model.PanelSide;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.ContentServerFixture;
import com.selbero.azimov.services.SyncUserPrefs;
import com.selbero.azimov.model2.StorageUtils;
import com.selbero.azimov.stubserver.SampleContent;
import com.selbero.azimov.util.AppUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Logging out from the logout dialog clears the user's session and attendee list. */
@RunWith(RobolectricTestRunner.class)
public class LogoutDialogTest {

    @Rule
    public final ContentServerFixture app = new ContentServerFixture();

    /**
     * Returns the first LogoutDialogFragment in the activity's fragment manager whose dialog
     * exists, or null, so it works as a polling condition and also as the source of the dialog.
     */
    private static LogoutDialogFragment logoutDialog(DualPanelActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof LogoutDialogFragment && ((LogoutDialogFragment) fragment).getDialog() != null) {
                return (LogoutDialogFragment) fragment;
            }
        }
        return null;
    }

    @Test
    public void confirmedLogoutClearsTheSessionAndTheListAsksForLoginAgain() throws Exception {
        SampleContent.load(app.server);
        DualPanelActivity activity = LoginScreenTest.openAfterLogin("/attendee_list");
        // Waiting until the attendee database is present as well makes the later assertFalse show
        // that logout removed it, not that it was never created.
        ContentServerFixture.await("the attendee list", () -> activity.getPanelFragment(PanelSide.left)
                instanceof AttendeeListFragment2 && AttendeeApi.getInstance().isDbPresent());

        AppUtil.LinkOpener.createForActivity(activity, "/logout_dialog").open();
        ContentServerFixture.await("the logout dialog", () -> logoutDialog(activity) != null);
        AlertDialog dialog = (AlertDialog) logoutDialog(activity).getDialog();
        // The positive button is the confirm choice; the results are checked only after isLoggedIn
        // turns false.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        ContentServerFixture.await("the logout", () -> !AttendeeApi.getInstance().isLoggedIn());
        // After logout the stored sync token for the current pid is the empty string, not absent.
        assertEquals("", SyncUserPrefs.getSyncToken(StorageUtils.getCurrentPid()));
        assertFalse(AttendeeApi.getInstance().isDbPresent());
        AppUtil.LinkOpener.createForActivity(activity, "/attendee_list").open();
        // The list is now shown on a screen over the activity, whose text includes the login
        // instructions string.
        ContentServerFixture.await("the list asking for login again", () -> Screens.top() != activity
                && Screens.screen() != null && AttendeeDirectoryTest.texts(Screens.screen().getView())
                        .contains(Strings.loginSubtitleInfoInstructions()));
    }
}
