/*
 * Rows are inflated once in newView with the thumbnail, selection and arrow hidden, and bindView
 * fills them from the cursor's current row. Two fields set by the caller decide how rows look:
 * selectedAnswer (null when nothing is chosen) and showAnswer. The setters only store these
 * values, so a change shows only when rows are bound again, for example after
 * notifyDataSetChanged.
 */
package com.selbero.azimov.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.cursoradapter.widget.CursorAdapter;

import com.selbero.azimov.R;

/**
 * The answers of a quiz question (columns _id, name, correct). Each row carries its answer's
 * serial as tag, and whether it is correct under tag_quiz_correct. The chosen answer is checked;
 * once the answer may be shown, the correct answers are marked in green and a wrong choice in red.
 */
public class AnswersAdapter extends CursorAdapter {

    /**
     * Set on every row, so a tap reports the row, whose tags give the answer's serial and
     * correctness.
     */
    private final View.OnClickListener clickListener;
    private Integer selectedAnswer;
    private boolean showAnswer;

    public AnswersAdapter(Context context, Cursor cursor, View.OnClickListener clickListener) {
        super(context, cursor, 0);
        this.clickListener = clickListener;
    }

    public void setSelectedAnswer(Integer selectedAnswer) {
        this.selectedAnswer = selectedAnswer;
    }

    public void setShowAnswer(boolean showAnswer) {
        this.showAnswer = showAnswer;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_1or2lines_checkable, parent, false);
        view.findViewById(R.id.thumbnail).setVisibility(View.GONE);
        view.findViewById(R.id.selection).setVisibility(View.GONE);
        view.findViewById(R.id.arrow).setVisibility(View.GONE);
        // Taps on the checkmark reach the row's listener instead of being taken by the image.
        view.findViewById(R.id.checkmark).setClickable(false);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        int serial = cursor.getInt(0);
        boolean correct = cursor.getInt(2) == 1;
        // The Integer is unboxed for the comparison; a selectedAnswer of 3 marks only the row
        // whose serial is 3.
        boolean selected = selectedAnswer != null && selectedAnswer == serial;

        view.setTag(serial);
        view.setTag(R.id.tag_quiz_correct, correct);
        view.setOnClickListener(clickListener);

        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(cursor.getString(1));

        ImageView check = (ImageView) view.findViewById(R.id.checkmark);
        check.setImageResource(R.drawable.btn_checkmark);
        check.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);

        int color = ContextCompat.getColor(context, R.color.details_row_title_textColor);
        // Colours change only once the answer may be shown and a choice exists. Example: choosing
        // 2 when 5 is correct turns row 5 green, row 2 red, and leaves the rest in the default
        // colour.
        if (showAnswer && selectedAnswer != null) {
            if (correct) {
                color = ContextCompat.getColor(context, R.color.quiz_answer_correct_color);
            } else if (selected) {
                color = ContextCompat.getColor(context, R.color.quiz_answer_wrong_color);
            }
        }
        title.setTextColor(color);
    }
}
