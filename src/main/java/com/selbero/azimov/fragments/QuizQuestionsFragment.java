/*
 * Lists a quiz's questions together with the user's answers. initLoader builds the Quiz from the
 * serial in the arguments and loads the user's answers into a SparseIntArray. The adapter and the
 * loader's cursor share that array, which must therefore exist before loader 0 starts; the cursor
 * is then handed to the adapter and the hidden list is shown.
 */
package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.util.SparseIntArray;

import com.selbero.azimov.adapters.QuizQuestionAdapter;
import com.selbero.azimov.model2.Quiz;

public class QuizQuestionsFragment extends CursorListFragment2 {
	private SparseIntArray questionIds;
	private QuizQuestionAdapter adapter;
	private Quiz quiz;

	@Override
	protected void initLoader() {
		int quizSerial = getArguments().getInt("EXTRA_INTENT_QUIZ_SERIAL");
		quiz = new Quiz(quizSerial);

		// This must run before the adapter and the loader are created, because both receive
		// questionIds.
		questionIds = quiz.loadUserAnswers(getActivity());

		adapter = new QuizQuestionAdapter(getActivity(), questionIds);
		setListAdapter(adapter);

		setListShown(false);
		loadQuestions();
	}

	private void loadQuestions() {
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public androidx.loader.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return quiz.buildAnswersCursor(getActivity(), questionIds);
	}

	@Override
	public void onLoadFinished(androidx.loader.content.Loader<Cursor> loader, Cursor cursor) {
		adapter.changeCursor(cursor);

		if (isResumed()) {
			setListShown(true);
		} else {
			setListShownNoAnimation(true);
		}
	}

	@Override
	public void onLoaderReset(androidx.loader.content.Loader<Cursor> loader) {
		// The adapter may be null if the loader resets before initLoader has created it.
		if (adapter != null) {
			adapter.changeCursor(null);
		}
	}
}
