/*
 * Renders a feedback question as an equal-width row of buttons, one per entry of the options'
 * "answers" array, and restores the earlier choice from previousAnswers. A tap selects only the
 * tapped button, stores its text as a one-element JSON array in the inherited feedback and
 * propagates the change. isAnswered reports whether any button is selected.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.selbero.azimov.data.favorites.Answer;
import com.selbero.azimov.model2.FeedbackQuestion;
import com.selbero.azimov.util.JsonMatcher;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * A question answered with one of its choices (the "answers" of its options), shown as a row of
 * buttons; the chosen button stays selected and the answer is its text.
 */
public class ButtonChoiceView extends BaseFeedbackView {

    private final List<Button> buttons = new ArrayList<>();

    public ButtonChoiceView(Context context) {
        super(context);
    }

    @Override
    public void bind(FeedbackQuestion data, Answer answer, JSONArray previousAnswers) {
        super.bind(data, answer, previousAnswers);
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        addView(row);

        // Only the first earlier answer counts: with choices "Yes" and "No" and an earlier "No",
        // the second button starts selected, since the match is exact.
        String previous = JsonMatcher.getFirstString(previousAnswers);
        JSONArray choices = data.getOptionsJson().optJSONArray("answers");
        // A missing "answers" array yields an empty row.
        for (int i = 0; choices != null && i < choices.length(); i++) {
            final String choice = choices.optString(i);
            final Button button = new AzimovButton(getContext());
            button.setText(choice);
            button.setSelected(choice.equals(previous));
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deselects every other button, so at most one stays selected.
                    for (Button other : buttons) {
                        other.setSelected(other == button);
                    }
                    setErrorState(false);
                    JSONArray value = new JSONArray();
                    value.put(choice);
                    feedback.setValue(value);
                    propagateFeedbackChange(true, feedback.getOptions());
                }
            });
            // Zero width with weight 1 splits the row equally among the buttons.
            row.addView(button, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            buttons.add(button);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Passes the state on, so the buttons follow the question's enabled state.
        for (Button button : buttons) {
            button.setEnabled(enabled);
        }
    }

    @Override
    public boolean isAnswered() {
        for (Button button : buttons) {
            if (button.isSelected()) {
                return true;
            }
        }
        return false;
    }
}
