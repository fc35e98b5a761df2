package com.pritelor.library.feature.attendeetags;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/**
 * A blank view to show the blank spaces between the match tiles
 */

public class BlankMatchTile extends MatchItemView {

    /**
     * Default constructor
     *
     * @param context a non-null context
     */
    public BlankMatchTile(Context context) {
        super(context);
    }

    /**
     * Initialize views
     */
    @Override
    protected void initViews() {
        // The MatchItemView constructor calls setOnClickListener(this) after initViews, which
        // makes the view clickable again; bindContent then clears that listener.
        setClickable(false);
        setFocusable(false);
    }

    /**
     * Bind contents
     */
    @Override
    protected void bindContent(Activity controller) {
        // make sure the click is disabled!
        setOnClickListener(null);
    }

    /**
     * On click, does nothing
     */
    @Override
    public void onClick(View v) {
        // doesn't do anything!
    }
}
