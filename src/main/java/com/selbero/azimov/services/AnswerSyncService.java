package com.selbero.azimov.services;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.selbero.azimov.Settings;
import com.selbero.azimov.api.ApiEndpoint;
import com.selbero.azimov.data.favorites.Answer;
import com.selbero.azimov.data.favorites.DbModel;
import com.selbero.azimov.interfaces.FinishListener;
import com.selbero.azimov.model2.StorageUtils;
import com.selbero.azimov.util.CursorUtils;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads the user's feedback answers (FeedbackAnswers rows not yet synchronised) and holds the
 * feedback settings. A submit hands over the answers of one form first; they are stored and then
 * sent with the others as {answers: [{event_id, owner_type, set_id, question_id, answer,
 * timestamp}], automatic}.
 */
public class AnswerSyncService {

    private static final String TAG = "AnswerSyncService";

    private static final AnswerSyncService instance = new AnswerSyncService();

    private String eventKey;

    private int eventType;

    private List<Answer> answers;

    private boolean automatic = true;

    private volatile boolean syncing;

    private FinishListener finishListener;

    public static AnswerSyncService getInstance() {
        return instance;
    }

    /**
     * Posted when a submit has been synced.
     */
    public static class AnswerSyncedEvent {
    }

    // region Settings

    /**
     * @return true when answered feedback forms are replaced by a thank-you row
     */
    public boolean hidesAnsweredFeedback() {
        return Settings.getBoolean("CONFIG_feedback_hide_answered", false);
    }

    /**
     * @return true when each valid change is synced at once, without a submit button
     */
    public boolean isAutoSubmitEnabled() {
        return Settings.getBoolean("CONFIG_feedback_auto_submit", false);
    }

    /**
     * @return true when a submitted form can be submitted again
     */
    public boolean allowsResubmit() {
        return Settings.getBoolean("CONFIG_feedback_allow_resubmit", true);
    }

    /**
     * @return true when a submit asks for confirmation first
     */
    public boolean isConfirmationRequired() {
        return Settings.getBoolean("CONFIG_feedback_confirmation_required", false);
    }

    /**
     * @return true when a failed sync shows no error message
     */
    public boolean isErrorToastSuppressed() {
        return Settings.getBoolean("CONFIG_feedback_suppress_error_toast", false);
    }

    // endregion

    // region The submit

    /**
     * @param eventKey the serial of the item the answered form belongs to
     */
    public void setEventKey(String eventKey) {
        this.eventKey = eventKey;
    }

    /**
     * @param eventType the feedback set of the answered form
     */
    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public void setAnswers(List<Answer> answers) {
        this.answers = answers;
    }

    /**
     * @param automatic false for a submit the user asked for
     */
    public void setAutomatic(boolean automatic) {
        this.automatic = automatic;
    }

    // endregion

    /**
     * @return true while a sync is running
     */
    public boolean isSyncing() {
        return syncing;
    }

    /**
     * Replaces the listener of the running sync.
     */
    public void setFinishListener(FinishListener listener) {
        this.finishListener = listener;
    }

    /**
     * Stores the handed-over answers and uploads every answer not yet synchronised. The submit's
     * values are cleared afterwards.
     *
     * @param callback told the outcome, may be null
     */
    public void sync(FinishListener callback) {
        if (syncing || !ApiEndpoint.feedback_sync.isEnabled()) {
            if (callback != null) {
                callback.onFinish(false);
            }
            return;
        }
        syncing = true;
        finishListener = callback;

        final List<Answer> submitted = answers;
        final boolean manual = !automatic;
        Logger.debug(TAG, "sync " + (manual ? "submit of " + eventKey + "/" + eventType : "automatic"));
        answers = null;
        eventKey = null;
        automatic = true;

        TaskExecutor.getSecondSerial().execute(() -> {
            if (submitted != null) {
                for (Answer answer : submitted) {
                    answer.save();
                }
            }

            final List<Long> sentIds = new ArrayList<>();
            JSONObject body = buildBody(sentIds, manual);
            if (body == null) {
                finish(false, sentIds);
                return;
            }
            ApiClient.request(ApiEndpoint.feedback_sync)
                    .setJsonBody(body)
                    .setObjectCallback((success, request, json) -> finish(success, sentIds))
                    .execute();
        });
    }

    private JSONObject buildBody(List<Long> sentIds, boolean manual) {
        JSONObject body = new JSONObject();
        JSONArray list = new JSONArray();
        Cursor c = DbModel.getDatabase().query("FeedbackAnswers",
                new String[]{"_id", "event_Serial", "owner_type", "set_id", "question_serial", "ANSWER", "timestamp"},
                "pid = ? AND synchronised = 0", new String[]{StorageUtils.getPid()}, null, null, null);
        try {
            while (c.moveToNext()) {
                JSONObject answer = new JSONObject();
                answer.put("event_id", c.getString(1));
                answer.put("owner_type", c.getString(2));
                answer.put("set_id", c.getLong(3));
                answer.put("question_id", c.getLong(4));
                String value = c.getString(5);
                answer.put("answer", TextUtils.isEmpty(value) ? new JSONArray() : new JSONArray(value));
                String timestamp = c.getString(6);
                if (!TextUtils.isEmpty(timestamp)) {
                    answer.put("timestamp", DateUtil.formatIso8601(DateUtil.parseDatetime(timestamp)));
                }
                list.put(answer);
                sentIds.add(c.getLong(0));
            }
            body.put("answers", list);
            body.put("automatic", !manual);
        } catch (JSONException e) {
            Logger.debug(TAG, "buildBody: " + e.getMessage());
            sentIds.clear();
            return null;
        } finally {
            CursorUtils.close(c);
        }
        return body;
    }

    private void finish(boolean success, List<Long> sentIds) {
        if (success) {
            ContentValues values = new ContentValues();
            values.put("synchronised", 1);
            for (Long id : sentIds) {
                DbModel.getWritableDatabase().update("FeedbackAnswers", values, "_id = ?",
                        new String[]{String.valueOf(id)});
            }
        }
        syncing = false;
        FinishListener listener = finishListener;
        finishListener = null;
        if (listener != null) {
            listener.onFinish(success);
        }
    }
}
