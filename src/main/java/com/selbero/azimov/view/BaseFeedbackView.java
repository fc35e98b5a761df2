package com.selbero.azimov.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.data.favorites.Answer;
import com.selbero.azimov.model2.FeedbackQuestion;
import com.selbero.azimov.model2.ThemeManager;
import com.selbero.azimov.form.AnswerView;
import com.selbero.azimov.form.AnswerView.FeedbackChangeListener;
import com.selbero.azimov.util.JsonMatcher;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Question form views extend this view. This view handles required labels.
 */
public abstract class BaseFeedbackView extends LinearLayout implements
		AnswerView, FeedbackChangeListener {

	/** Stored feedback question data object passed through bind method */
	protected FeedbackQuestion question;
	/** Underlying feedback object */
	protected Answer feedback;
	/** Required state */
	protected boolean required = false;
	/** Rules for enabling itself */
	private JSONArray enableRules;
	/** Rules for enforcing required field */
	private JSONArray requireRules;
	/** Title view */
	private TextView titleView;
	/** Original typeface of title view */
	private Typeface titleTypeface;
	/** Title row */
	private View titleRow;
	/** Change listeners */
	private List<WeakReference<FeedbackChangeListener>> listeners = new ArrayList<WeakReference<FeedbackChangeListener>>();

	/**
	 * Constructor
	 * 
	 * @param context
	 */
	public BaseFeedbackView(Context context) {
		super(context);
		initLayout();
	}

	/**
	 * Init layout
	 */
	protected void initLayout() {
		setOrientation(VERTICAL);
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Adds a title row
	 */
	protected void addTitleRow() {
		String title = question.getTitle();

		// With an empty title, no row is added and titleView stays null; setEnabled, setErrorState
		// and updateRequired check for that.
		if (TextUtils.isEmpty(title)) {
			return;
		}

		titleRow = View.inflate(getContext(),
				R.layout.feedback_title_row, null);
		titleView = (TextView) titleRow
				.findViewById(R.id.feedback_title);
		// Saved because setErrorState resets the text appearance, and the typeface has to be
		// restored afterwards.
		titleTypeface = titleView.getTypeface();
		if (required) {
			// Required questions get a marker, for example "Age" becomes "Age *".
			title += " *";
		}
		titleView.setText(title);

		// add to outer layout
		addView(titleRow, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);

		if (titleView != null) {
			titleView.setEnabled(enabled);

		}
	}

	/**
	 * Binds the view to a question data model
	 * 
	 * @param data
	 *            The Feedback question.
	 * @param feedback
	 *            The underlying feedback object.
	 * @param previousAnswers
	 *            The stored answer values, empty when there are none.
	 */
	public void bind(FeedbackQuestion data, Answer feedback,
			JSONArray previousAnswers) {
		this.question = data;
		this.feedback = feedback;
		this.required = question.isRequired();
		JSONObject options = question.getOptionsJson();
		int parentId = question.getParentId();

		// Rules are parsed only for sub-questions that have options. Both "enable" and "require"
		// must hold JSON array text, otherwise the whole view is hidden.
		if (options != null && parentId > 0) {
			try {
				enableRules = new JSONArray(options.getString("enable"));
				requireRules = new JSONArray(options.getString("require"));
			} catch (JSONException e) {
				setVisibility(GONE);
			}
		}

		addTitleRow();
	}

	/**
	 * If the view is required and enabled
	 * 
	 * @return
	 */
	@Override
	public boolean isRequiredEnabled() {
		return required && isEnabled();
	}

	/**
	 * Propagates feedback change
	 * 
	 * @param stored
	 */
	public void propagateFeedbackChange(boolean stored, JSONArray options) {
		for (int i = 0; i < listeners.size(); i++) {
			FeedbackChangeListener listener = listeners.get(i).get();
			// Skips listeners that were garbage collected and never calls itself back.
			if (listener != null && listener != this) {
				listener.onFeedbackChanged(stored, options);
			}
		}
	}

	/**
	 * Adds a feedback change listener
	 * 
	 * @param listener
	 */
	@Override
	public void addFeedbackChangeListener(FeedbackChangeListener listener) {
		for (int i = 0; i < listeners.size(); i++) {
			// Duplicates are found with equals and are ignored.
			if (listener.equals(listeners.get(i).get())) {
				return;
			}
		}

		// Held weakly, so the caller must keep its own reference to keep receiving changes.
		listeners.add(new WeakReference<FeedbackChangeListener>(listener));

		if (feedback != null) {
			// A new listener is synced with the current answer right away, with stored set to
			// false.
			listener.onFeedbackChanged(false, feedback.getOptions());
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.selbero.azimov.form.AnswerView#setErrorState(boolean)
	 */
	@Override
	public void setErrorState(boolean hasError) {
		if (titleView != null) {
			if (hasError) {
				titleView.setTextColor(ThemeManager.resolveColor(getContext(),
						"feedback_error_color", true));
			} else {
				// Resetting the appearance clears the error color but also the typeface.
				titleView.setTextAppearance(getContext(),
						android.R.style.TextAppearance);
				titleView.setTypeface(titleTypeface);
			}
		}
	}

	/**
	 * Returns the {@link FeedbackQuestion} associated with this view
	 * 
	 * @return
	 */
	public FeedbackQuestion getQuestion() {
		return question;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.selbero.azimov.form.AnswerView.FeedbackChangeListener#onFeedbackChanged
	 * (boolean, org.json.JSONArray)
	 */
	@Override
	public void onFeedbackChanged(boolean stored, JSONArray options) {
		// Reads enableRules and requireRules, which bind sets only for sub-questions with options.
		setErrorState(false);
		updateEnabled(options);
		updateRequired(options);
	}

	/**
	 * Updates enabled state
	 * 
	 * @param options
	 */
	private void updateEnabled(JSONArray options) {

		boolean enabled = false;

		// Any matching rule enables the view. "*", plain or quoted, always matches, and empty
		// entries are skipped. If no rule matches, the view is disabled.
		for (int i = 0; !enabled && i < enableRules.length(); i++) {
			String expression = enableRules.optString(i);
			if (!TextUtils.isEmpty(expression)) {
				if (expression.equals("*") || expression.equals("\"*\"")) {
					enabled = true;
					continue;
				}
				enabled = JsonMatcher.matches(expression, options);
			}
		}

		setEnabled(enabled);
	}

	/**
	 * Updates required state
	 * 
	 * @param options
	 */
	private void updateRequired(JSONArray options) {

		// A question marked required stays required; rules can only add the requirement.
		boolean required = question.isRequired();

		for (int i = 0; !required && i < requireRules.length(); i++) {
			String expression = requireRules.optString(i);

			if (!TextUtils.isEmpty(expression)) {
				if (expression.equals("*") || expression.equals("\"*\"")) {
					required = true;
					continue;
				}
				required = JsonMatcher.matches(expression, options);
			}
		}

		if (titleView != null) {
			String title = question.getTitle();
			// The marker is added only to a non-empty title.
			if (required && !TextUtils.isEmpty(title)) {
				title += " *";
			}
			titleView.setText(title);
		}

		this.required = required;
	}

	
	/*
	 * (non-Javadoc)
	 * @see com.selbero.azimov.form.AnswerView#getFeedbackChangeListener()
	 */
	@Override
	public FeedbackChangeListener getFeedbackChangeListener() {
		return this;
	}
}
