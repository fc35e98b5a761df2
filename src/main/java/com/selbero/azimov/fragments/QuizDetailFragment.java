/*
 * Shows a quiz's intro screen: a header picture and title, an HTML description, and one button
 * that starts, resumes or finishes the quiz. onRestoreArgs reads the quiz serial, the total
 * question count and the current question index from the fragment arguments. It then fills the
 * views, so it relies on getView() already returning the inflated layout. The button posts an
 * analytics event and sends a local "on_next_question" broadcast whose extras depend on how
 * questionIndex compares with questionTotalCount.
 */
package com.selbero.azimov.fragments;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pritelor.analytics.event.AnalyticsEvent2;
import com.selbero.azimov.R;
import com.selbero.azimov.model2.Quiz;
import com.selbero.azimov.model2.ResourceUtils;
import com.selbero.azimov.model2.ThemeManager;
import com.selbero.azimov.util.ViewUtils;
import com.selbero.azimov.util.ImageUtils.ImageLoader;
import com.selbero.azimov.view.ResizableImageView;

public class QuizDetailFragment extends NavigationFragment {
	private Quiz quiz;
	private int questionTotalCount;
	/**
	 * A value above -1 counts as a quiz in progress; the value questionTotalCount - 1 makes the
	 * button finish the quiz instead.
	 */
	private int questionIndex;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated with a null parent, so its root layout attributes are not
		// resolved against container.
		return inflater.inflate(R.layout.quiz_start, null);
	}

	@Override
	protected void onRestoreArgs(Bundle savedArgs) {
		Bundle args = getArguments();
		// Bundle.getInt returns 0 for a missing key, so missing arguments read as serial 0 and
		// question index 0.
		int serial = args.getInt("EXTRA_INTENT_QUIZ_SERIAL");
		quiz = new Quiz(serial);
		questionTotalCount = args
				.getInt("EXTRA_INTENT_QUIZ_QUESTION_TOTAL_COUNT");
		questionIndex = args
				.getInt("EXTRA_INTENT_QUIZ_QUESTION_INDEX");

		// Must run after quiz is assigned, since onPrepare builds the title from quiz.getName().
		onPrepare();

		showHeader();
		showDescription();
		setupStartButton();
	}

	private void showHeader() {
		ResizableImageView pictureView = (ResizableImageView) getView()
				.findViewById(R.id.detail_wide_picture);
		pictureView.setFixedRatioFromString(
				getString(R.string.quiz_details_picture_fixed_ratio));

		String picUrl = quiz.getPictureUrl();

		Drawable placeHolder = ThemeManager.ThemeDrawableBuilder.of(getAppContext())
				.withResId(R.drawable.quiz_place_holder).build();
		// The themed placeholder stays visible until the loader has fetched picUrl.
		ImageLoader.load(pictureView, picUrl).placeholder(placeHolder).start();

		TextView titleView = (TextView) getView()
				.findViewById(R.id.header_name);
		titleView.setText(quiz.getName());

		// Remove subtitle
		getView().findViewById(R.id.subtitle).setVisibility(View.GONE);

		ViewUtils.styleDetailsHeader(getActivity(),
				getView().findViewById(R.id.quiz_header), "quiz_", "",
				R.color.quiz_detail_header_textColor,
				R.color.quiz_detail_header_textColor);

		// Set the default background for the header
		ResourceUtils.setBackground(getView().findViewById(R.id.quiz_header),
				ThemeManager.ThemeDrawableBuilder.of(getAppContext()).withResId(
						R.color.quiz_detail_header_bgColor).build());
	}

	private void showDescription() {
		TextView descriptionView = (TextView) getView().findViewById(
				R.id.description);

		ViewUtils.setHtmlText(quiz.getDescription(), descriptionView);
	}

	private void setupStartButton() {
		Button startBtn = (Button) getView().findViewById(R.id.btn_start);
		startBtn.setText(quiz.getStartButtonText());

		// Example: with questionIndex 2 the start text is replaced by the continue text; with -1
		// it stays.
		if (questionIndex > -1) {
			startBtn.setText(quiz.getContinueButtonText());
		}

		startBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent startQuiz = new Intent("on_next_question");

				// Example with questionTotalCount 5: index 4 sends FINISH; index 2 sends index 2
				// and posts "Quiz Resumed"; index -1 sends -1 and posts "Quiz Started".
				if (questionIndex != questionTotalCount - 1) {
					if (questionIndex > -1) {
						// The analytics event is skipped when no navigation is attached, but the
						// broadcast is still sent.
						if (getNavigation() != null) {
							postEvent(new AnalyticsEvent2(getNavigation(),
									"Quiz Resumed", ""));
						}
					} else if (getNavigation() != null) {
						postEvent(new AnalyticsEvent2(getNavigation(),
								"Quiz Started", ""));
					}

					// Only the current index is sent; the receiver decides which question follows.
					startQuiz.putExtra(
							"EXTRA_INTENT_QUIZ_QUESTION_INDEX",
							questionIndex);
				} else {
					startQuiz.putExtra(
							"EXTRA_INTENT_QUIZ_ACTION",
							QuizContainerFragment.QuizAction.FINISH);
				}
				LocalBroadcastManager.getInstance(getAppContext()).sendBroadcast(
						startQuiz);
			}
		});
	}

	@Override
	public boolean shouldRegisterOnResume() {
		return true;
	}

	@Override
	protected void onPrepare() {
		title = "Quiz Detail/" + quiz.getName();
		loaded = true;
	}
}
