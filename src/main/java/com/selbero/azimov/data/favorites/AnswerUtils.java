package com.selbero.azimov.data.favorites;

import android.database.Cursor;

import com.selbero.azimov.model2.StorageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the user's feedback answers in FeedbackAnswers of the user data DB. An answer belongs to
 * an owner (event_Serial, with its owner_type such as "e"), a feedback set and a question; ANSWER
 * holds a JSON array. The owner's attendance answer has question_serial -1: ["0"] while pending,
 * ["1"] when attended (feedback given) and ["-1"] when not attended.
 */
public class AnswerUtils {

    /**
     * Posted when stored answers changed.
     */
    public static class AnswersChangedEvent {
    }

    /**
     * Posted when answers should be reloaded from the store.
     */
    public static class AnswersReloadEvent {
        public boolean reload;
    }

    /**
     * The owner's attendance answer, or null when there is none.
     */
    public static String getAnswerJson(String ownerSerial, String ownerType) {
        return queryAnswer("pid = ? AND event_Serial = ? AND owner_type = ? AND question_serial = -1",
                new String[]{StorageUtils.getPid(), ownerSerial, ownerType});
    }

    /**
     * The owner's answer to a question of a set, or null when there is none.
     */
    public static String getAnswer(String ownerSerial, String ownerType, long setId, long questionSerial) {
        return queryAnswer("pid = ? AND event_Serial = ? AND owner_type = ? AND set_id = ? AND question_serial = ?",
                new String[]{StorageUtils.getPid(), ownerSerial, ownerType, String.valueOf(setId), String.valueOf(questionSerial)});
    }

    /**
     * The events whose feedback is completed (attended or not attended), or still pending.
     */
    public static List<Long> getAnswerIds(boolean completed) {
        List<Long> ids = new ArrayList<Long>();
        Cursor cursor = DbModel.getDatabase().rawQuery(
                "SELECT DISTINCT event_Serial FROM FeedbackAnswers WHERE pid = ? AND owner_type = 'e'"
                        + " AND question_serial = -1 AND ANSWER IN (?, ?)",
                completed ? new String[]{StorageUtils.getPid(), "[\"1\"]", "[\"-1\"]"}
                        : new String[]{StorageUtils.getPid(), "[\"0\"]", "[\"0\"]"});
        try {
            while (cursor.moveToNext()) {
                try {
                    ids.add(Long.valueOf(cursor.getString(0)));
                } catch (NumberFormatException e) {
                    // not an event serial
                }
            }
        } finally {
            cursor.close();
        }
        return ids;
    }

    private static String queryAnswer(String selection, String[] args) {
        Cursor cursor = DbModel.getDatabase().query("FeedbackAnswers", new String[]{"ANSWER"}, selection, args,
                null, null, "timestamp DESC", "1");
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
