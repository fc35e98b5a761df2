/*
 * Rows are built in code in newView and filled in bindView, which decides from the cursor whether
 * a poll is answered or closed. The adapter starts with no cursor. setSubmitEnabled rebinds every
 * row, and for an open, unanswered poll in an editable list, bindView then calls bindChoices to
 * add radio buttons or check boxes and a submit button. Submit reads the checked buttons and
 * passes their option ids to the SubmitListener.
 */
package com.selbero.azimov.adapters;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.R;
import com.selbero.azimov.data.favorites.PollDao;
import com.selbero.azimov.util.AppUtil;
import com.selbero.azimov.view.AzimovButton;
import com.selbero.azimov.view.AzimovTextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The live polls of a session (rows of PollDao.queryPolls / queryPoll). In the list, a row shows a
 * poll's question and whether it is answered or closed, and carries the poll id as tag. While
 * submitting is enabled (one open poll shown), the row shows the poll's choices and a submit
 * button that hands the chosen option ids to the submit listener.
 */
public class LivePollsAdapter extends RowAdapter {

    /**
     * Told when the user submits the answer of a poll.
     */
    public interface SubmitListener {
        /**
         * ids are the option ids of the checked choices, in option order; each is the option's
         * JSON "id" or else its index.
         */
        void onSubmit(int pollId, List<Integer> ids);
    }

    // cursor columns of PollDao's poll loaders
    private static final int COL_ID = 0;
    private static final int COL_QUESTION = 1;
    private static final int COL_TYPE = 2;
    private static final int COL_OPTIONS = 3;
    /**
     * These fixed positions must match the projection of the poll loaders; the other columns are
     * not read here.
     */
    private static final int COL_CLOSED = 8;
    private static final int COL_ACTIVE = 9;
    private static final int COL_ANSWERS = 13;

    private final boolean readOnly;
    private final SubmitListener submitListener;
    /**
     * Changed only through setSubmitEnabled, which rebinds the visible rows.
     */
    private boolean submitEnabled;

    public LivePollsAdapter(FragmentActivity activity, boolean readOnly, SubmitListener submitListener) {
        super(activity, null, null);
        this.readOnly = readOnly;
        this.submitListener = submitListener;
    }

    public void setSubmitEnabled(boolean submitEnabled) {
        this.submitEnabled = submitEnabled;
        notifyDataSetChanged();
    }

    @Override
    protected int getLayoutIdForCursor(Cursor cursor) {
        // No layout resource is used because newView builds the row in code; this 0 is what it
        // stores under tag_layout_id.
        return 0;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        // 12 is converted to pixels on each side.
        int padding = AppUtil.dimensToPx(12);
        row.setPadding(padding, padding, padding, padding);
        row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView question = new AzimovTextView(context, android.graphics.Typeface.BOLD);
        // The shared row ids let bindView find the question, status and choices views with
        // findViewById.
        question.setId(R.id.title);
        row.addView(question);

        TextView status = new AzimovTextView(context);
        status.setId(R.id.subtitle);
        row.addView(status);

        LinearLayout choices = new LinearLayout(context);
        choices.setId(R.id.content_layout);
        choices.setOrientation(LinearLayout.VERTICAL);
        row.addView(choices);
        row.setTag(R.id.tag_layout_id, getLayoutIdForCursor(cursor));
        return row;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final int pollId = cursor.getInt(COL_ID);
        // A poll counts as answered once its answers column holds any value.
        boolean answered = !cursor.isNull(COL_ANSWERS);
        // A null active value counts as open. Example: closed "" and active 0 make the poll
        // closed, while closed "" and active null leave it open.
        boolean closed = !TextUtils.isEmpty(cursor.getString(COL_CLOSED))
                || (!cursor.isNull(COL_ACTIVE) && cursor.getInt(COL_ACTIVE) == 0);

        view.setTag(pollId);
        ((TextView) view.findViewById(R.id.title)).setText(cursor.getString(COL_QUESTION));

        TextView status = (TextView) view.findViewById(R.id.subtitle);
        if (answered) {
            status.setText(R.string.live_poll_answered);
            status.setVisibility(View.VISIBLE);
        } else if (closed) {
            status.setText(R.string.live_poll_closed);
            status.setVisibility(View.VISIBLE);
        } else {
            status.setVisibility(View.GONE);
        }

        LinearLayout choices = (LinearLayout) view.findViewById(R.id.content_layout);
        // A recycled row may still hold the choices of another poll.
        choices.removeAllViews();

        // With submitting enabled, an open unanswered poll in an editable list shows its choices
        // in place. Otherwise it is only clickable, and answered or closed polls take no taps.
        boolean answering = submitEnabled && !readOnly && !answered && !closed;
        if (answering) {
            view.setOnClickListener(null);
            bindChoices(context, choices, pollId, cursor);
        } else if (!readOnly && clickListener != null && !answered && !closed) {
            view.setOnClickListener(clickListener);
        } else {
            view.setOnClickListener(null);
            view.setClickable(false);
        }
    }

    /**
     * Adds one choice per option (radio buttons for a single answer, check boxes for several)
     * and the submit button.
     */
    private void bindChoices(Context context, LinearLayout choices, final int pollId, Cursor cursor) {
        // Any other type value, null included, gets single-answer radio buttons.
        final boolean multiple = PollDao.PollType.MULTIPLE.name().equals(cursor.getString(COL_TYPE));
        final List<Integer> optionIds = new ArrayList<>();
        final List<CompoundButton> buttons = new ArrayList<>();

        // Radio buttons need a RadioGroup so that only one can be checked, while check boxes go
        // straight into the choices layout.
        ViewGroup group = multiple ? choices : new RadioGroup(context);
        if (!multiple) {
            choices.addView(group);
        }

        // An empty or unparsable options string gives no choices, yet the submit button is still
        // added.
        JSONArray options = parseOptions(cursor.getString(COL_OPTIONS));
        for (int i = 0; i < options.length(); i++) {
            Object option = options.opt(i);
            int id = i;
            String text;
            if (option instanceof JSONObject) {
                JSONObject json = (JSONObject) option;
                id = json.optInt("id", i);
                text = json.optString("text", json.optString("name", ""));
            } else {
                // Plain entries keep their index as id; ["Yes","No"] gives ids 0 and 1.
                text = String.valueOf(option);
            }
            CompoundButton button = multiple ? new CheckBox(context) : new RadioButton(context);
            button.setText(text);
            group.addView(button);
            optionIds.add(id);
            buttons.add(button);
        }

        Button submit = new AzimovButton(context);
        submit.setText(R.string.submit_button_text);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Integer> chosen = new ArrayList<>();
                for (int i = 0; i < buttons.size(); i++) {
                    if (buttons.get(i).isChecked()) {
                        chosen.add(optionIds.get(i));
                    }
                }
                // Submit does nothing while no choice is checked.
                if (!chosen.isEmpty() && submitListener != null) {
                    submitListener.onSubmit(pollId, chosen);
                }
            }
        });
        choices.addView(submit);
    }

    private static JSONArray parseOptions(String options) {
        if (!TextUtils.isEmpty(options)) {
            try {
                return new JSONArray(options);
            } catch (JSONException ignored) {
                // not a JSON list of options
            }
        }
        return new JSONArray();
    }
}
