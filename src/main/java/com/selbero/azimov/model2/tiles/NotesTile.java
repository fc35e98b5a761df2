/*
 * Profile tile that opens TabbedPagerFragment and shows the stored note count as its subtitle. It
 * is always available, and its circle and background images are named resources that fall back to
 * defaults when missing.
 */
package com.selbero.azimov.model2.tiles;

import android.content.Context;

import com.selbero.azimov.R;
import com.selbero.azimov.fragments.TabbedPagerFragment;
import com.selbero.azimov.model2.favorites.NotesStore;
import com.selbero.azimov.t.Nav;

public class NotesTile extends ResourceProfileTile {

    public NotesTile(String title) {
        super(title);
    }

    @Override
    public int getIconResId() {
        return R.drawable.ic_my_profile_notes;
    }

    @Override
    public Nav getNav() {
        return Nav.forClass(TabbedPagerFragment.class);
    }

    @Override
    public String getSubtitle(Context context) {
        // NotesStore.count is read on every call; 2 notes give "2".
        return "" + NotesStore.count();
    }

    @Override
    public boolean isAvailable(Context context) {
        return true;
    }

    @Override
    protected String getCircleImageName() {
        return "my_profile_notes_circle";
    }

    @Override
    protected String getBackgroundName() {
        return "my_profile_notes_bg";
    }
}
