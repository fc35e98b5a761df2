package com.selbero.azimov.model2;

import android.content.Context;
import android.database.Cursor;

import com.selbero.azimov.util.DbHelper;

import net.sqlcipher.SQLException;

/**
 * A question of a quiz.
 */
public class QuizQuestion extends DataObject {

    /**
     * Filled by basicBinder when the object is loaded.
     */
    String mediaLink, answerExplanation;

    public QuizQuestion(final int serial) {
        super(serial);
    }

     /* When this data object is initialised, we may need to load data */

    @Override
    public String getTableName() {
        return "quiz_question";
    }

    public String getAnswerExplanation() {
        ensureLoaded();
        return answerExplanation;
    }

    @Override
    protected void loadFields() {
        // Loads name, picture, media link and explanation in one query.
        basicBinder.load(this);
    }

    /**
     * This binder loads basic values for quiz questions.
     */
    private static CursorQuery basicBinder = new CursorQuery(
            "SELECT qq.name, qq.picture_url, "
                    + "qq.media_link, qq.answer_explanation"
                    + " FROM quiz_question qq WHERE qq.serial = ?1") {
        @Override
        protected String describe(final DataObject object) {
            return "hydrate( "
                    + object.getSerial()
                    + " )";
        }

        @Override
        protected void readRow(
                final DataObject object,
                final Cursor cursor) throws SQLException {
            final QuizQuestion quizQuestion = (QuizQuestion) object;
            // Indexes follow the SELECT column order; the query and these reads must change
            // together.
            quizQuestion.name = DbHelper.getStringOrDefault(cursor, 0, null);
            quizQuestion.pictureUrl = DbHelper.getStringOrDefault(cursor, 1, null);
            quizQuestion.mediaLink = DbHelper.getStringOrDefault(cursor, 2, null);
            quizQuestion.answerExplanation = DbHelper.getStringOrDefault(cursor, 3, null);
            close();
        }

    };

    /**
     * List of serials.
     *
     * @param context Context.
     * @param quizRef The quiz' serial.
     *
     * @return List of ids.
     */
    public static int[] listQuestionIds(final Context context, final long quizRef) {
        final String[] args = {Long.toString(quizRef)};
        final Cursor c = Database.getOpenDatabase().rawQueryWithArgs(
                "SELECT serial" +
                        " FROM quiz_question " +
                        "WHERE quiz_ref = ? " +
                        "ORDER BY sort_order", args);
        // The array is sized from the row count, so it holds exactly one id per question, in
        // sort_order.
        final int[] ids = new int[c.getCount()];
        for (int i = 0; c.moveToNext(); i++) {
            ids[i] = c.getInt(0);
        }
        // The cursor is closed here; callers receive only the array.
        c.close();
        return ids;
    }

    /**
     * Number of questions of a quiz.
     *
     * @param context   Context.
     * @param quizRef The quiz' serial.
     *
     * @return Number.
     */
    public static int countQuestions(final Context context, final long quizRef) {
        final String[] args = {Long.toString(quizRef)};
        final Cursor c = Database.getOpenDatabase().rawQueryWithArgs(
                "SELECT count(serial)" +
                        " FROM quiz_question WHERE quiz_ref = ?", args);
        // count() always yields one row, so moveToFirst succeeds. A quiz with no questions gives
        // 0.
        c.moveToFirst();
        final int count = c.getInt(0);
        c.close();
        return count;
    }

    /**
     * Query quiz question's answers.
     *
     * @param context  Context.
     * @param serial The question's serial.
     */

    public static Cursor queryAnswers(final Context context, final long serial) {

        final String[] args = {Long.toString(serial)};
        // The caller owns the returned cursor and must close it. serial is aliased to _id for
        // cursor adapters.
        return Database.getOpenDatabase().rawQueryWithArgs(
                "SELECT serial AS _id, name, correct FROM quiz_answer" +
                        " WHERE quiz_question_ref = ? ORDER BY sort_order", args);
    }


}
