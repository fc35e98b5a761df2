/*
 * Tests the login flow through the app's screens. openLoginForm opens the login screen with a
 * redirect and taps its button, which shows the login dialog tagged "login". submitLoginForm fills
 * that dialog and taps its login button. The tests cover a refused password followed by the right
 * one, a login screen opened while already logged in, and the Done key on the password field.
 * openAfterLogin chains the same steps with the sample user and returns the activity that follows
 * the login.
 */
package com.pritelor.screen.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.R;
import com.selbero.azimov.Screens;
import com.selbero.azimov.fragments.VenueListFragment;
import com.selbero.azimov.model.PanelSide;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.ContentServerFixture;
import com.selbero.azimov.services.SampleLogin;
import com.selbero.azimov.stubserver.SampleContent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The login screen: its button opens the login form, which checks the password with the content server. */
@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {

    @Rule
    public final ContentServerFixture app = new ContentServerFixture();

    @Test
    public void wrongPasswordShowsErrorAndRightOneLogsIn() throws Exception {
        // Registers the sample login with the stub server, so the second submission has an account
        // to match.
        app.server.addUser(SampleContent.LOGIN, SampleContent.PASSWORD);
        DualPanelActivity activity = openLoginForm();
        submitLoginForm(activity, SampleContent.LOGIN, "wrong-password");
        // A refusal appears as a fragment tagged "alert", and the user must stay logged out.
        ContentServerFixture.await("the refusal shown",
                () -> activity.getSupportFragmentManager().findFragmentByTag("alert") != null);
        assertFalse(AttendeeApi.getInstance().isLoggedIn());

        // The same dialog is submitted again. Success must end at the redirect's venue list with
        // the fragment tagged "login" removed.
        submitLoginForm(activity, SampleContent.LOGIN, SampleContent.PASSWORD);
        ContentServerFixture.await("the login", () -> AttendeeApi.getInstance().isLoggedIn());
        ContentServerFixture.await("the screen that asked for the login",
                () -> Screens.screen() instanceof VenueListFragment);
        assertTrue(AttendeeApi.getInstance().isLoggedIn());
        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag("login"));
    }

    @Test
    public void loginScreenOpenedWhenLoggedInGoesOnToTheScreenThatAskedForIt() throws Exception {
        // Already logged in, opening the login screen must pass straight on to its redirect
        // target.
        SampleLogin.logIn(app);
        Screens.open("/login?redirect=" + Uri.encode("/venues"));
        ContentServerFixture.await("the screen that asked for the login",
                () -> Screens.screen() instanceof VenueListFragment);
    }

    @Test
    public void doneKeyOnPasswordKeepsFormOpen() throws Exception {
        DualPanelActivity activity = openLoginForm();
        ContentServerFixture.await("the login form",
                () -> activity.getSupportFragmentManager().findFragmentByTag("login") != null);
        DialogFragment form = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("login");

        // a soft keyboard's "Done" comes without a key event
        ((TextInputLayout) form.getDialog().findViewById(R.id.til_password)).getEditText()
                .onEditorAction(EditorInfo.IME_ACTION_DONE);

        // The Done action alone must leave the dialog showing.
        assertTrue(form.getDialog().isShowing());
    }

    /** Opens the login screen, as a screen that needs a login sends there, and taps its login button. */
    private static DualPanelActivity openLoginForm() throws InterruptedException {
        // The redirect path is encoded so it travels as a single query value.
        DualPanelActivity activity = Screens.open("/login?redirect=" + Uri.encode("/venues"));
        ContentServerFixture.await("the login screen",
                () -> activity.getPanelFragment(PanelSide.left) instanceof LoginFragment
                        && activity.getPanelFragment(PanelSide.left).getView() != null);
        View screen = activity.getPanelFragment(PanelSide.left).getView();
        // The button is tapped only once it is shown, not merely present in the view tree.
        ContentServerFixture.await("the login button", () -> screen.findViewById(R.id.btn_utility).isShown());
        screen.findViewById(R.id.btn_utility).performClick();
        return activity;
    }

    /** Fills in the login form that a login button opened, and taps its "Log in". */
    public static void submitLoginForm(FragmentActivity activity, String login, String password)
            throws InterruptedException {
        ContentServerFixture.await("the login form",
                () -> activity.getSupportFragmentManager().findFragmentByTag("login") != null);
        DialogFragment form = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("login");
        // The root view is reached through the username field's layout, and both inputs and the
        // login button are found from it.
        View root = form.getDialog().findViewById(R.id.til_username).getRootView();
        ((TextInputLayout) root.findViewById(R.id.til_username)).getEditText().setText(login);
        ((TextInputLayout) root.findViewById(R.id.til_password)).getEditText().setText(password);
        root.findViewById(R.id.login).performClick();
    }

    /**
     * Starts the app at the login screen, as a screen that needs a login sends there, logs in with the
     * sample user through its form and returns the activity that the login goes on to, over the
     * login's, at the given link.
     */
    public static DualPanelActivity openAfterLogin(String link) throws InterruptedException {
        // Follows the same steps as openLoginForm, but the redirect is the caller's link and the
        // sample user is submitted.
        DualPanelActivity login = Screens.open("/login?redirect=" + Uri.encode(link));
        ContentServerFixture.await("the login screen", () -> login.getPanelFragment(PanelSide.left) instanceof LoginFragment
                && login.getPanelFragment(PanelSide.left).getView() != null);
        login.getPanelFragment(PanelSide.left).getView().findViewById(R.id.btn_utility).performClick();
        submitLoginForm(login, SampleContent.LOGIN, SampleContent.PASSWORD);
        // The wait checks for any top activity other than the login's, so it works for whatever
        // screen the link opens; that activity is returned.
        ContentServerFixture.await("the screen after the login", () -> Screens.top() != login);
        return Screens.top();
    }
}
