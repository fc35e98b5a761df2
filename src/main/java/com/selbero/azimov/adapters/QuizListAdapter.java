/*
 * Lists quizzes from a cursor, starting with none, so rows appear only once a cursor is given.
 * Each row uses the shared two-line layout with its subtitle hidden. Its title and thumbnail come
 * from columns 1 and 2. A tap posts a "/quiz" Nav whose serial is the row's column 0.
 */
package com.selbero.azimov.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.selbero.azimov.R;
import com.selbero.azimov.t.Nav;
import com.selbero.azimov.util.ImageUtils;
import com.selbero.azimov.util.ReplaceInfoUtil;

/**
 * The list of quizzes (columns _id, name, picture_url). A tap on a row opens that quiz.
 */
public class QuizListAdapter extends CursorAdapter {

    public QuizListAdapter(Context context) {
        super(context, null, 0);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_2lines, parent, false);
        // Hidden once when the row is made, since bindView never fills the subtitle.
        view.findViewById(R.id.subtitle).setVisibility(View.GONE);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The id is read into a final local while binding because the cursor moves to other rows
        // afterwards. Reading it inside the click listener would give whatever row the cursor is
        // on at that moment.
        final String serial = Long.toString(cursor.getLong(0));
        ((TextView) view.findViewById(R.id.title)).setText(cursor.getString(1));
        ImageUtils.ImageLoader.load((ImageView) view.findViewById(R.id.thumbnail), cursor.getString(2)).start();
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Nav nav = new Nav("/quiz");
                nav.setSerial(serial);
                ReplaceInfoUtil.post(nav);
            }
        });
    }
}
