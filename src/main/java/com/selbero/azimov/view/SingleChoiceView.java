/*
 * Binds a choice question to a RadioGroup holding one button per entry of the options' "answers"
 * array, checking the button whose text equals the first previous answer. Only the newly checked
 * button stores its text as a single-string JSON array in feedback, clears the error mark and
 * passes the change on. Enabling and the answered test work on the group's buttons.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.selbero.azimov.data.favorites.Answer;
import com.selbero.azimov.model2.FeedbackQuestion;
import com.selbero.azimov.util.JsonMatcher;

import org.json.JSONArray;

/**
 * A question answered with one of its choices (the "answers" of its options); the answer is the
 * chosen text.
 */
public class SingleChoiceView extends BaseFeedbackView {

    private RadioGroup group;

    public SingleChoiceView(Context context) {
        super(context);
    }

    @Override
    public void bind(FeedbackQuestion data, Answer answer, JSONArray previousAnswers) {
        super.bind(data, answer, previousAnswers);
        group = new RadioGroup(getContext());
        addView(group);

        String previous = JsonMatcher.getFirstString(previousAnswers);
        JSONArray choices = data.getOptionsJson().optJSONArray("answers");
        // A missing or non-array "answers" gives null and so a group with no buttons, which can
        // never be answered.
        for (int i = 0; choices != null && i < choices.length(); i++) {
            final String choice = choices.optString(i);
            RadioButton button = new RadioButton(getContext());
            button.setText(choice);
            group.addView(button);
            // A null previous answer matches no choice, since equals(null) is false.
            if (choice.equals(previous)) {
                button.setChecked(true);
            }
            // added after the previous answer is restored, so restoring stores nothing
            button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Checking one button unchecks the one before it, which fires with false;
                    // ignoring that call means only the new choice is stored.
                    if (isChecked) {
                        setErrorState(false);
                        JSONArray value = new JSONArray();
                        value.put(choice);
                        feedback.setValue(value);
                        propagateFeedbackChange(true, feedback.getOptions());
                    }
                }
            });
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (group != null) {
            // Each button is disabled on its own, because disabling the group does not disable its
            // children.
            for (int i = 0; i < group.getChildCount(); i++) {
                group.getChildAt(i).setEnabled(enabled);
            }
        }
    }

    @Override
    public boolean isAnswered() {
        // RadioGroup returns -1 when no button is checked.
        return group != null && group.getCheckedRadioButtonId() != -1;
    }
}
