/*
 * Represents one feedback_question row that is read lazily. The constructor stores only the
 * serial. Each getter calls ensureLoaded before reading its field, and loadFields runs the shared
 * static query, whose readRow copies the row's columns into this object. Children are kept only in
 * memory through addChild and are never read from the table. The options text is parsed into JSON
 * on every getOptionsJson call.
 */
package com.selbero.azimov.model2;

import android.database.Cursor;

import com.selbero.azimov.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.sqlcipher.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackQuestion extends DataObject {

    private String title;
    private String options;
    private String hint;
    private boolean required;
    private QuestionType type;
    private int parentId;
    private List<FeedbackQuestion> children = new ArrayList<FeedbackQuestion>();

    /**
     * A single static query object serves every instance. readRow casts its argument, so it must
     * only be given FeedbackQuestion objects.
     */
    private static DataObject.CursorQuery query = new CursorQuery("SELECT * FROM feedback_question WHERE serial = ?1") {
        @Override
        protected String describe(DataObject dataObject) {
            return "hydrate( " + dataObject.getSerial() + " )";
        }

        @Override
        protected void readRow(DataObject dataObject, Cursor cursor) throws SQLException {
            FeedbackQuestion obj = (FeedbackQuestion) dataObject;
            obj.title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
            obj.options = cursor.getString(cursor.getColumnIndexOrThrow("options"));
            obj.hint = cursor.getString(cursor.getColumnIndexOrThrow("hint"));
            String type = cursor.getString( cursor.getColumnIndexOrThrow( "type" ) );
            if(type != null) {
                // The stored text is upper-cased with Locale.US and trimmed before the enum
                // lookup. For example, "yesno " becomes YESNO. A name that is not in QuestionType
                // makes valueOf throw IllegalArgumentException, and a NULL type leaves type null.
                obj.type = QuestionType.valueOf(type.toUpperCase(Locale.US).trim());
            }
            try {
                // An empty or unparseable value defaults to false. An SQLException is logged and
                // leaves required unchanged, which is false on a fresh object.
                obj.required = com.pritelor.core.text.BooleanParser.parse(cursor.getString(cursor.getColumnIndexOrThrow("required")), false);
            } catch (SQLException e) {
                Logger.error("FeedbackQuestionObj", "required column doesn't exist in the table feedback_question", e);
            }

            try {
                // As with required, an SQLException is logged and leaves parentId at its previous
                // value, 0 on a fresh object.
                obj.parentId = cursor.getInt(cursor.getColumnIndexOrThrow("parent"));
            } catch (SQLException e) {
                Logger.error("FeedbackQuestionObj", "parent column doesn't exist in the table feedback_question", e);
            }
            close();
        }
    };

    /**
     * No database access happens here; the row is read on the first getter call.
     */
    public FeedbackQuestion(long pkId) {
        super(pkId);
    }

    @Override
    protected void loadFields() {
        query.load( this );
    }

    @Override
    public String getTableName() {
        return "feedback_question";
    }

    /**
     * Get the title
     *
     * @return title
     */
    public String getTitle() {
        ensureLoaded();
        return title;
    }

    /**
     * Get the question type
     *
     * @return type
     */
    public QuestionType getQuestionType() {
        ensureLoaded();
        return type;
    }

    /**
     * Get the hint
     *
     * @return hint
     */
    public String getHint() {
        ensureLoaded();
        return hint;
    }

    /**
     * Check if the question is required or optional
     *
     * @return required
     */
    public boolean isRequired() {
        ensureLoaded();
        return required;
    }

    /**
     * Get parent id
     *
     * @return id
     */
    public int getParentId() {
        ensureLoaded();
        return parentId;
    }

    /**
     * Add children question
     *
     * @param question
     * question to add/ if already exists, it won't duplicate.
     */
    public void addChild(FeedbackQuestion question) {
        // Duplicates are found with equals on each non-null entry, so adding the same question
        // twice keeps one entry. This is a linear scan, not a set.
        for(int i = 0; i < children.size(); i++) {
            FeedbackQuestion obj = children.get(i);
            if(obj != null && obj.equals(question)) {
                return ;
            }
        }
        children.add(question);
    }

    /**
     * Get options
     *
     * @return jsonObject
     */
    public JSONObject getOptionsJson() {
        ensureLoaded();
        JSONObject jsonObject = null;
        try {
            // A null options column is treated as "{}", and malformed JSON also yields an empty
            // object, so callers never receive null.
            jsonObject = new JSONObject(options == null ? "{}" : options);
        } catch (JSONException e) {
            jsonObject = new JSONObject();
        }

        return jsonObject;
    }

    /**
     * These names must match the upper-cased type column values for the valueOf lookup in readRow
     * to succeed.
     */
    public static enum QuestionType {
        NUMBER, DESCRIPTION, YESNO, SLIDER, MULTI, EVENT_TYPE_LINK, SINGLE, BUTTON, DROPDOWN;
    }
}
