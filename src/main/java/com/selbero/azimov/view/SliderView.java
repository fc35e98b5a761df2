/*
 * Binds a numeric question to a SeekBar and a label that shows the chosen value. The range runs
 * from the options' "min" (0 by default) to "max", which defaults to the event's length in minutes
 * when setEvent was called before bind, else to 100. The bar's progress is kept relative to min,
 * so the value is always min plus progress. Each user move stores the value as a single-string
 * JSON array in feedback, and the moved flag, not the progress, decides whether the question is
 * answered.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.text.format.DateUtils;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selbero.azimov.data.favorites.Answer;
import com.selbero.azimov.model2.Event2;
import com.selbero.azimov.model2.FeedbackQuestion;
import com.selbero.azimov.util.JsonMatcher;

import org.json.JSONArray;

/**
 * A question answered with a value on a slider, from the "min" to the "max" of its options (0 to
 * 100 when not given); the answer is the value. For a question on an event without a "max", the
 * slider spans the event's length in minutes.
 */
public class SliderView extends BaseFeedbackView {

    private SeekBar slider;
    private Event2 event;
    /**
     * Needed because progress 0 is a valid value and cannot on its own tell an answer from an
     * untouched slider.
     */
    private boolean moved;

    public SliderView(Context context) {
        super(context);
    }

    /**
     * Must be called before bind, because bind reads the event only through eventMinutes for the
     * default "max".
     */
    public void setEvent(Event2 event) {
        this.event = event;
    }

    @Override
    public void bind(FeedbackQuestion data, Answer answer, JSONArray previousAnswers) {
        super.bind(data, answer, previousAnswers);
        final int min = data.getOptionsJson().optInt("min", 0);
        int max = data.getOptionsJson().optInt("max", eventMinutes());

        final TextView label = new AzimovTextView(getContext());
        slider = new SeekBar(getContext());
        // The bar runs from 0 to max - min; with min 10 and max 50 it spans 0 to 40, and a max
        // below min gives a bar of length 0.
        slider.setMax(Math.max(0, max - min));

        String previous = JsonMatcher.getFirstString(previousAnswers);
        if (previous != null) {
            try {
                // Shifted by min: a previous "30" with min 10 gives progress 20; any parsed number
                // sets moved, even when the bar clamps it to its range.
                slider.setProgress(Integer.parseInt(previous) - min);
                moved = true;
            } catch (NumberFormatException ignored) {
                // not a value: nothing restored
            }
        }
        // The label stays empty until there is a value, rather than showing min for an untouched
        // slider.
        label.setText(moved ? String.valueOf(min + slider.getProgress()) : "");

        slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Changes made in code are not stored or shown as answers.
                if (!fromUser) {
                    return;
                }
                moved = true;
                setErrorState(false);
                String value = String.valueOf(min + progress);
                label.setText(value);
                JSONArray answerValue = new JSONArray();
                answerValue.put(value);
                feedback.setValue(answerValue);
                propagateFeedbackChange(true, feedback.getOptions());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        addView(label);
        addView(slider, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private int eventMinutes() {
        if (event != null && event.getStartDate() != null && event.getStopDate() != null) {
            // Whole minutes, truncated: an event of 89.5 minutes gives 89, and a stop at or before
            // the start falls back to 100.
            long minutes = (event.getStopDate().getTime() - event.getStartDate().getTime()) / DateUtils.MINUTE_IN_MILLIS;
            if (minutes > 0) {
                return (int) minutes;
            }
        }
        return 100;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (slider != null) {
            slider.setEnabled(enabled);
        }
    }

    @Override
    public boolean isAnswered() {
        return moved;
    }
}
