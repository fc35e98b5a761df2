/*
 * Renders a feedback question as a Spinner. Its first entry is the question's hint, or an empty
 * string, and the options' "answers" follow. The earlier answer is restored as the first
 * selection. Each later choice writes a one-element JSON array, or an empty one for the first
 * entry, into the inherited feedback and propagates the change.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.selbero.azimov.data.favorites.Answer;
import com.selbero.azimov.model2.FeedbackQuestion;
import com.selbero.azimov.util.JsonMatcher;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * A question answered with one of its choices (the "answers" of its options) from a drop-down
 * list; its first, empty entry stands for no answer.
 */
public class DropdownView extends BaseFeedbackView {

    private Spinner spinner;
    // the entry shown, so the spinner's first report of the restored entry stores nothing
    private int shown;

    public DropdownView(Context context) {
        super(context);
    }

    @Override
    public void bind(FeedbackQuestion data, Answer answer, JSONArray previousAnswers) {
        super.bind(data, answer, previousAnswers);
        final List<String> entries = new ArrayList<>();
        // Position 0 holds the hint, so each choice sits one place after its index in "answers".
        entries.add(data.getHint() == null ? "" : data.getHint());
        JSONArray choices = data.getOptionsJson().optJSONArray("answers");
        for (int i = 0; choices != null && i < choices.length(); i++) {
            entries.add(choices.optString(i));
        }

        spinner = new Spinner(getContext());
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, entries);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        addView(spinner);

        String previous = JsonMatcher.getFirstString(previousAnswers);
        // An earlier answer that is missing, or that matches only the hint at position 0, falls
        // back to 0; with hint "Pick", choices "A" and "B" and an earlier "B", the index is 2.
        int index = previous == null ? -1 : entries.indexOf(previous);
        shown = index > 0 ? index : 0;
        // Set without animation and before the listener is attached.
        spinner.setSelection(shown, false);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == shown) {
                    return;
                }
                shown = position;
                JSONArray value = new JSONArray();
                // Choosing the hint entry stores an empty array, which clears the answer, and
                // leaves the error state as it is.
                if (position > 0) {
                    setErrorState(false);
                    value.put(entries.get(position));
                }
                feedback.setValue(value);
                propagateFeedbackChange(true, feedback.getOptions());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (spinner != null) {
            spinner.setEnabled(enabled);
        }
    }

    @Override
    public boolean isAnswered() {
        // Only a choice past the hint entry counts; before bind there is no spinner, so nothing is
        // answered.
        return spinner != null && spinner.getSelectedItemPosition() > 0;
    }
}
