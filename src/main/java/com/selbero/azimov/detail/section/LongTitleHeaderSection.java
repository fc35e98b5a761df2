package com.selbero.azimov.detail.section;

import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.ContentHost;
import com.selbero.azimov.model.HeaderType;
import com.selbero.azimov.model2.DataObject;

/**
 * A header for long titles: the title is shown in full, on as many lines as it needs, above the
 * category.
 */
public class LongTitleHeaderSection extends HeaderSectionImpl {

    public LongTitleHeaderSection(Cursor cursor, ContentHost host, DataObject item) {
        super(cursor, host, item);
    }

    @Override
    protected View bindHeader(HeaderType headerType, View headerView, int gravity) {
        View view = super.bindHeader(headerType, headerView, gravity);
        TextView name = (TextView) view.findViewById(R.id.header_name);
        if (name != null) {
            name.setSingleLine(false);
            name.setMaxLines(Integer.MAX_VALUE);
            name.setEllipsize(null);
        }
        return view;
    }
}
