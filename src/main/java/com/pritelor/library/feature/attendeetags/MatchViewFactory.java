package com.pritelor.library.feature.attendeetags;

import android.app.Activity;

import androidx.annotation.NonNull;

import java.util.List;

import com.pritelor.library.feature.recommendation.CellInfo;
import com.pritelor.library.feature.items.Match;
import com.selbero.azimov.t.Nav;

/**
 * A factory class that will generate views for the {@link Match}
 * passed to the {@link #obtainView(Match)} method
 */
public class MatchViewFactory {

    /**
     * Resources
     */
    protected final Activity activity;

    /**
     * Group tag
     */
    protected final String groupTag;

    /**
     * Selection where the tiles will be reflected
     */
    protected final Nav selection;

    /**
     * Cell templates
     */
    protected final List<CellInfo> cellTemplates;

    /**
     * Recycler for different views
     */
    private final ViewRecycler<MatchItemView> pool = new ViewRecycler<>();

    /**
     * Constructor
     */
    public MatchViewFactory(Activity activity, Nav selection, String groupTag, List<CellInfo> cellInfos) {
        // cellTemplates must not be null: createView reads it for every CELL item.
        this.activity = activity;
        this.selection = selection;
        this.groupTag = groupTag;
        this.cellTemplates = cellInfos;
    }

    /**
     * Obtain a view for the match
     */
    @NonNull
    public MatchItemView obtainView(Match item) {
        // get recyclable view for given type
        MatchItemView view = pool.obtain(item.getKind().ordinal());
        // Views are pooled by match kind ordinal, so a view is only reused for the same kind. New
        // or reused, every view is bound again before it is returned.
        if (view == null) {
            view = createView(item);
        }

        // bind and return
        view.bind(activity, selection, item);
        return view;
    }

    /**
     * Create a view for the match
     */
    protected MatchItemView createView(Match item) {
        MatchItemView view;
        switch (item.getKind()) {
            case CELL:
                // template name:
                String templateName = null;
                // Only the first template is used; with none, MatchCellView gets a null template
                // name.
                if (!cellTemplates.isEmpty()) {
                    // use the first template
                    templateName = cellTemplates.get(0).getSubType();
                }
                // create the matching view
                view = new MatchCellView(activity, templateName);
                break;
            case TILE:
                // create a tile view
                view = new MatchTileView(activity);
                break;
            case TAG:
                view = new MatchTagView(activity);
                break;
            // Any kind without its own case gets a blank, non-clickable filler.
            default:
                // pad with blanks
                view = new BlankMatchTile(activity);
        }
        return view;
    }

    /**
     * Recycle all the views
     */
    public void recycleViews(MatchRowView view) {
        // current view can be null
        if (view == null) {
            // A missing row has nothing to recycle. Otherwise every child must already be bound,
            // since its match kind picks the pool, and the row is only emptied after all children
            // are pooled.
            return;
        }

        // recycle all current ones
        for (int i = 0; i < view.getChildCount(); i++) {
            // get the view
            MatchItemView child = view.getItemAt(i);
            // get the match view type
            int type = child.getMatch().getKind().ordinal();
            // recycle specific view
            pool.recycle(type, child);
        }

        // clean up
        view.removeAllViews();
    }
}
