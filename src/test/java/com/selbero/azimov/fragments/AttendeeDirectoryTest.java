/*
 * Opens the attendee list after a login and checks that categories are shown first, that a
 * category lists its attendees, and that tapping an attendee opens the /attendee page for serial
 * 2. Other tests in the package reuse texts() and clickText(). texts() collects the shown TextView
 * texts of a view tree in depth-first order. clickText() finds a text and taps the nearest
 * ancestor that has a click listener.
 */
package com.selbero.azimov.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pritelor.screen.login.LoginScreenTest;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.Screens;
import com.selbero.azimov.model.PanelSide;
import com.selbero.azimov.services.ContentServerFixture;
import com.selbero.azimov.stubserver.SampleContent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The attendee directory: asks for a login, then lists the attendee database that the server sent. */
@RunWith(RobolectricTestRunner.class)
public class AttendeeDirectoryTest {

    @Rule
    public final ContentServerFixture app = new ContentServerFixture();

    /** The texts shown in a view and its children. */
    public static List<String> texts(View view) {
        // Only TextViews that are shown count. isShown also needs every ancestor to be visible, so
        // texts inside a collapsed section are left out.
        List<String> result = new ArrayList<>();
        if (view instanceof TextView && view.isShown()) {
            result.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                result.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return result;
    }

    /** Taps the clickable view that holds the text. */
    public static void clickText(View root, String text) {
        View view = find(root, text);
        // Walks up from the text to the first ancestor with a click listener. If the text is
        // missing, view is null and the loop throws, which fails the test.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static View find(View view, String text) {
        // Needs an exact match and, unlike texts(), also matches views that are not shown. The
        // first match in depth-first order wins.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void afterLoginTheAttendeesAreListed() throws Exception {
        // The sample content is loaded into the server before the screen opens, so the list has an
        // attendee database to show.
        SampleContent.load(app.server);
        DualPanelActivity activity = LoginScreenTest.openAfterLogin("/attendee_list");

        // Waits for both the fragment type and its view, since the view is read on the next line.
        ContentServerFixture.await("the attendee list", () -> activity.getPanelFragment(PanelSide.left)
                instanceof AttendeeListFragment2 && activity.getPanelFragment(PanelSide.left).getView() != null);
        View list = activity.getPanelFragment(PanelSide.left).getView();
        // Categories come first. Attendee names appear only after a category is tapped.
        ContentServerFixture.await("the attendee categories", () -> texts(list).contains("Speakers"));
        assertFalse(texts(list).contains("Arkwright"));

        clickText(list, "Speakers");
        ContentServerFixture.await("the speakers", () -> texts(list).contains("Tobin Arkwright"));
        assertTrue(texts(list).contains("Odile Fenwarren"));
        // Only speakers are listed under Speakers, so an attendee in another category is absent.
        assertFalse(texts(list).contains("Pascoe Lindqvist"));

        clickText(list, "Tobin Arkwright");
        // Waits until the details page is resumed, not only added, before reading the navigation
        // stack.
        ContentServerFixture.await("the attendee's page", () -> Screens.screen() instanceof DetailsFragment
                && Screens.screen().isResumed());
        assertEquals("/attendee", Screens.top().getNavigationStack().getCurrent().getPath());
        // The serial is compared as the string "2", so the tapped row is shown to open attendee 2.
        assertEquals("2", Screens.top().getNavigationStack().getCurrent().getSerial());
    }
}
