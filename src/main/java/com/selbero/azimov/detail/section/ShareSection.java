/*
 * Builds share rows from the "share" list in the section's style options. The constructor turns
 * each name into a DetailsDisplayQueries.DetailsStyleType and skips names it cannot match.
 * createView then adds one share row per style, and with no valid styles the section stays hidden.
 */
package com.selbero.azimov.detail.section;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.ContentHost;
import com.selbero.azimov.interfaces.FormItem;
import com.selbero.azimov.model2.DataObject;
import com.selbero.azimov.model2.DetailsDisplayQueries;
import com.selbero.azimov.model2.ThemeManager;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.ShareUtil;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Share section
 */
public class ShareSection extends DetailsSection {

    // log tag
    private static final String TAG = ShareSection.class.toString();

    // all the styles we want to show
    private ArrayList<DetailsDisplayQueries.DetailsStyleType> styles =
            new ArrayList<>();

    public ShareSection(Cursor cursor, ContentHost contentHost, DataObject item) {

        super(cursor, contentHost, item);

        // styleOptions comes from the base class and is read only after super has run. Parse
        // errors are logged and never thrown.
        try {
            JSONArray array = styleOptions.getJSONArray("share");
            for (int i = 0; i < array.length(); i++) {
                // Names are uppercased with a fixed locale, so the result does not depend on the
                // device language. For example, "abc" becomes "ABC" before the enum lookup.
                String s = array.getString(i).toUpperCase(Locale.CANADA);

                try {
                    // valueOf matches exact constant names only and throws for anything else.
                    DetailsDisplayQueries.DetailsStyleType type = DetailsDisplayQueries.DetailsStyleType.valueOf(s);

                    styles.add(type);

                } catch (IllegalArgumentException e) {
                    // unknown style names are logged and skipped
                    Logger.error(TAG, "Style not found", e);
                }
            }

        } catch (JSONException e) {

            // A missing "share" key or an unreadable entry ends parsing here. styles keeps
            // whatever was added before the error.
            Logger.error(TAG, "ShareSection", e);
        }
    }

    @Override
    public FormItem.VisibilityState getAttachState() {
        // Hidden when no style name matched.
        if (styles.isEmpty()) {
            return FormItem.VisibilityState.HIDDEN;
        } else {
            return FormItem.VisibilityState.VISIBLE;
        }
    }

    @Override
    protected View createView(ViewGroup parent) {

        // the share controls
        LinearLayout container = new LinearLayout(parent.getContext());
        container.setOrientation(LinearLayout.VERTICAL);

        for (DetailsDisplayQueries.DetailsStyleType type : styles) {
            // Each row gets its own background drawable from the theme.
            Drawable bg = ThemeManager.getDrawable(context,
                    R.drawable.details_row_bg);
            FragmentActivity activity = getActivity();
            // Rows are added only when an activity exists; otherwise the container stays empty.
            if (activity != null) {
                View v = ShareUtil.createShareRow(activity, "", type,
                        item, 0, "Details", bg);
                container.addView(v);
            }
        }

        return container;
    }
}
