/*
 * Binds a star question to a RatingBar with the options' "max" stars (5 by default) in whole-star
 * steps and restores the first previous answer when it parses as an integer. Each rating the user
 * picks clears the error mark, stores the star count as a single-string JSON array in feedback and
 * passes the change on. Disabling turns the bar into a read-only indicator.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.widget.RatingBar;

import com.selbero.azimov.data.favorites.Answer;
import com.selbero.azimov.model2.FeedbackQuestion;
import com.selbero.azimov.util.JsonMatcher;

import org.json.JSONArray;

/**
 * A question answered with a number of stars, 1 to the "max" of its options (5 when not given);
 * the answer is the number of stars.
 */
public class StarRatingView extends BaseFeedbackView {

    private RatingBar stars;

    public StarRatingView(Context context) {
        super(context);
    }

    @Override
    public void bind(FeedbackQuestion data, Answer answer, JSONArray previousAnswers) {
        super.bind(data, answer, previousAnswers);
        stars = new RatingBar(getContext());
        stars.setNumStars(data.getOptionsJson().optInt("max", 5));
        // A step of 1 keeps ratings whole, so the cast to int below loses nothing.
        stars.setStepSize(1f);
        String previous = JsonMatcher.getFirstString(previousAnswers);
        if (previous != null) {
            try {
                // Set before the listener is attached, so restoring stores nothing; non-numeric
                // text is dropped by the catch.
                stars.setRating(Integer.parseInt(previous));
            } catch (NumberFormatException ignored) {
                // not a rating: nothing restored
            }
        }
        stars.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Only the user's own choices are stored, not changes made in code.
                if (!fromUser) {
                    return;
                }
                setErrorState(false);
                JSONArray value = new JSONArray();
                // A float rating of 3.0 is stored as "3", the integer form that bind parses back.
                value.put(String.valueOf((int) rating));
                feedback.setValue(value);
                propagateFeedbackChange(true, feedback.getOptions());
            }
        });
        addView(stars, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (stars != null) {
            // The bar stays drawn with its stars but stops taking touches.
            stars.setIsIndicator(!enabled);
        }
    }

    @Override
    public boolean isAnswered() {
        // No stars counts as no answer, as does a view that has not been bound.
        return stars != null && stars.getRating() > 0;
    }
}
