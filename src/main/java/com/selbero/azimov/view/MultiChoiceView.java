/*
 * Builds one CheckBox per choice text and keeps them in boxes; every tick rebuilds the whole
 * answer from all boxes and stores it as the feedback value. A previous answer is restored by
 * matching each choice text exactly against the previous strings.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.selbero.azimov.data.favorites.Answer;
import com.selbero.azimov.model2.FeedbackQuestion;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * A question answered with any number of its choices (the "answers" of its options); the answer is
 * the list of chosen texts.
 */
public class MultiChoiceView extends BaseFeedbackView {

    private final List<CheckBox> boxes = new ArrayList<>();

    public MultiChoiceView(Context context) {
        super(context);
    }

    @Override
    public void bind(FeedbackQuestion data, Answer answer, JSONArray previousAnswers) {
        super.bind(data, answer, previousAnswers);
        LinearLayout list = new LinearLayout(getContext());
        list.setOrientation(VERTICAL);
        addView(list);

        List<String> previous = new ArrayList<>();
        // A null previousAnswers leaves every box unticked.
        for (int i = 0; previousAnswers != null && i < previousAnswers.length(); i++) {
            previous.add(previousAnswers.optString(i));
        }

        // One listener serves all boxes, so the answer follows the choices' order, not the order
        // of taps: ticking C then A of A, B, C gives ["A","C"], and unticking all gives an empty
        // array.
        CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setErrorState(false);
                JSONArray value = new JSONArray();
                for (CheckBox box : boxes) {
                    if (box.isChecked()) {
                        value.put(box.getText().toString());
                    }
                }
                feedback.setValue(value);
                propagateFeedbackChange(true, feedback.getOptions());
            }
        };

        // Without an "answers" array no boxes are made, and isAnswered stays false.
        JSONArray choices = data.getOptionsJson().optJSONArray("answers");
        for (int i = 0; choices != null && i < choices.length(); i++) {
            String choice = choices.optString(i);
            CheckBox box = new CheckBox(getContext());
            box.setText(choice);
            box.setChecked(previous.contains(choice));
            // Set after setChecked, so a restored tick neither writes the value nor reports a
            // change.
            box.setOnCheckedChangeListener(listener);
            list.addView(box);
            boxes.add(box);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        for (CheckBox box : boxes) {
            box.setEnabled(enabled);
        }
    }

    @Override
    public boolean isAnswered() {
        for (CheckBox box : boxes) {
            if (box.isChecked()) {
                return true;
            }
        }
        return false;
    }
}
