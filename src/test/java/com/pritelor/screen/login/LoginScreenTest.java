package com.pritelor.screen.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.R;
import com.selbero.azimov.fragments.VenueListFragment;
import com.selbero.azimov.model.PanelSide;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.ContentServerFixture;
import com.selbero.azimov.stubserver.SampleContent;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The login screen: its button opens the login form, which checks the password with the content server. */
@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {

    @Rule
    public final ContentServerFixture app = new ContentServerFixture();

    private ActivityController<DualPanelActivity> controller;

    @After
    public void close() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void wrongPasswordShowsErrorAndRightOneLogsIn() throws Exception {
        app.server.addUser(SampleContent.LOGIN, SampleContent.PASSWORD);
        Intent intent = new Intent(Intent.ACTION_MAIN)
                .putExtra(DualPanelActivity.EXTRA_NAVIGATION, Uri.parse("/login?redirect=" + Uri.encode("/venues")));
        controller = Robolectric.buildActivity(DualPanelActivity.class, intent).setup();
        DualPanelActivity activity = controller.get();
        ContentServerFixture.await("the login screen",
                () -> activity.getPanelFragment(PanelSide.left) instanceof LoginFragment
                        && activity.getPanelFragment(PanelSide.left).getView() != null);

        View screen = activity.getPanelFragment(PanelSide.left).getView();
        ContentServerFixture.await("the login button", () -> screen.findViewById(R.id.btn_utility).isShown());
        screen.findViewById(R.id.btn_utility).performClick();
        submitLoginForm(activity, SampleContent.LOGIN, "wrong-password");
        ContentServerFixture.await("the refusal shown",
                () -> activity.getSupportFragmentManager().findFragmentByTag("alert") != null);
        assertFalse(AttendeeApi.getInstance().isLoggedIn());

        submitLoginForm(activity, SampleContent.LOGIN, SampleContent.PASSWORD);
        ContentServerFixture.await("the login", () -> AttendeeApi.getInstance().isLoggedIn());
        ContentServerFixture.await("the screen that asked for the login",
                () -> activity.getPanelFragment(PanelSide.left) instanceof VenueListFragment);
        assertTrue(AttendeeApi.getInstance().isLoggedIn());
        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag("login"));
    }

    /** Fills in the login form that a login button opened, and taps its "Log in". */
    public static void submitLoginForm(FragmentActivity activity, String login, String password)
            throws InterruptedException {
        ContentServerFixture.await("the login form",
                () -> activity.getSupportFragmentManager().findFragmentByTag("login") != null);
        DialogFragment form = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("login");
        View root = form.getDialog().findViewById(R.id.til_username).getRootView();
        ((TextInputLayout) root.findViewById(R.id.til_username)).getEditText().setText(login);
        ((TextInputLayout) root.findViewById(R.id.til_password)).getEditText().setText(password);
        root.findViewById(R.id.login).performClick();
    }

    /**
     * Starts the app at the login screen, as a screen that needs a login sends there, logs in with the
     * sample user through its form and returns the activity, which goes on to the given link.
     */
    public static ActivityController<DualPanelActivity> openAfterLogin(String link) throws InterruptedException {
        Intent intent = new Intent(Intent.ACTION_MAIN)
                .putExtra(DualPanelActivity.EXTRA_NAVIGATION, Uri.parse("/login?redirect=" + Uri.encode(link)));
        ActivityController<DualPanelActivity> controller = Robolectric.buildActivity(DualPanelActivity.class, intent).setup();
        DualPanelActivity activity = controller.get();
        ContentServerFixture.await("the login screen", () -> activity.getPanelFragment(PanelSide.left) instanceof LoginFragment
                && activity.getPanelFragment(PanelSide.left).getView() != null);
        activity.getPanelFragment(PanelSide.left).getView().findViewById(R.id.btn_utility).performClick();
        submitLoginForm(activity, SampleContent.LOGIN, SampleContent.PASSWORD);
        return controller;
    }
}
