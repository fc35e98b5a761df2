package com.pritelor.library.feature.attendeetags;

import android.content.Context;
import android.view.View;

/**
 * Provides the row views of the matches list. A row is wide (4 tiles) while the host is a tablet
 * master pane, and narrow (2 tiles) otherwise.
 */
public class ListController {

    /**
     * Creates the tiles of every row
     */
    private final MatchViewFactory rowBinder;

    /**
     * Whether rows are wide
     */
    private boolean wide;

    /**
     * @param rowBinder a non-null factory of the tiles
     * @param wide      whether rows are wide
     */
    public ListController(MatchViewFactory rowBinder, boolean wide) {
        this.rowBinder = rowBinder;
        this.wide = wide;
    }

    /**
     * Set whether rows are wide; rows made before keep their mode and are not reused
     */
    public void setWide(boolean wide) {
        this.wide = wide;
    }

    /**
     * Reuse convertView when it is a row of the current mode, else create a new row
     */
    public MatchRowView obtainRowView(Context context, View convertView) {
        if (convertView instanceof MatchRowView && ((MatchRowView) convertView).getWide() == wide) {
            return (MatchRowView) convertView;
        }
        return new MatchRowView(context, rowBinder, wide);
    }
}
