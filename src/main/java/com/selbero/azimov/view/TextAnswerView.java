/*
 * Binds a free-text question to a multi-line input, filling it with the first previous answer when
 * there is one. Every edit clears the error mark and stores the text as a single-string JSON array
 * in feedback, or an empty array when the text is blank, then passes the change on. The answered
 * test uses the same rule, so whitespace alone never counts as an answer.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import com.selbero.azimov.R;
import com.selbero.azimov.data.favorites.Answer;
import com.selbero.azimov.model2.FeedbackQuestion;
import com.selbero.azimov.util.JsonMatcher;

import org.json.JSONArray;

/**
 * A question answered with free text.
 */
public class TextAnswerView extends BaseFeedbackView {

    private EditText input;

    public TextAnswerView(Context context) {
        super(context);
    }

    @Override
    public void bind(FeedbackQuestion data, Answer answer, JSONArray previousAnswers) {
        super.bind(data, answer, previousAnswers);
        input = new AzimovEditText(getContext());
        // FeedbackView clears the focus of this id before a submit, so the last edit is stored
        input.setId(R.id.feedbackEditText);
        // Lets the answer span several lines and starts each sentence with a capital letter.
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE
                | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        input.setHint(data.getHint());
        String previous = JsonMatcher.getFirstString(previousAnswers);
        if (previous != null) {
            // Restored before the watcher is attached, so filling the field stores nothing.
            input.setText(previous);
        }
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                setErrorState(false);
                JSONArray value = new JSONArray();
                // Blank text such as "   " clears the answer to an empty array; other text is
                // stored as typed, without trimming.
                if (!TextUtils.isEmpty(s.toString().trim())) {
                    value.put(s.toString());
                }
                feedback.setValue(value);
                propagateFeedbackChange(true, feedback.getOptions());
            }
        });
        addView(input, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (input != null) {
            input.setEnabled(enabled);
        }
    }

    @Override
    public boolean isAnswered() {
        // Blank or whitespace-only text counts as no answer, as does a view that has not been
        // bound.
        return input != null && !TextUtils.isEmpty(input.getText().toString().trim());
    }
}
