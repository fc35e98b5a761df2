package com.selbero.azimov.detail.section;

import android.database.Cursor;
import android.text.TextUtils;

import com.selbero.azimov.interfaces.ContentHost;
import com.selbero.azimov.model.HeaderType;
import com.selbero.azimov.model2.DataObject;
import com.selbero.azimov.model2.MeetingObject;

/**
 * The header of a meeting's page; a meeting without a picture gets the title-only header.
 */
public class HeaderItem extends HeaderSectionImpl {

    public HeaderItem(Cursor cursor, ContentHost host, DataObject item) {
        super(cursor, host, item);
    }

    @Override
    protected HeaderType getHeaderType() {
        if (item instanceof MeetingObject && TextUtils.isEmpty(((MeetingObject) item).getPicture())) {
            return HeaderType.TITLE;
        }
        return super.getHeaderType();
    }
}
