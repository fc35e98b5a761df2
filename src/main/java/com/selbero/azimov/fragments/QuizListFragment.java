/*
 * Shows every quiz in a list backed by a cursor loader. If the query finds exactly one quiz, the
 * list is skipped: the current activity is finished and replaced by navigation to "/quiz" with
 * that quiz's serial. In every other case, including a null cursor, the adapter is attached, the
 * list is hidden, and loader 0 fills it through onLoadFinished.
 */
package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.os.Bundle;

import com.selbero.azimov.Controller;
import com.selbero.azimov.adapters.QuizListAdapter;
import com.selbero.azimov.model2.Quiz;
import com.selbero.azimov.t.Nav;
import com.selbero.azimov.util.ActivityUtils;
import com.selbero.azimov.util.ReplaceInfoUtil;

public class QuizListFragment extends CursorListFragment2 {
	private QuizListAdapter adapter;

	@Override
	protected void initLoader() {
		boolean startList = true;
		Cursor surveys = Quiz.queryAll(Controller.getInstance());
		if (surveys != null) {
			// The single-quiz shortcut needs exactly one row; a count of 0 or 2 or more shows the
			// list.
			if (surveys.getCount() == 1) {
				// Replace activity
				startList = false;

				ActivityUtils.finishActivity(getActivity());

				surveys.moveToFirst();
				// Column 0 of the queryAll cursor is read as the quiz serial.
				int serial = surveys.getInt(0);
				Nav quizNav = new Nav("/quiz");
				quizNav.setSerial(Integer.toString(serial));
				ReplaceInfoUtil.replaceWith(quizNav);
			}

			// This probe cursor is closed on both paths; the list gets its own cursor from the
			// loader.
			surveys.close();
		}

		if (startList) {
			adapter = new QuizListAdapter(getActivity());
			setListAdapter(adapter);

			setListShown(false);

			getListView().setDivider(null);
			loadQuizzes();
		}
	}

	private void loadQuizzes() {
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public androidx.loader.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return Quiz.buildListCursor(getActivity());
	}

	@Override
	public void onLoadFinished(androidx.loader.content.Loader<Cursor> loader, Cursor cursor) {
		adapter.changeCursor(cursor);

		// The list appears with an animation only when the fragment is resumed.
		if (isResumed()) {
			setListShown(true);
		} else {
			setListShownNoAnimation(true);
		}
	}

	@Override
	public void onLoaderReset(androidx.loader.content.Loader<Cursor> loader) {
		// adapter stays null when the single-quiz shortcut skipped the list, so this check avoids
		// a null dereference.
		if (adapter != null) {
			adapter.changeCursor(null);
		}
	}
}
