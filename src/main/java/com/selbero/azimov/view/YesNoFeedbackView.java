package com.selbero.azimov.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.pritelor.config.Strings;
import com.selbero.azimov.R;
import com.selbero.azimov.model2.FeedbackQuestion;
import com.selbero.azimov.data.favorites.Answer;
import com.selbero.azimov.util.JsonMatcher;
import com.selbero.azimov.util.StreamUtil;

import org.json.JSONArray;

/**
 * Shows a yes/no question as two radio buttons and stores the answer as a one-element JSON array:
 * "1" for yes, "0" for no.
 */
public class YesNoFeedbackView extends BaseFeedbackView implements CompoundButton.OnCheckedChangeListener {

    private RadioGroup yesNoGroup;
    private RadioButton noButton;
    private RadioButton yesButton;

    public YesNoFeedbackView(Context context) {
        super(context);
    }

    /**
     * Sets whether the view is enabled (user interaction) or not
     * @param enabled
     */
    @Override
    public void setEnabled(boolean enabled) {
        // Requires bind() to have run first, because the buttons are only looked up there.
        super.setEnabled(enabled);
        noButton.setEnabled(enabled);
        yesButton.setEnabled(enabled);
    }

    @Override
    public boolean isAnswered() {
        // getCheckedRadioButtonId() returns -1 when neither button is checked, so any checked
        // button counts as answered.
        return yesNoGroup.getCheckedRadioButtonId()>=0;
    }

    /**
     * Binds a feedback question to the view
     * @param feedback - the feedback question
     * @param answer - the user answer
     * @param previousAnswers - a JSON array of previous answers
     */
    @Override
    public void bind (FeedbackQuestion feedback, Answer answer, JSONArray previousAnswers) {
        super.bind(feedback, answer, previousAnswers);

        String previousAnswer;

        // inflate view
        LayoutInflater.from(this.getContext()).inflate(R.layout.feedback_yesno, this);

        // get group
        yesNoGroup = (RadioGroup)findViewById(R.id.yes_no);

        // set previous answer (no or yes)
        previousAnswer = JsonMatcher.getFirstString(previousAnswers);

        // Only "0" and "1" restore a selection; any other stored value leaves both buttons
        // unchecked.
        if (!StreamUtil.isBlank(previousAnswer)) {
            if (previousAnswer.equals("0")) {
                yesNoGroup.check(R.id.feedback_no);
            } else if (previousAnswer.equals("1")) {
                yesNoGroup.check(R.id.feedback_yes);
            }
        }

        // get and set no button
        noButton = (RadioButton)yesNoGroup.findViewById(R.id.feedback_no);
        noButton.setText(Strings.feedbackCellNoButton());
        // Listeners are attached only after the previous answer is restored above, so restoring it
        // does not call onCheckedChanged or update the feedback.
        noButton.setOnCheckedChangeListener(this);

        // get and set yes button
        yesButton = (RadioButton)yesNoGroup.findViewById(R.id.feedback_yes);
        yesButton.setText(Strings.feedbackCellYesButton());
        yesButton.setOnCheckedChangeListener(this);
    }

    /**
     * Checked events for the buttons
     * @param button
     * @param isChecked
     */
    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {

        // When the selection switches, the button being unchecked also fires with false; skipping
        // those gives one update per selection.
        if (isChecked) {

            // clear any error states
            setErrorState(false);

            // get the new value
            String value = button.equals(yesButton) ? "1" : "0";

            // For example, choosing yes stores ["1"].
            JSONArray feedbackValue = new JSONArray();
            feedbackValue.put(value);

            // set the feedback
            feedback.setValue(feedbackValue);

            // clear rating and check if anything is changed -> and notify parent
            feedback.clearRating();
            propagateFeedbackChange(true, feedback.getOptions());
        }
    }
}
