/*
 * Turns a link section into an editable question: it reads the user's answer, free text or the
 * checked radio option, and returns it as a one-entry map keyed by the section's value.
 * createAdapter() enables editing on the DetailRowAdapter built by LinkSection. When a load
 * returns no rows, onLoadFinished() supplies one placeholder row so there is still something to
 * answer. toMap() calls getAnswer(), which tries readTextInput() first and then
 * readSelectedAnswer(). The section is always reported VISIBLE.
 */
package com.selbero.azimov.detail.section;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.adapters.DetailRowAdapter;
import com.selbero.azimov.adapters.RowAdapter;
import com.selbero.azimov.interfaces.ContentHost;
import com.selbero.azimov.model2.DataObject;
import com.selbero.azimov.util.AppUtil;
import com.selbero.azimov.util.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class ChoiceSection extends LinkSection implements MapProvider {

    private static final String TAG = ChoiceSection.class.toString();

    public ChoiceSection(Cursor cursor, ContentHost host, DataObject item) {
        super(cursor, host, item);
    }

    @Override
    public void onLoadFinished(androidx.loader.content.Loader<Cursor> cursorLoader, Cursor cursor) {
        // A non-empty result takes the normal LinkSection path.
        if (cursor.getCount() > 0) {
            super.onLoadFinished(cursorLoader, cursor);
        } else {
            // Same eight columns as LinkSection's placeholder rows, with -1 for _id and serial_ref
            // and empty strings elsewhere.
            MatrixCursor c = new MatrixCursor(new String[]{"_id", "value", "title", "subtitle", "link",
                    "picture_url", "table_name", "serial_ref"}, 1);
            c.addRow(new Object[]{-1, "", "", "", "", "", "", -1});
            // The adapter is null when no activity was available; refreshAdapterViews() runs either way.
            if (adapter != null) {
                adapter.swapCursor(c);
            }
            refreshAdapterViews();
        }
    }

    @Override
    protected RowAdapter createAdapter() {
        // This cast holds because LinkSection.createAdapter() returns the DetailRowAdapter from
        // createRowAdapter().
        DetailRowAdapter aa = (DetailRowAdapter) super.createAdapter();
        if (aa != null) {
            aa.enableEditing();
        }

        return aa;
    }

    public String getAnswer() {
        // The adapter must have been created, which needs an activity; with a null adapter the
        // next call throws.
        DetailRowAdapter da = (DetailRowAdapter) adapter;

        // Typed text wins; only empty text falls back to the radio choice, e.g. text "" and a
        // checked option with index 2 yields answers[2].
        String freeText = readTextInput(da, "");
        if (TextUtils.isEmpty(freeText)) {

            //read single choice or multiple choice field
            freeText = readSelectedAnswer(da, freeText);

        }
        return freeText;
    }

    private String readSelectedAnswer(DetailRowAdapter da, String freeText) {
        //read single choice or multiple choice field
        RadioGroup answersGroup = da.getAnswersGroup();

        if (answersGroup != null) {
            try {
                // A missing "answers" array or an out-of-range index raises JSONException, which
                // is logged and leaves freeText as passed in.
                JSONArray answers = styleOptions.getJSONArray("answers");

                // With nothing checked this is -1, which findViewById does not match, so
                // selectedAnswer is null.
                int radioButtonId = answersGroup.getCheckedRadioButtonId();
                View selectedAnswer = answersGroup.findViewById(radioButtonId);

                if (selectedAnswer != null) {
                    // The tag holds the option's index into answers; a negative index keeps the
                    // incoming text.
                    int tag = (Integer) selectedAnswer.getTag(R.id.tag_answer_index);

                    if (tag >= 0) {
                        freeText = answers.getString(tag);
                    }

                }
            } catch (JSONException e) {
                Logger.error(TAG, "JSON ERROR", e);
            }
        }
        return freeText;
    }

    private String readTextInput(DetailRowAdapter da, String freeText) {
        TextView expandedView = da.getTextView();
        if (expandedView != null) {
            freeText = expandedView.getText().toString();
        }
        return freeText;
    }

    public String getKey() {
        // The value column read in LinkSection's constructor doubles as the answer's map key.
        return value;
    }

    @Override
    public Map<? extends String, ? extends String> toMap() {
        String key = getKey();
        String newValue = getAnswer();

        HashMap<String, String> m = new HashMap<>();

        // Only a non-empty key with a non-empty answer produces an entry, so unanswered questions
        // add nothing.
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(newValue)) {

            newValue = normalizeValue(newValue);

            m.put(key, newValue);
        }

        return m;
    }

    /**
     * Adds an http prefix to values of web and social link actions.
     *
     * @param newValue
     * @return
     */
    private String normalizeValue(String newValue) {
        // Actions not listed fall through the switch and keep the text as typed.
        switch (action) {
            case ACTION_WEB:
            case ACTION_LINKEDIN:
            case ACTION_FACEBOOK:
            case ACTION_TWITTER:
                newValue = AppUtil.ensureHttpPrefix(newValue);
                break;
        }
        return newValue;
    }

    /**
     * Always visible, whatever the loaded rows.
     */
    @Override
    public VisibilityState getAttachState() {
        return VisibilityState.VISIBLE;
    }
}
