/*
 * Logs in through the proxy event using ProxyEventTest's helpers, then opens the survey list. It
 * checks the texts in order: a header with the unanswered count, then each survey's title followed
 * by its answered state. Clicking the first survey row must open an HtmlFragment whose target URL
 * ends with that survey's page file.
 */
package com.pritelor.proxy;

import android.view.View;
import android.widget.ListView;

import com.pritelor.surveys.WebSurveyListFragment;
import com.selbero.azimov.Screens;
import com.selbero.azimov.StartProgram;
import com.selbero.azimov.fragments.HtmlFragment;
import com.selbero.azimov.services.ContentServerFixture;
import com.selbero.azimov.services.SampleLogin;
import com.selbero.azimov.stubserver.SampleContent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The proxy's web surveys of the logged-in user (/proxy_surveys), with the count of those not answered yet. */
@RunWith(RobolectricTestRunner.class)
public class ProxyWebSurveysTest {

    @Rule
    public final ContentServerFixture app = new ContentServerFixture();

    @Test
    public void surveysAreListedUnderTheUnansweredCountAndOpenTheirPage() throws Exception {
        assertTrue(ProxyEventTest.logIn(ProxyEventTest.choose(ProxyEventTest.listProxyEvent(app)),
                SampleContent.LOGIN, SampleContent.PASSWORD));

        WebSurveyListFragment screen = SampleLogin.open("/proxy_surveys", WebSurveyListFragment.class);
        // The fragment's root view is the ListView itself, so its children are the list rows.
        ListView list = (ListView) screen.getView();
        // Waits until the last survey's title has appeared, then compares every text in order.
        ContentServerFixture.await("the surveys", () -> StartProgram.texts(list).contains("Registration survey"));
        assertEquals(Arrays.asList("Not answered yet: 1", "Partner Forum feedback", "Not answered yet",
                "Registration survey", "Answered"), StartProgram.texts(list));

        // Position 0 is the count header, so position 1 is the first survey row.
        View row = list.getChildAt(1);
        list.performItemClick(row, 1, list.getItemIdAtPosition(1));
        ContentServerFixture.await("the survey's page", () -> Screens.screen() instanceof HtmlFragment);
        HtmlFragment page = (HtmlFragment) Screens.screen();
        assertTrue(page.getNavigation().getTargetUrl(), page.getNavigation().getTargetUrl().endsWith("files/partner-survey.html"));
    }
}
