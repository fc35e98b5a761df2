package com.selbero.azimov.adapters;

import android.content.Context;
import android.database.Cursor;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.cursoradapter.widget.CursorAdapter;

import com.selbero.azimov.R;
import com.selbero.azimov.util.ViewUtils;

/**
 * The review of a finished quiz: under each question (its name heads its rows), the user's answer
 * and the correct answer. Rows come from Quiz.buildAnswersCursor (answer serial, answer name,
 * correct, question serial, question name); the user's answers are given by question serial.
 */
public class QuizQuestionAdapter extends CursorAdapter {

    private final SparseIntArray userAnswers;

    public QuizQuestionAdapter(Context context, SparseIntArray userAnswers) {
        super(context, null, 0);
        this.userAnswers = userAnswers;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_2lines, parent, false);
        view.findViewById(R.id.thumbnail).setVisibility(View.GONE);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        int answerSerial = cursor.getInt(0);
        boolean correct = cursor.getInt(2) == 1;
        int questionSerial = cursor.getInt(3);
        boolean chosen = userAnswers.get(questionSerial, -1) == answerSerial;

        // the first row of a question shows the question above it
        LinearLayout header = (LinearLayout) view.findViewById(R.id.header_layout);
        header.removeAllViews();
        if (isFirstOfQuestion(cursor, questionSerial)) {
            header.addView(ViewUtils.HeaderBuilder.of(context, cursor.getString(4)).build());
            header.setVisibility(View.VISIBLE);
        } else {
            header.setVisibility(View.GONE);
        }

        ((TextView) view.findViewById(R.id.title)).setText(cursor.getString(1));

        TextView subtitle = (TextView) view.findViewById(R.id.subtitle);
        if (chosen) {
            subtitle.setText(R.string.quiz_answer_yours);
        } else {
            subtitle.setText(R.string.quiz_answer_correct);
        }
        subtitle.setTextColor(ContextCompat.getColor(context, correct
                ? R.color.quiz_answer_correct_color : R.color.quiz_answer_wrong_color));
    }

    private static boolean isFirstOfQuestion(Cursor cursor, int questionSerial) {
        int position = cursor.getPosition();
        if (position == 0) {
            return true;
        }
        cursor.moveToPosition(position - 1);
        boolean first = cursor.getInt(3) != questionSerial;
        cursor.moveToPosition(position);
        return first;
    }
}
