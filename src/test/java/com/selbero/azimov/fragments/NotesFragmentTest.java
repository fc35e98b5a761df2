/*
 * A Robolectric test that follows one note from a session page to the /notes screen and into an
 * exported CSV file. It types into the first EditText of the session page and checks that
 * NotesStore holds one note. It then opens /notes from the session's activity and waits for the
 * session title in the pager. Finally it exports and reads the file written under the cache
 * directory. Each step reads what the step before it stored, so their order matters.
 */
package com.selbero.azimov.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import com.selbero.azimov.R;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.Screens;
import com.selbero.azimov.StartProgram;
import com.selbero.azimov.model.PanelSide;
import com.selbero.azimov.model2.favorites.NotesStore;
import com.selbero.azimov.model2.notes.NotesExporter;
import com.selbero.azimov.services.ContentServerFixture;
import com.selbero.azimov.util.AppUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A note written on a session's page, listed in /notes by its tabs and exported. */
@RunWith(RobolectricTestRunner.class)
public class NotesFragmentTest {

    @Rule
    public final ContentServerFixture app = new ContentServerFixture();

    /**
     * Depth-first search returning the first EditText in view order, or null. A null view also
     * gives null, as neither instanceof test matches it.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void noteWrittenOnASessionPageIsListedAndExported() throws Exception {
        DualPanelActivity session = FavoritesTabsFragmentTest.open("/event?serial=1");
        // Both the panel fragment and its view may be absent at first, so both are checked before
        // the search.
        ContentServerFixture.await("the session's notes field", () -> session.getPanelFragment(PanelSide.left) != null
                && findEditText(session.getPanelFragment(PanelSide.left).getView()) != null);
        EditText note = findEditText(session.getPanelFragment(PanelSide.left).getView());
        // Focus is given and then taken away around setText; the count of one is asserted right
        // after clearFocus, so the note must be stored by then.
        note.requestFocus();
        note.setText("Ask about quiet notifications");
        note.clearFocus();
        assertEquals(1, NotesStore.count());

        AppUtil.LinkOpener.createForActivity(session, "/notes").open();
        ContentServerFixture.await("the notes screen", () -> Screens.screen() instanceof TabbedPagerFragment);
        DualPanelActivity notes = Screens.top();
        ViewPager pager = notes.getPanelFragment(PanelSide.left).getView().findViewById(R.id.view_pager);
        // The notes pager has two tabs.
        assertEquals(2, pager.getAdapter().getCount());
        ContentServerFixture.await("the session with a note listed",
                () -> StartProgram.texts(pager).contains("Opening Keynote: Building Calm Software"));

        NotesExporter.export(notes);
        // The export starts an activity, read back from Robolectric's application shadow; only its
        // presence is checked.
        Intent email = shadowOf(notes.getApplication()).getNextStartedActivity();
        assertTrue(email != null);
        // The whole file is read as UTF-8. Each row is expected to hold the quoted session title,
        // a comma, and then the quoted note text.
        String csv = new String(Files.readAllBytes(new File(notes.getCacheDir(), "notes/notes.csv").toPath()),
                StandardCharsets.UTF_8);
        assertTrue(csv, csv.contains("\"Opening Keynote: Building Calm Software\",\"Ask about quiet notifications\""));
    }
}
