/*
 * Shows an item's description in an expandable layout and attaches the section only when that text
 * is non-empty. The text comes from a MeetingObject's own getter, or otherwise from the item's
 * description field.
 */
package com.selbero.azimov.detail.section;

import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.ContentHost;
import com.selbero.azimov.interfaces.FormItem;
import com.selbero.azimov.model2.DataObject;
import com.selbero.azimov.model2.MeetingObject;
import com.selbero.azimov.util.ViewUtils;

/**
 * The description of an item (e.g. a meeting), cut to a few lines with a button that shows the
 * rest.
 */
public class DescriptionShowMoreItem extends DetailsSection {

    private final String description;

    public DescriptionShowMoreItem(Cursor cursor, ContentHost host, DataObject item) {
        super(cursor, host, item);
        // Meetings keep their description on the object; other items are read by the description
        // key.
        if (item instanceof MeetingObject) {
            description = ((MeetingObject) item).getDescription();
        } else {
            description = item.getText("description");
        }
    }

    @Override
    protected View createView(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.description_show_more, parent, false);
        // The layout is inflated even without text, but it is filled only when there is some.
        if (!TextUtils.isEmpty(description)) {
            ViewUtils.setupDescriptionShowMore(view, description);
        }
        return view;
    }

    @Override
    public FormItem.VisibilityState getAttachState() {
        return TextUtils.isEmpty(description) ? FormItem.VisibilityState.NOT_ATTACHED : FormItem.VisibilityState.VISIBLE;
    }
}
