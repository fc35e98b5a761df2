/*
 * Shows the cursor's rows as radio buttons in a new RadioGroup and writes the chosen row's serial,
 * as a one-element JSON array, into the feedback value, reporting each change through
 * propagateFeedbackChange. The cursor is read to its end and closed inside bind, so each bind
 * needs a fresh cursor set beforehand.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.database.Cursor;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.selbero.azimov.data.favorites.Answer;
import com.selbero.azimov.model2.FeedbackQuestion;
import com.selbero.azimov.util.JsonMatcher;

import org.json.JSONArray;

/**
 * A question answered by choosing one of the items linked to the event (rows of the given cursor:
 * the serial first, then the name); the answer is the chosen serial.
 */
public class LinkedEventView extends BaseFeedbackView {

    private Cursor cursor;
    private RadioGroup group;

    public LinkedEventView(Context context) {
        super(context);
    }

    public void setCursor(Cursor cursor) {
        this.cursor = cursor;
    }

    @Override
    public void bind(FeedbackQuestion data, Answer answer, JSONArray previousAnswers) {
        super.bind(data, answer, previousAnswers);
        group = new RadioGroup(getContext());
        addView(group);
        if (cursor == null) {
            return;
        }

        String previous = JsonMatcher.getFirstString(previousAnswers);
        // the event's own name: the first "name" column (the venues' names follow it)
        int nameColumn = java.util.Arrays.asList(cursor.getColumnNames()).indexOf("name");
        if (nameColumn < 0) {
            // Without a "name" column the second column is used, or the first when there is only
            // one: 3 columns give 1, 1 column gives 0.
            nameColumn = Math.min(1, cursor.getColumnCount() - 1);
        }
        try {
            while (cursor.moveToNext()) {
                final String serial = cursor.getString(0);
                RadioButton button = new RadioButton(getContext());
                button.setText(cursor.getString(nameColumn));
                // The button joins the group before it may be checked, so the group records it as
                // checked and isAnswered sees a restored answer.
                group.addView(button);
                if (serial != null && serial.equals(previous)) {
                    button.setChecked(true);
                }
                // The listener is set after the restoring setChecked, so showing a previous answer
                // writes nothing and reports no change.
                button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // The group also unchecks the previously chosen button, which calls its
                        // listener with false; only the newly checked one writes the value.
                        if (isChecked) {
                            setErrorState(false);
                            JSONArray value = new JSONArray();
                            value.put(serial);
                            feedback.setValue(value);
                            propagateFeedbackChange(true, feedback.getOptions());
                        }
                    }
                });
            }
        } finally {
            cursor.close();
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Each button is set too, since disabling this view does not disable its children.
        if (group != null) {
            for (int i = 0; i < group.getChildCount(); i++) {
                group.getChildAt(i).setEnabled(enabled);
            }
        }
    }

    @Override
    public boolean isAnswered() {
        return group != null && group.getCheckedRadioButtonId() != -1;
    }
}
