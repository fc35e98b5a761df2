/*
 * Shows a vertical list of venue rows inside a detail page, one clickable row per entry of venues;
 * a tap posts navigation to that venue. createView builds the container, fills it from the current
 * list and then calls the subclass's reload. refresh rebuilds every row from venues before the
 * base refresh runs. The container only exists after createView, which is why refresh checks it.
 */
package com.selbero.azimov.detail.section;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.interfaces.ContentHost;
import com.selbero.azimov.model2.DataObject;
import com.selbero.azimov.model2.ThemeManager;
import com.selbero.azimov.model2.Venue;
import com.selbero.azimov.t.Nav;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A section that lists venues, one row each; tapping a row opens that venue. Subclasses load the
 * venues and show them through {@link #refresh()}.
 */
public abstract class BaseListSection extends DetailsSection {

    // the venues shown, set by the subclass
    protected List<Venue> venues = new ArrayList<>();

    private LinearLayout container;

    public BaseListSection(Cursor cursor, ContentHost host, DataObject item) {
        super(cursor, host, item);
    }

    @Override
    protected View createView(ViewGroup parent) {
        container = new LinearLayout(parent.getContext());
        container.setOrientation(LinearLayout.VERTICAL);
        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Rows are built from whatever venues holds now, before reload is asked to load anew.
        bindRows();
        reload();
        return container;
    }

    /**
     * Loads the venues anew.
     */
    protected abstract void reload();

    @Override
    public void refresh() {
        if (container != null) {
            bindRows();
        }
        super.refresh();
    }

    private void bindRows() {
        // Clearing first keeps one row per venue across repeated refreshes instead of appending to
        // the old rows.
        container.removeAllViews();
        Context context = container.getContext();
        for (final Venue venue : venues) {
            ViewUtils.RowBuilder row = ViewUtils.RowBuilder.of(context, venue.getName())
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Each listener captures the venue of its own loop pass, so each row
                            // opens its own venue.
                            ReplaceInfoUtil.post(new Nav(venue));
                        }
                    });
            // The title color comes from the theme and is the same for every row.
            row.setTitleColor(ThemeManager.getColor(Controller.getAppContext(),
                    R.color.details_row_title_textColor));
            container.addView(row.build());
        }
    }
}
