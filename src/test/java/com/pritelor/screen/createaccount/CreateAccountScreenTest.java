package com.pritelor.screen.createaccount;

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
import com.selbero.azimov.services.ContentServerFixture;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The create account form shows the configured fields and refuses an empty or malformed email. */
@RunWith(RobolectricTestRunner.class)
public class CreateAccountScreenTest {

    @Rule
    public final ContentServerFixture app = new ContentServerFixture();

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

    @Test
    public void emailIsValidated() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN)
                .putExtra(DualPanelActivity.EXTRA_NAVIGATION, Uri.parse("/create_account"));
        DualPanelActivity activity = Robolectric.buildActivity(DualPanelActivity.class, intent).setup().get();
        ContentServerFixture.await("the form's fields", () -> activity.getPanelFragment(PanelSide.left) instanceof CreateAccountFragment
                && activity.getPanelFragment(PanelSide.left).getView() != null
                && inputs(activity.getPanelFragment(PanelSide.left).getView()).size() >= 3);
        View form = activity.getPanelFragment(PanelSide.left).getView();

        form.findViewById(R.id.btn_action).performClick();
        ContentServerFixture.await("the empty email refused", () -> AttendeeDirectoryTest.texts(form).contains("Please enter your email"));

        inputs(form).get(0).setText("mira.quellen-at-example.org");
        form.findViewById(R.id.btn_action).performClick();
        ContentServerFixture.await("the malformed email refused",
                () -> AttendeeDirectoryTest.texts(form).contains(Strings.createAccountEmailInvalidFormatMessage()));
        assertFalse(AttendeeDirectoryTest.texts(form).contains("Please enter your email"));
        assertTrue(AttendeeDirectoryTest.texts(form).contains("Please enter your first name"));
    }
}
