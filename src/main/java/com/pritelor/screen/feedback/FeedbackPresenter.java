/*
 * Loads the events the user has answered feedback for and hands them to the attached
 * FeedbackListView as CertificateEvaluation items. A background task first shows the loading
 * state, then queries the answered event ids and loads those events ordered by start time. For
 * each event it looks up the answer to the first question of its feedback set and uses that as the
 * displayed total. Results are published on completion only if a view is still attached.
 */
package com.pritelor.screen.feedback;

import android.database.Cursor;
import android.database.SQLException;
import android.os.AsyncTask;

import com.pritelor.core.presenter.BasePresenter;
import com.selbero.azimov.model2.Database;
import com.selbero.azimov.model2.Event2;
import com.selbero.azimov.model2.EventQueryBuilder;
import com.selbero.azimov.data.favorites.AnswerUtils;
import com.selbero.azimov.services.TaskExecutor;
import com.selbero.azimov.util.CursorUtils;
import com.selbero.azimov.util.DbHelper;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.SqlStatement;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;

public class FeedbackPresenter extends BasePresenter<FeedbackListView> {

    /**
     * The task runs on TaskExecutor's executor service instead of AsyncTask's default executor.
     */
    public void loadFeedbackEvents() {

        final AsyncTask<Void, Void, Collection<CertificateEvaluation>> asyncTask = new AsyncTask<Void, Void, Collection<CertificateEvaluation>>() {
            @Override
            protected Collection<CertificateEvaluation> doInBackground(Void... voids) {
                Collection<CertificateEvaluation> collection = new ArrayList<>();

                DbHelper db = Database.getOpenDatabase();
                // Without an open database the empty collection is still published, so the view
                // still leaves its loading state.
                if (db != null) {
                    FeedbackHelper helper = new FeedbackHelper();
                    Long[] eventIds = helper.getAnsweredEventIds();
                    SqlStatement query = new EventQueryBuilder()
                            .setEventIds(eventIds)
                            .setOrderBy("event.time_start")
                            .buildQuery();

                    Cursor cursor = null;
                    try {
                        cursor = db.runQuery(query);

                        while (cursor.moveToNext()) {
                            // Column indexes come from Event2.getProjection(), so the query must
                            // return its columns in that order. The id is read with getInt and
                            // widened to long.
                            long id = cursor.getInt(Event2.getProjection().indexOf("_id"));
                            String title = cursor.getString(Event2.getProjection().indexOf("event.name"));
                            String subtitle = cursor.getString(Event2.getProjection().indexOf("event.subtitle"));
                            String time = cursor.getString(Event2.getProjection().indexOf("event.time_start"));

                            long setId = helper.getFeedbackSetId(id);

                            String answerTotal = null;

                            // DEFAULT_SET_ID means no set for the user's role, and it skips the
                            // answer lookup.
                            if (FeedbackHelper.DEFAULT_SET_ID.longValue() != setId) {
                                long questionSerial = helper.getFirstSetId(setId);

                                // The answer is looked up with the event id as a string, type "e",
                                // the set id and the first question's serial.
                                String answer = AnswerUtils.getAnswer(String.valueOf(id), "e", setId, questionSerial);
                                if (answer != null) {
                                    try {
                                        JSONArray answerArray = new JSONArray(answer);
                                        // optString(0) gives "" for an empty array, and that empty
                                        // string is kept rather than replaced below.
                                        answerTotal = answerArray.optString(0);
                                    } catch (JSONException e) {
                                        Logger.debug("CertificatePresenter", e.getMessage());
                                    }
                                }
                            }

                            if (answerTotal == null) {
                                // No set, no answer, and unparseable JSON all show as "0.0".
                                answerTotal = "0.0";
                            }

                            collection.add(new CertificateEvaluation(id, title, subtitle, time, answerTotal));
                        }
                    }
                    catch (SQLException e) {
                        // Rows read before the error stay in the collection and are still
                        // published. The cursor is closed in finally either way.
                        Logger.debug("CertificatePresenter", e.getMessage());
                    }
                    finally {
                        CursorUtils.closeQuietly(cursor);
                    }
                }

                return collection;
            }

            @Override
            protected void onPostExecute(Collection<CertificateEvaluation> evaluations) {
                publishEvaluations(evaluations);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // onPreExecute runs on the main thread before doInBackground. The view may already
                // be detached, which is why it is null-checked.
                FeedbackListView view = getView();
                if (view != null) {
                    view.showLoading();
                }
            }

            protected void publishEvaluations(Collection<CertificateEvaluation> evaluations) {
                FeedbackListView view = getView();
                if (view != null) {
                    view.showData(evaluations);
                    view.hideLoading();
                }
            }
        };

        asyncTask.executeOnExecutor(TaskExecutor.getDefault().getExecutorService());
    }

}
