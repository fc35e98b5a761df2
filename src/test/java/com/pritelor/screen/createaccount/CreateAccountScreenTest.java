/*
 * Drives the create-account form in the main activity, opened at its link. openForm builds the
 * activity and waits until the form's inputs exist, and inputs collects the EditText views in tree
 * order. Each test fills those inputs by position and taps the form's action button. One test
 * checks the messages for an empty email and then a malformed one. The other fills all four inputs
 * and checks three things: the login state, the user the stub server recorded, and that the form
 * leaves the left panel.
 */
package com.pritelor.screen.createaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.pritelor.config.Strings;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.R;
import com.selbero.azimov.fragments.AttendeeDirectoryTest;
import com.selbero.azimov.model.PanelSide;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.ContentServerFixture;
import com.selbero.azimov.stubserver.User;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The create account form shows the configured fields, refuses an empty or malformed email, and creates the account and logs it in. */
@RunWith(RobolectricTestRunner.class)
public class CreateAccountScreenTest {

    /**
     * The stub content server behind the app; the second test reads the created user back through
     * its server field.
     */
    @Rule
    public final ContentServerFixture app = new ContentServerFixture();

    /**
     * A pre-order, depth-first walk, so a view's own EditText comes before any of its children's.
     * Index 0 is therefore the first input in layout order, which the tests fill as the email. A
     * view that is neither an EditText nor a ViewGroup adds nothing.
     */
    private static List<EditText> inputs(View view) {
        List<EditText> result = new ArrayList<>();
        if (view instanceof EditText) {
            result.add((EditText) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                result.addAll(inputs(((ViewGroup) view).getChildAt(i)));
            }
        }
        return result;
    }

    /** Opens the form by its link and waits for its fields (the password field has two inputs). */
    private static DualPanelActivity openForm() throws InterruptedException {
        Intent intent = new Intent(Intent.ACTION_MAIN)
                .putExtra(DualPanelActivity.EXTRA_NAVIGATION, Uri.parse("/create_account"));
        DualPanelActivity activity = Robolectric.buildActivity(DualPanelActivity.class, intent).setup().get();
        // The checks are chained so getView and the tree walk run only once the left panel holds
        // the form. Four or more inputs means the email, the first name and the password's two
        // inputs are all laid out.
        ContentServerFixture.await("the form's fields", () -> activity.getPanelFragment(PanelSide.left) instanceof CreateAccountFragment
                && activity.getPanelFragment(PanelSide.left).getView() != null
                && inputs(activity.getPanelFragment(PanelSide.left).getView()).size() >= 4);
        return activity;
    }

    @Test
    public void emailIsValidated() throws Exception {
        View form = openForm().getPanelFragment(PanelSide.left).getView();

        // Tapping with every field empty must bring up the empty-email message.
        form.findViewById(R.id.btn_action).performClick();
        ContentServerFixture.await("the empty email refused", () -> AttendeeDirectoryTest.texts(form).contains("Please enter your email"));

        // Email text with no at sign replaces the empty-email message with the format message. The
        // first-name message still showing proves the other fields are validated in the same tap.
        inputs(form).get(0).setText("mira.quellen-at-example.org");
        form.findViewById(R.id.btn_action).performClick();
        ContentServerFixture.await("the malformed email refused",
                () -> AttendeeDirectoryTest.texts(form).contains(Strings.createAccountEmailInvalidFormatMessage()));
        assertFalse(AttendeeDirectoryTest.texts(form).contains("Please enter your email"));
        assertTrue(AttendeeDirectoryTest.texts(form).contains("Please enter your first name"));
    }

    @Test
    public void accountIsCreatedAndLoggedIn() throws Exception {
        DualPanelActivity activity = openForm();
        View form = activity.getPanelFragment(PanelSide.left).getView();
        List<EditText> inputs = inputs(form);
        // Positions follow the tree walk: email, first name, then the password and its
        // confirmation with the same value.
        inputs.get(0).setText("tomas.brel@example.org");
        inputs.get(1).setText("Tomas");
        inputs.get(2).setText("copper-kettle-4");
        inputs.get(3).setText("copper-kettle-4");
        form.findViewById(R.id.btn_action).performClick();

        // The login is awaited before the server's user record is read, since the account is only
        // known to exist once the login completes.
        ContentServerFixture.await("the login", () -> AttendeeApi.getInstance().isLoggedIn());
        User user = app.server.getUser("tomas.brel@example.org");
        assertEquals("Tomas", user.firstName);
        // Either the activity finishing or another fragment taking the left panel counts as the
        // form closing.
        ContentServerFixture.await("the form closed", () -> activity.isFinishing()
                || !(activity.getPanelFragment(PanelSide.left) instanceof CreateAccountFragment));
    }
}
