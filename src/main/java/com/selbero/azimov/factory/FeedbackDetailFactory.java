/*
 * Adapts the section factory for feedback screens. Header rows become edit sections, linked rows
 * flagged in column 7 become choice sections, and notes rows are blanked. Every other case is left
 * to DetailSectionFactory.
 */
package com.selbero.azimov.factory;

import com.pritelor.detail.DetailContract;
import com.selbero.azimov.detail.section.AttendeeEditSection;
import com.selbero.azimov.detail.section.ChoiceSection;
import com.selbero.azimov.detail.section.EmptySection;
import com.selbero.azimov.detail.section.HeaderSectionImpl;
import com.selbero.azimov.interfaces.ContentHost;
import com.selbero.azimov.interfaces.FormItem;
import com.selbero.azimov.model2.DataObject;
import com.selbero.azimov.model2.DetailsDisplayQueries.DetailsStyleType;

public class FeedbackDetailFactory extends DetailSectionFactory {
    public FeedbackDetailFactory(DataObject attendee, ContentHost callbacks, DetailContract registry) {
        super(attendee, callbacks, registry);
    }

    @Override
    protected HeaderSectionImpl createHeaderSection() {
        return new AttendeeEditSection(cursor, callbacks, dataObject);
    }

    @Override
    protected FormItem createDefaultSection() {
        FormItem res;

        // Column 7 is an integer flag in which any nonzero value marks a choice row. This check
        // runs before the registry lookup, so providers never see such rows, and only rows that
        // pass hasActionLink reach it.
        boolean choice = cursor.getInt(7) != 0;
        if (choice) {
            res = new ChoiceSection(cursor, callbacks, dataObject);
        } else {
            res = super.createDefaultSection();
        }

        return res;
    }

    @Override
    protected FormItem createForType(DetailsStyleType detailsDisplayType) {
        FormItem res = null;

        switch (detailsDisplayType) {
            case NOTES:
                // Notes are not shown here
                res = new EmptySection();
                break;

            default:
                // Every style other than NOTES keeps the base mapping, including the
                // createHeaderSection hook overridden above.
                res = super.createForType(detailsDisplayType);
        }
        return res;
    }
}
