package com.selbero.azimov.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import com.selbero.azimov.R;
import com.selbero.azimov.model2.DataObject;
import com.selbero.azimov.model2.DetailsDisplayQueries.StyleTyped;
import com.selbero.azimov.schedule.AnswerCollector;
import com.selbero.azimov.view.FeedbackView;

import org.json.JSONObject;

/**
 * The row adapter of a feedback section: each row is a feedback form, which the page's answer
 * collector holds so that the page's forms are checked and sent together.
 */
public class FeedbackRowAdapter extends DetailRowAdapter {

    private final AnswerCollector collector;

    public FeedbackRowAdapter(
            androidx.fragment.app.FragmentActivity activity,
            Cursor c,
            String text,
            StyleTyped rowType,
            boolean threeLines,
            String sourceName,
            String key,
            JSONObject options,
            DataObject item,
            AnswerCollector collector) {
        super(activity, c, text, rowType, threeLines, sourceName, key, options, item);
        this.collector = collector;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        FeedbackView form = new FeedbackView(activity, collector, options);
        if (collector != null) {
            collector.add(form);
        }
        createHolder(form);
        form.setTag(R.id.tag_layout_id, getLayoutIdForCursor(cursor));
        return form;
    }
}
