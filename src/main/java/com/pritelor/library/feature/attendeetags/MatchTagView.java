package com.pritelor.library.feature.attendeetags;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;

import com.pritelor.library.feature.matches.R;

/**
 * A view that shows a match with its tags: picture, name, company and the tag list over a
 * blurred background. {@link AttendeeTagsRowBinder} does the binding.
 */
public class MatchTagView extends MatchItemView {

    /**
     * Default constructor
     *
     * @param context a non-null Android context
     */
    public MatchTagView(Context context) {
        super(context);
    }

    /**
     * Init all the views once
     */
    @Override
    protected void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.match_tag, this, true);
    }

    /**
     * Bind the values from the match into it
     */
    @Override
    protected void bindContent(Activity activity) {
        new AttendeeTagsRowBinder(this, this.match, activity, this.selection).bind();
    }
}
