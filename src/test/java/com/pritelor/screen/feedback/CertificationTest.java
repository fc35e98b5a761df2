/*
 * Logs in as the sample user, syncs the attendee list and saves a rated feedback answer, then
 * opens the certification screen. The first page of the screen's pager must list the rated session
 * with its credits, and the second page offers those credits to claim. Tapping the request button
 * must leave a claim on the stub server under the current pid. The claim must carry the
 * certificate name, the sample login's email and the credit as a number.
 */
package com.pritelor.screen.feedback;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import com.selbero.azimov.R;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.StartProgram;
import com.selbero.azimov.data.favorites.Answer;
import com.selbero.azimov.fragments.FavoritesTabsFragmentTest;
import com.selbero.azimov.model.PanelSide;
import com.selbero.azimov.model2.StorageUtils;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.ContentServerFixture;
import com.selbero.azimov.services.FavoriteSyncTest;
import com.selbero.azimov.stubserver.SampleContent;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Certificates after login: a session rated in its feedback is listed with its credits, which are claimed. */
@RunWith(RobolectricTestRunner.class)
public class CertificationTest {

    @Rule
    public final ContentServerFixture app = new ContentServerFixture();

    @Test
    public void ratedSessionIsListedAndItsCreditsAreClaimed() throws Exception {
        // The attendee sync needs the login, and it must be ready before the answer is saved and
        // the screen opened.
        FavoriteSyncTest.logInAsSampleUser(app);
        AttendeeApi.getInstance().syncAttendees(app.context, null);
        ContentServerFixture.await("the attendee list", () -> AttendeeApi.getInstance().isReadyForUse());
        // The saved answer's value of 4 is what the screen must show as the session's credits.
        Answer rating = new Answer("1", "e", 2200, 2200);
        rating.setValue(new JSONArray().put("4"));
        rating.save();

        DualPanelActivity activity = FavoritesTabsFragmentTest.open("/certification");
        // The screen is read only after the left panel has a fragment with a view, because the
        // pager is looked up inside it.
        ContentServerFixture.await("the certificates screen", () -> activity.getPanelFragment(PanelSide.left) != null
                && activity.getPanelFragment(PanelSide.left).getView() != null);
        ViewPager pager = activity.getPanelFragment(PanelSide.left).getView().findViewById(R.id.view_pager);
        ContentServerFixture.await("the rated session with its credits", () -> {
            List<String> texts = StartProgram.texts(pager);
            return texts.contains("Opening Keynote: Building Calm Software") && texts.contains("4");
        });

        // Page index 1 holds the claim, where the same credit shows formatted with one decimal as
        // 4.0.
        pager.setCurrentItem(1);
        ContentServerFixture.await("the credits to claim", () -> StartProgram.texts(pager).contains("4.0"));
        Button request = null;
        // getTouchables covers the pager's touchable views, so the button is found by its text
        // without knowing the page's layout.
        for (View view : pager.getTouchables()) {
            if (view instanceof Button && "Request certificate".contentEquals(((Button) view).getText())) {
                request = (Button) view;
            }
        }
        request.performClick();
        // The claim is awaited until the server's list for the current pid is non-empty, and then
        // its first entry is checked.
        ContentServerFixture.await("the claim", () -> !app.server.certificates.claimsOf(StorageUtils.getPid()).isEmpty());
        JSONObject claim = app.server.certificates.claimsOf(StorageUtils.getPid()).get(0);
        assertEquals("credits", claim.getString("cert_name"));
        assertEquals(SampleContent.LOGIN, claim.getString("email"));
        assertEquals(4.0, claim.getDouble("credit"), 0);
    }
}
