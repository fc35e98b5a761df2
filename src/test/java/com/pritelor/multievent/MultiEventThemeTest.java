/*
 * Checks that two colour rows written straight into the theme table, once
 * ThemeManager.loadPreMainTheme has read them, colour the guide's toolbar background, its title
 * text and the search screen's bar. The rows are inserted and loaded before either activity is
 * built, so the values are in place when each activity sets up. The fixture rule provides the stub
 * server and open database that the sample events and the insert need.
 */
package com.pritelor.multievent;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.pritelor.multievent.view.MEGActivity;
import com.pritelor.multievent.view.search.MEGSearchActivity;
import com.selbero.azimov.R;
import com.selbero.azimov.model2.Database;
import com.selbero.azimov.model2.ThemeManager;
import com.selbero.azimov.services.ContentServerFixture;
import com.selbero.azimov.stubserver.SampleContent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The event guide and its search take the app's theme (the theme table, as the start loads it): the style without a title bar, the themed bar colours. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "mcc999")
public class MultiEventThemeTest {

    @Rule
    public final ContentServerFixture app = new ContentServerFixture();

    /**
     * Reads one solid colour from a bar background. A ColorDrawable gives its colour directly.
     * Anything else is cast to GradientDrawable and the default of its colour state list is taken,
     * so any other drawable type ends in a ClassCastException.
     */
    private static int colour(Drawable drawable) {
        return drawable instanceof ColorDrawable ? ((ColorDrawable) drawable).getColor()
                : ((GradientDrawable) drawable).getColor().getDefaultColor();
    }

    @Test
    public void guideAndSearchShowTheThemesBarColours() throws Exception {
        SampleContent.loadEvents(app.server);
        // Theme values are stored as '#RRGGBB' text. For example, '#00695C' is expected back below
        // as 0xFF00695C, which is the parsed colour with full alpha added.
        Database.getOpenDatabase().getDatabase().execSQL("INSERT INTO theme (name, type, value, resolution, os, requirement)"
                + " VALUES ('actionbar_bg', 'color', '#00695C', '', 'all', 'pre-main'), ('actionbar_textColor', 'color', '#FFEB3B', '', 'all', 'pre-main')");
        ThemeManager.loadPreMainTheme(); // as the Loader's theme step does

        MEGActivity guide = Robolectric.buildActivity(MEGActivity.class).setup().get();
        assertEquals(R.style.Theme_AzimovTheme_Light_NoTitleBar, guide.getThemeResId());
        Toolbar bar = guide.findViewById(R.id.meg_toolbar);
        assertEquals(0xFF00695C, colour(bar.getBackground()));
        Spanned title = (Spanned) guide.getSupportActionBar().getTitle();
        // The title colour is not a toolbar property here. It travels as a ForegroundColorSpan
        // inside a Spanned title, so the first such span holds the themed text colour, 0xFFFFEB3B
        // from '#FFEB3B'.
        assertEquals(0xFFFFEB3B, title.getSpans(0, title.length(), ForegroundColorSpan.class)[0].getForegroundColor());

        MEGSearchActivity search = Robolectric.buildActivity(MEGSearchActivity.class).setup().get();
        // The search view's direct parent need not carry the bar colour, so the loop climbs
        // through the ancestors to the first one whose background is a ColorDrawable.
        View searchBar = (View) search.findViewById(R.id.sv_search).getParent();
        while (!(searchBar.getBackground() instanceof ColorDrawable)) {
            searchBar = (View) searchBar.getParent();
        }
        assertEquals(0xFF00695C, colour(searchBar.getBackground()));
    }
}
