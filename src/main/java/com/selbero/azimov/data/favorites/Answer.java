package com.selbero.azimov.data.favorites;

import android.content.ContentValues;
import net.sqlcipher.database.SQLiteDatabase;

import com.selbero.azimov.model2.StorageUtils;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The user's answer to one feedback question about an owner (an event, with its owner type such
 * as "e"), kept in FeedbackAnswers of the user data DB as a JSON array. It is read when made;
 * save() stores it, to be uploaded by the answer sync. Question -1 is the owner's attendance: ["0"]
 * pending, ["1"] attended, ["-1"] not attended.
 */
public class Answer {

    private final String ownerSerial;
    private final String ownerType;
    private final int setId;
    private final long questionSerial;

    /**
     * The stored value, or null when nothing is stored.
     */
    private final String storedValue;

    private String value;

    /**
     * @return the owner's stored attendance answer, or null when there is none
     */
    public static String getAnswer(String ownerSerial, String ownerType) {
        return AnswerUtils.getAnswerJson(ownerSerial, ownerType);
    }

    public Answer(String ownerSerial, String ownerType, int setId, long questionSerial) {
        this.ownerSerial = ownerSerial;
        this.ownerType = ownerType;
        this.setId = setId;
        this.questionSerial = questionSerial;
        this.storedValue = AnswerUtils.getAnswer(ownerSerial, ownerType, setId, questionSerial);
        this.value = storedValue;
    }

    /**
     * @return whether an answer to this question is stored
     */
    public boolean isSubmitted() {
        return storedValue != null;
    }

    /**
     * @return the answer as a JSON array, or null when there is none
     */
    public String getValue() {
        return value;
    }

    public void setValue(JSONArray value) {
        this.value = value != null ? value.toString() : null;
    }

    /**
     * The rating of a question lives in its value, so setting a value has already replaced it;
     * nothing is kept apart from it.
     */
    public void clearRating() {
    }

    /**
     * @return whether the answer differs from the stored one
     */
    public boolean hasChanged() {
        return value == null ? storedValue != null : !value.equals(storedValue);
    }

    /**
     * @return the answer's values, empty when there is none or it can't be read
     */
    public JSONArray getOptions() {
        if (value != null) {
            try {
                return new JSONArray(value);
            } catch (JSONException e) {
                // not a JSON array: no values
            }
        }
        return new JSONArray();
    }

    /**
     * @return the answer's values for a CSV field, joined by ", "; empty when there is none
     */
    public String getCsvValue() {
        final JSONArray options = getOptions();
        final StringBuilder csv = new StringBuilder();
        for (int i = 0; i < options.length(); i++) {
            if (i > 0) {
                csv.append(", ");
            }
            csv.append(options.optString(i));
        }
        return csv.toString();
    }

    /**
     * Marks the owner's feedback as pending, ["0"].
     */
    public void markPending() {
        value = "[\"0\"]";
    }

    public void markAttended() {
        value = "[\"1\"]";
    }

    public void markNotAttended() {
        value = "[\"-1\"]";
    }

    /**
     * Stores the answer in place of any stored for the same owner and question, to be uploaded
     * again.
     */
    public void save() {
        final ContentValues values = new ContentValues();
        values.put("pid", StorageUtils.getPid());
        values.put("event_Serial", ownerSerial);
        values.put("owner_type", ownerType);
        values.put("set_id", setId);
        values.put("question_serial", questionSerial);
        values.put("ANSWER", value);
        values.put("synchronised", 0);
        DbModel.getWritableDatabase().insertWithOnConflict("FeedbackAnswers", null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }
}
