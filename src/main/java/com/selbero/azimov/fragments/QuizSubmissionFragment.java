/*
 * Shows the quiz's last step, a contact form that sends the user's details. It reuses the parent
 * question screen but overrides the header, the progress text and the score text with submission
 * strings. setupAnswers shows only the fields listed in the quiz's comma-separated
 * submission-field setting, plus optional mailing-list and terms checkboxes. Submit stays disabled
 * until a shown terms box is checked. On click it checks the network, runs validateForm, shows a
 * spinner and calls Quiz.submit; on success it shows a toast, posts analytics and broadcasts
 * SUBMITTED.
 */
package com.selbero.azimov.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pritelor.analytics.event.AnalyticsEvent2;
import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.FinishListener;
import com.selbero.azimov.model2.Quiz;
import com.selbero.azimov.util.feedback.MessageFactory;
import com.selbero.azimov.util.NetworkUtils;
import com.selbero.azimov.util.ViewUtils;

public class QuizSubmissionFragment extends QuizQuestionFragment {
	/**
	 * The quiz's submission-field setting as a comma-separated string, such as
	 * "email*,phone,name", where a trailing * marks a field that validateForm treats as required.
	 */
	private String formFields;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.quiz_submission,
				null);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Just don't save it
	}

	@Override
	protected void setupViews() {
		// setupAnswers must run before setupNextButton, because the button's enabled state depends
		// on whether setupAnswers made the terms checkbox visible.
		showQuestionHeader();
		showProgress();
		setupAnswers();

		setupNextButton();
	}

	@Override
	protected void showQuestionHeader() {
		// Overwrite the parent behavior
		Quiz wrapper = new Quiz(quizSerial);
		// Bind the headers to the quiz form headers
		String title = wrapper.getSubmissionMessageTitle();
		// An empty title or subtitle leaves the layout's default text in place.
		if (!TextUtils.isEmpty(title)) {
			((TextView) getView().findViewById(R.id.submission_title))
					.setText(title);
		}

		String subtitle = wrapper.getSubmissionMessageSubtitle();
		if (!TextUtils.isEmpty(subtitle)) {
			((TextView) getView().findViewById(R.id.submission_subtitle))
					.setText(subtitle);
		}
	}

	@Override
	protected String buildProgressText() {
		// totalQuestions comes from the parent; here it fills the completed-questions message, not
		// a per-question position.
		return getString(R.string.quiz_submission_completed_questions,
				totalQuestions);
	}

	@Override
	protected String formatCurrentScore(String currentScore) {
		return getString(R.string.quiz_submission_final_score, currentScore);
	}

	private void setupAnswers() {
		Quiz wrapper = new Quiz(quizSerial);
		formFields = wrapper.getSubmissionFields();

		// Example: "Email*,phone" shows the email and phone inputs and leaves name hidden; the
		// match is by lowercase prefix, so the * suffix and the letter case don't matter here.
		String[] fields = formFields.split(",");
		for (String field : fields) {
			if (field.toLowerCase().startsWith("email")) {
				getView().findViewById(R.id.email).setVisibility(View.VISIBLE);
			} else if (field.toLowerCase().startsWith("phone")) {
				getView().findViewById(R.id.phone).setVisibility(View.VISIBLE);
				TextView warning = (TextView) getView().findViewById(
						R.id.phone_warning);
				// The phone warning appears only when the quiz supplies a non-empty phone
				// subtitle.
				String warnMessage = wrapper.getSubmissionPhoneSubtitle();
				if (!TextUtils.isEmpty(warnMessage)) {
					warning.setText(warnMessage);
					warning.setVisibility(View.VISIBLE);
				}
			} else if (field.toLowerCase().startsWith("name")) {
				getView().findViewById(R.id.name).setVisibility(View.VISIBLE);
			}
		}

		CheckBox emailSubscription1 = (CheckBox) getView().findViewById(
				R.id.email_subscription);
		// Each mailing-list checkbox is shown only if it exists in the layout and the quiz
		// supplies HTML text for it.
		if (emailSubscription1 != null) {
			String emailSubscription1Message = wrapper.getAddToMailingList();
			if (!TextUtils.isEmpty(emailSubscription1Message)) {
				emailSubscription1.setVisibility(View.VISIBLE);
				ViewUtils.setHtmlText(emailSubscription1Message,
						emailSubscription1);
			}
		}

		CheckBox emailSubscription2 = (CheckBox) getView().findViewById(
				R.id.email_subscription2);
		if (emailSubscription2 != null) {
			String emailSubscription2Message = wrapper.getAddToMailingList2();
			if (!TextUtils.isEmpty(emailSubscription2Message)) {
				emailSubscription2.setVisibility(View.VISIBLE);
				ViewUtils.setHtmlText(emailSubscription2Message,
						emailSubscription2);
			}
		}

		// Terms and conditions
		CheckBox termsAndConds = (CheckBox) getView().findViewById(
				R.id.terms_and_cond);
		String termsAndCondsMessage = wrapper.getSubmissionTerms();
		// Without terms text the checkbox stays hidden, so the Submit button is enabled from the
		// start.
		if (!TextUtils.isEmpty(termsAndCondsMessage)) {
			ViewUtils.setHtmlText(termsAndCondsMessage, termsAndConds);
			termsAndConds.setVisibility(View.VISIBLE);

			termsAndConds
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// Checking or unchecking the terms box enables or disables Submit
							// directly.
							getView().findViewById(R.id.btn_next).setEnabled(
									isChecked);
						}
					});
		}
	}

	private void setupNextButton() {
		Button nextButton = (Button) getView().findViewById(R.id.btn_next);
		nextButton.setText(R.string.quiz_submission_submit_btn);
		// isShown is true only when the terms box and all its ancestors are visible, so a shown
		// terms box starts with Submit disabled.
		nextButton.setEnabled(!getView().findViewById(R.id.terms_and_cond)
				.isShown());

		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no network the click is ignored without any message.
				if (!NetworkUtils.isNetworkAvailable()) {
					return;
				}

				// validateForm checks every field and sets an error on each invalid one, not just
				// the first.
				boolean validFrom = validateForm();

				if (!validFrom) {
					return;
				}

				Quiz wrapper = new Quiz(quizSerial);

				final ProgressDialog progressDialog = new ProgressDialog(
						getActivity());
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setMessage(getString(R.string.quiz_submission_submitting));
				progressDialog.show();
				// The dialog can be cancelled, but the submit request keeps running and onFinish
				// still dismisses it.
				progressDialog.setCancelable(true);

				FinishListener listener = new FinishListener() {

					@Override
					public void onFinish(Boolean saved) {
						// The spinner is dismissed before the result toast on both the success and
						// failure paths.
						progressDialog.dismiss();
						if (saved) {
							MessageFactory
									.createToast()
									.setTextResId(
											R.string.quiz_submission_success)
									.show();

							postEvent(new AnalyticsEvent2(getNavigation(),
									"Quiz Submitted", ""));

							// The SUBMITTED action tells the receiver of "on_next_question" that
							// the form was sent.
							Intent submitQuiz = new Intent("on_next_question");
							submitQuiz
									.putExtra(
											"EXTRA_INTENT_QUIZ_ACTION",
											QuizContainerFragment.QuizAction.SUBMITTED);
							LocalBroadcastManager.getInstance(getAppContext())
									.sendBroadcast(submitQuiz);
						} else {
							MessageFactory
									.createToast()
									.setTextResId(R.string.quiz_submission_failed)
									.show();
						}
					}
				};

				String name = ((TextView) getView().findViewById(R.id.name))
						.getText().toString();
				String email = ((TextView) getView().findViewById(R.id.email))
						.getText().toString();
				String phone = ((TextView) getView().findViewById(R.id.phone))
						.getText().toString();

				CheckBox sub1 = (CheckBox) getView().findViewById(
						R.id.email_subscription);
				CheckBox sub2 = (CheckBox) getView().findViewById(
						R.id.email_subscription2);
				// Text is read from all three inputs, including ones setupAnswers left hidden.
				wrapper.submit(getActivity(), listener, name, email, phone,
						sub1.isChecked(), sub2.isChecked());
			}
		});
	}

	private boolean validateForm() {
		boolean valid = true;

		// formFields is read again here if setupAnswers has not set it.
		if (formFields == null) {
			Quiz wrapper = new Quiz(quizSerial);
			formFields = wrapper.getSubmissionFields();
		}

		// contains("email") also matches "email*"; example with "email*,phone": an empty email
		// fails as required, "a@" fails the pattern, and an empty phone passes because it is
		// optional.
		if (formFields.contains("email")) {
			EditText emailView = (EditText) getView().findViewById(R.id.email);
			String email = emailView.getText().toString();

			if (formFields.contains("email*") && TextUtils.isEmpty(email)) {
				valid = false;

				// Set error
				emailView
						.setError(getString(R.string.quiz_submission_mandatory_email));
			} else if (!TextUtils.isEmpty(email)
					&& !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
				valid = false;

				// Set error
				emailView
						.setError(getString(R.string.quiz_submission_valid_email));
			}
		}

		if (formFields.contains("phone")) {
			EditText phoneView = (EditText) getView().findViewById(R.id.phone);
			String phone = phoneView.getText().toString();

			if (formFields.contains("phone*") && TextUtils.isEmpty(phone)) {
				valid = false;

				// Set error
				phoneView
						.setError(getString(R.string.quiz_submission_mandatory_phone));
			} else if (!TextUtils.isEmpty(phone)
					&& !Patterns.PHONE.matcher(phone).matches()) {
				valid = false;

				// Set error
				phoneView
						.setError(getString(R.string.quiz_submission_valid_phone));
			}
		}

		// Name is checked only when required and only for emptiness, with no pattern.
		if (formFields.contains("name*")) {
			EditText nameView = (EditText) getView().findViewById(R.id.name);
			String name = nameView.getText().toString();

			if (TextUtils.isEmpty(name)) {
				valid = false;

				// Set error
				nameView.setError(getString(R.string.quiz_submission_mandatory_name));
			}
		}

		return valid;
	}

	@Override
	protected void onPrepare() {
		// The screen title joins a fixed prefix with the quiz name, and loaded marks the fragment
		// as ready.
		title = "Quiz Submission/"
				+ new Quiz(quizSerial).getName();
		loaded = true;
	}
}
