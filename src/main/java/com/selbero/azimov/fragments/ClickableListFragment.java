/*
 * Opens an item when a list row is clicked. The shared listener reads the row's id from the
 * clicked view and records the row's adapter position for subclasses. It then calls openItem,
 * which by default reloads the matching Event2 through ReplaceInfoUtil.
 */
package com.selbero.azimov.fragments;

import android.view.View;

import com.selbero.azimov.adapters.EventAdapter2;
import com.selbero.azimov.model2.Event2;
import com.selbero.azimov.util.ReplaceInfoUtil;

public abstract class ClickableListFragment extends CursorListFragment {

    // on click listener for lists
    protected View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {
            // find the id from the view and open the item
            long id = EventAdapter2.getIdFromTag(v);

            // Views whose tag yields an id of zero or less are ignored, and selectedPosition keeps
            // its old value.
            if (id > 0) {
                if (getListView() != null) {
                    selectedPosition = getListView().getPositionForView(v);
                    // Header rows are subtracted so the stored value indexes the adapter rather
                    // than the list. Example: a click on list position 3 with one header stores 2.
                    selectedPosition -= getListView().getHeaderViewsCount();
                }
                openItem(id);
            }
        }
    };

    protected void openItem(long id) {

        ReplaceInfoUtil.reloadData(new Event2(id));
    }

}
