/*
 * Builds a rating scale: a horizontal RadioGroup of buttons numbered 1 to ratings, each drawn with
 * the drawable named "rating_scale_<i>", with stretching stroke images between the buttons and
 * three gray labels for low, medium and high placed under the group. Each button's id equals its
 * rating, so setRating, getRating and the change listener pass RadioGroup ids straight through as
 * rating values.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.pritelor.config.Strings;
import com.selbero.azimov.R;
import com.selbero.azimov.model2.ResourceUtils;
import com.selbero.azimov.util.AppUtil;

public class RatingView extends RelativeLayout {

    public interface OnRatingChangeListener {
        void onRatingChanged(int rating);
    }

    public RatingView(Context context, int ratings) {
        super(context, null);
        this.radioGroup = new RadioGroup(context);
        // This fixed id lets the three labels use RelativeLayout.BELOW to sit under the group.
        // Their rules repeat the same number, so all four places must change together.
        this.radioGroup.setId(6326732);
        this.radioGroup.setOrientation(LinearLayout.HORIZONTAL);
        this.radioGroup.setGravity(Gravity.CENTER_VERTICAL);
        int pad = AppUtil.dimensToPx(12);
        this.radioGroup.setPadding(pad, 0, pad, 0);
        // For ratings = 5 the loop adds buttons with ids 1 to 5 and four strokes, nine children in
        // all; ratings of 0 or less leaves the group empty.
        for (int i = 1; i <= ratings; i++) {
            RadioButton button = new RadioButton(context);
            ResourceUtils.setBackground(button,
                    ResourceUtils.getDrawableByName(context, "rating_scale_" + i));
            // The transparent button drawable hides the radio circle, so only the background
            // drawable is visible.
            button.setButtonDrawable(R.drawable.transparent_button);
            button.setId(i);
            this.radioGroup.addView(button, new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            if ( i != ratings) {
                ImageView stroke = new ImageView(context);
                stroke.setBackgroundResource(R.drawable.rating_scale_stroke);
                // Zero width with weight 1 makes the strokes share the leftover width equally,
                // which spreads the buttons across the row.
                this.radioGroup.addView(stroke, new RadioGroup.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
            }
        }

        this.addView(this.radioGroup, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        AzimovTextView veryPoor = new AzimovTextView(context);
        veryPoor.setText(Strings.feedbackDegreeLabelLow());
        veryPoor.setTextColor(Color.GRAY);
        veryPoor.setGravity(Gravity.CENTER_HORIZONTAL);

        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Each label sits under the group, and left, centre and right alignment place the labels
        // at the low end, the middle and the high end of the scale.
        layoutParams.addRule(RelativeLayout.BELOW, 6326732);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        this.addView(veryPoor, layoutParams);

        AzimovTextView average = new AzimovTextView(context);
        average.setText(Strings.feedbackDegreeLabelMedium());
        average.setTextColor(Color.GRAY);
        average.setGravity(Gravity.CENTER_HORIZONTAL);

        layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.BELOW, 6326732);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        this.addView(average, layoutParams);

        AzimovTextView excellent = new AzimovTextView(context);
        excellent.setText(Strings.feedbackDegreeLabelHigh());
        excellent.setTextColor(Color.GRAY);
        excellent.setGravity(Gravity.CENTER_HORIZONTAL);

        layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.BELOW, 6326732);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        this.addView(excellent, layoutParams);

    }

    public void setOnRatingChangeListener(final OnRatingChangeListener listener) {
        this.radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // RadioGroup reports -1 here when the check is cleared, so a listener can receive
                // -1 as well as 1 to ratings.
                listener.onRatingChanged(checkedId);
            }
        });
    }

    public void setRating(int rating) {
        // Checking a button also fires the change listener, and -1 clears the selection.
        this.radioGroup.check(rating);
    }

    public int getRating() {
        // Returns -1 when no button is checked.
        return this.radioGroup.getCheckedRadioButtonId();
    }

    private final RadioGroup radioGroup;

}
