/*
 * Builds the form item for each detail section type, returning dedicated header, show-more
 * description and schedule items and passing every other type on to the base section factory.
 */
package com.selbero.azimov.factory;

import com.pritelor.detail.DetailContract;
import com.selbero.azimov.detail.section.DescriptionShowMoreItem;
import com.selbero.azimov.detail.section.HeaderItem;
import com.selbero.azimov.detail.section.ScheduleItem;
import com.selbero.azimov.interfaces.ContentHost;
import com.selbero.azimov.interfaces.FormItem;
import com.selbero.azimov.model2.DataObject;
import com.selbero.azimov.model2.DetailsDisplayQueries;

/**
 * Creates the header, description and schedule sections; other types use the base factory
 */
public class ItemFactory extends DetailSectionFactory {

    public ItemFactory(DataObject item, ContentHost callbacks, DetailContract host) {
        super(item, callbacks, host);
    }

    @Override
    protected FormItem createForType(DetailsDisplayQueries.DetailsStyleType type) {
        // Each handled case builds its item from the base factory's cursor, callbacks and data
        // object. The switch has no default, so a type without a case here falls out of it and
        // goes to super.
        switch (type) {
            case HEADER:
                return new HeaderItem(cursor, callbacks, dataObject);
            case DESCRIPTION_SHOW_MORE:
                return new DescriptionShowMoreItem(cursor, callbacks, dataObject);
            case SCHEDULE:
                return new ScheduleItem(cursor, callbacks, dataObject);
        }

        // use base
        return super.createForType(type);
    }
}
