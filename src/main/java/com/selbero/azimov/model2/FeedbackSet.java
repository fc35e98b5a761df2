package com.selbero.azimov.model2;

import android.database.Cursor;

import com.selbero.azimov.util.DbHelper;
import com.selbero.azimov.util.SqlStatement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A feedback questionnaire: the questions of a set in feedback_set, in their order. A question
 * whose parent is also in the set is a child of that parent rather than a question of its own.
 */
public class FeedbackSet {

    private final int setId;
    private List<FeedbackQuestion> questions;

    public FeedbackSet(int setId) {
        this.setId = setId;
    }

    /**
     * The set id, under which answers to the set are stored.
     */
    public int getEventType() {
        return setId;
    }

    public synchronized Collection<FeedbackQuestion> getQuestions() {
        if (questions == null) {
            Map<Long, FeedbackQuestion> all = new LinkedHashMap<Long, FeedbackQuestion>();
            DbHelper db = Database.getOpenDatabase();
            if (db != null) {
                SqlStatement sql = new SqlStatement("SELECT feedback_question_ref FROM feedback_set WHERE set_id = ? ORDER BY rowid");
                sql.addArg(String.valueOf(setId));
                Cursor cursor = db.runQuery(sql);
                if (cursor != null) {
                    try {
                        while (cursor.moveToNext()) {
                            long serial = cursor.getLong(0);
                            all.put(serial, new FeedbackQuestion(serial));
                        }
                    } finally {
                        cursor.close();
                    }
                }
            }
            questions = new ArrayList<FeedbackQuestion>();
            for (FeedbackQuestion question : all.values()) {
                FeedbackQuestion parent = all.get((long) question.getParentId());
                if (question.getParentId() > 0 && parent != null && parent != question) {
                    parent.addChild(question);
                } else {
                    questions.add(question);
                }
            }
        }
        return questions;
    }

    /**
     * True when a question takes typed input (text or a number), which is sent with the submit
     * button rather than on each change.
     */
    public boolean requiresManualSubmit() {
        for (FeedbackQuestion question : getQuestions()) {
            FeedbackQuestion.QuestionType type = question.getQuestionType();
            if (type == FeedbackQuestion.QuestionType.DESCRIPTION || type == FeedbackQuestion.QuestionType.NUMBER) {
                return true;
            }
        }
        return false;
    }
}
