/*
 * Builds one plain-text listing of the active favorites, grouped under each given tab's name, and
 * hands it to a send intent through the system chooser. A favorite is listed under every tab whose
 * types it matches and under every tab with no types, so it can appear more than once.
 */
package com.pritelor.core.export;

import android.content.Context;
import android.content.Intent;

import com.selbero.azimov.R;
import com.selbero.azimov.data.favorites.EventFavoriteStore;
import com.selbero.azimov.model2.Event2;
import com.selbero.azimov.model2.json.TabConfig;
import com.selbero.azimov.util.DateUtil;

import java.util.List;

/**
 * Exports the user's favorites as text, which the user sends with an app of their choice.
 */
public class FavoritesExporter {

    /**
     * @param tabs the favorites tabs to export; each lists the favorites of its types
     */
    public static void export(Context context, List<TabConfig.Tab> tabs) {
        // The favorites are read once and scanned again for each tab, in the store's order.
        final Event2[] favorites = EventFavoriteStore.getActiveEvents();
        final StringBuilder text = new StringBuilder();
        for (TabConfig.Tab tab : tabs) {
            text.append(tab.getName()).append('\n');
            for (Event2 event : favorites) {
                if (isOfTab(event, tab)) {
                    text.append("- ").append(event.getName());
                    // An event without a start date is listed by its name alone, with no trailing
                    // comma.
                    if (event.getStartDate() != null) {
                        text.append(", ").append(DateUtil.formatDatetime(event.getStartDate()));
                    }
                    text.append('\n');
                }
            }
            // A blank line ends each tab's block, separating it from the next tab's name.
            text.append('\n');
        }

        final Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.export_all_favorites));
        send.putExtra(Intent.EXTRA_TEXT, text.toString());
        final Intent chooser = Intent.createChooser(send, context.getString(R.string.export_all_favorites));
        // Starting an activity from a context that is not an activity requires a new task, so the
        // flag is set here.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    /**
     * A tab without types lists every favorite.
     */
    private static boolean isOfTab(Event2 event, TabConfig.Tab tab) {
        final String[] types = tab.getTypes();
        if (types == null || types.length == 0) {
            return true;
        }
        for (String type : types) {
            if (event.isType(type)) {
                return true;
            }
        }
        return false;
    }
}
