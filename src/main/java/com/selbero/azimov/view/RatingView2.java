/*
 * Binds a rating question to a RatingView scale sized by the options' "max" (5 by default) and
 * restores the first previous answer when it parses as an integer. Each later rating change clears
 * the error mark, stores the rating as a single-string JSON array in feedback and passes the
 * change on through propagateFeedbackChange. The question counts as answered once the scale
 * reports a rating above 0.
 */
package com.selbero.azimov.view;

import android.content.Context;

import com.selbero.azimov.data.favorites.Answer;
import com.selbero.azimov.model2.FeedbackQuestion;
import com.selbero.azimov.util.JsonMatcher;

import org.json.JSONArray;

/**
 * A question answered with a number on a scale from 1 to the "max" of its options (5 when not
 * given); the answer is the chosen number.
 */
public class RatingView2 extends BaseFeedbackView {

    private RatingView scale;

    public RatingView2(Context context) {
        super(context);
    }

    @Override
    public void bind(FeedbackQuestion data, Answer answer, JSONArray previousAnswers) {
        super.bind(data, answer, previousAnswers);
        scale = new RatingView(getContext(), data.getOptionsJson().optInt("max", 5));
        // A previous answer of "4" restores a rating of 4; text that is not an integer is dropped
        // by the catch below and leaves the scale unset.
        String previous = JsonMatcher.getFirstString(previousAnswers);
        if (previous != null) {
            try {
                scale.setRating(Integer.parseInt(previous));
            } catch (NumberFormatException ignored) {
                // not a rating: nothing restored
            }
        }
        scale.setOnRatingChangeListener(new RatingView.OnRatingChangeListener() {
            @Override
            public void onRatingChanged(int rating) {
                setErrorState(false);
                JSONArray value = new JSONArray();
                // Stored as text, e.g. a rating of 3 becomes ["3"], the same form that
                // getFirstString reads back on the next bind.
                value.put(String.valueOf(rating));
                feedback.setValue(value);
                propagateFeedbackChange(true, feedback.getOptions());
            }
        });
        addView(scale, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (scale != null) {
            scale.setEnabled(enabled);
        }
    }

    @Override
    public boolean isAnswered() {
        // A rating of 0 counts as no answer, as does a view that has not been bound.
        return scale != null && scale.getRating() > 0;
    }
}
