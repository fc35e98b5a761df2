package com.selbero.azimov.model2;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseIntArray;

import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.interfaces.FinishListener;
import com.selbero.azimov.services.RequestQueue;
import com.selbero.azimov.services.SubmitQuizTask;
import com.selbero.azimov.util.DbHelper;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.SqlStatement;

import java.util.Iterator;

import net.sqlcipher.SQLException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Quiz.
 */
public class Quiz extends DataObject {

    /**
     * These title and text fields are filled by textBinder, not by ensureLoaded.
     */
    private String startButtonTitle, continueButtonTitle;
    String description;
    private String resultsDescription, addToMailingList2;
    /**
     * Filled by showAnswerBinder when loadFields runs.
     */
    private String submissionButtonTitle,submissionPhoneSubtitle;

    /**
     * Helper method for getting a string resource
     *
     * @param resId The id of the resource
     * @return The string denoted by the resource ID
     */
    private String getStringRes(int resId){
        return Controller.getContext().getString(resId);
    }

    public String getDescription() {
        ensureLoaded();
        return description;
    }
    public String getStartButtonText() {
        textBinder.load(this);
        // A null or empty column falls back to the quiz_start_btn resource.
        return (TextUtils.isEmpty(startButtonTitle) ? getStringRes(R.string.quiz_start_btn) : startButtonTitle);
    }
    public String getContinueButtonText() {
        textBinder.load(this);
        return (TextUtils.isEmpty(continueButtonTitle) ? getStringRes(R.string.quiz_resume_btn) : continueButtonTitle);
    }
    public String getResultsDescription() {
        textBinder.load(this);
        // Never returns null; a missing description becomes "".
        return (TextUtils.isEmpty(resultsDescription) ? "" : resultsDescription);
    }

    public Quiz(final int serial) {
        super(serial);
    }

    @Override
    public String getTableName() {
        return "quiz";
    }

    @Override
    public String getType() {
        return "quiz";
    }

    /**
     * Load the results button and description
     *
     */
    private static CursorQuery textBinder = new CursorQuery("SELECT "
            + "q.button_start_title,"
            + "q.button_continue_title,"
            + "q.results_description,"
            + "q.add_to_mailing_list2"
            + " FROM quiz q WHERE q.serial = ?1")
    {
        @Override
        protected String describe(DataObject object) {
            return "hydrate( "
                    + object.getSerial()
                    + " )";
        }

        @Override
        protected void readRow(
                final DataObject object,
                final Cursor cursor) throws SQLException {
            final Quiz quiz = (Quiz) object;
            // Column indexes follow the SELECT order above. Adding a column to the query means
            // checking these indexes.
            quiz.startButtonTitle = DbHelper.getStringOrDefault(cursor, 0, null);
            quiz.continueButtonTitle = DbHelper.getStringOrDefault(cursor, 1, null);
            quiz.resultsDescription = DbHelper.getStringOrDefault(cursor, 2, null);
            quiz.addToMailingList2 = DbHelper.getStringOrDefault(cursor, 3, null);
        }

    };

    @Override
    protected void loadFields() {
        // Loads name, picture, description and the submission titles. The button texts are loaded
        // separately by textBinder.
        showAnswerBinder.load(this);
    }

    /**
     * This loads the fields necessary for results page
     */
    private void loadResultsFields(){
        textBinder.load(this);
    }

    /* When this data object is initialised, we may need to load data */

    /**
     * This binder loads values for the quiz fields.
     */
    private static CursorQuery showAnswerBinder = new CursorQuery(
            "SELECT q.name, q.picture_url, " +
                    "q.description, q.submission_button_title," +
                    "q.submission_phone_subtitle " +
                    "FROM quiz q " +
                    "WHERE q.serial = ?1") {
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
            final Quiz quiz = (Quiz) object;
            quiz.name = DbHelper.getStringOrDefault(cursor, 0, null);
            quiz.pictureUrl = DbHelper.getStringOrDefault(cursor, 1, null);
            quiz.description = DbHelper.getStringOrDefault(cursor, 2, null);
            quiz.submissionButtonTitle = DbHelper.getStringOrDefault(cursor, 3, null);
            quiz.submissionPhoneSubtitle = DbHelper.getStringOrDefault(cursor, 4, null);
        }

    };

    /* Query all */

    public static Cursor queryAll(final Context context) {
        return Database.getOpenDatabase().rawQueryWithArgs(
                "SELECT serial FROM quiz ORDER BY sort_order", (String[]) null);
    }

    public static SqlCursorLoader buildListCursor(final Context context) {
        final SqlStatement statement = new SqlStatement();
        statement.append("SELECT serial AS _id, name, picture_url"
                + " FROM quiz"
                + " ORDER BY sort_order");
        return new SqlCursorLoader(context, statement);
    }

    /* Binder: get answers' workflow */

    public boolean isShowAnswer() {
        // Only a stored 1 counts as true; any other number reads as false.
        return queryInteger(
                "show_answer", 1) == 1;
    }
    public boolean isShowScoreThroughout() {
        return queryInteger(
                "display_score_throughout", 1) == 1;
    }
    public boolean isShowScoreBeforeSubmit() {
        return queryInteger(
                "display_score_before_submit", 1) == 1;
    }
    public boolean isShowScorePercent() {
        return queryInteger(
                "display_score_percent", 1) == 1;
    }


    public int getSubmitNumberTimes() {
        // Returned as a count rather than compared with 1.
        return queryInteger(
                "submit_number_times", 1);
    }
    public boolean isReviewCorrectAnswers() {
        return queryInteger(
                "review_correct_answers", 1) == 1;
    }

    /* Submission */

    public String getSubmissionMessageTitle() {
        return getStringOrDefault(
                "submission_message_title", null);
    }
    public String getSubmissionMessageSubtitle() {
        return getStringOrDefault(
                "submission_message_subtitle", null);
    }
    public String getSubmissionFields() {
        return getStringOrDefault(
                "submission_fields", null);
    }
    public String getSubmissionPhoneSubtitle(){
        return getStringOrDefault("submission_phone_subtitle", null);
    }
    public String getSubmissionTerms() {
        return getStringOrDefault(
                "submission_terms", null);
    }
    public String getSubmissionUrl() {
        return getStringOrDefault(
                "submission_url", null);
    }
    public String getSubmissionButtonTitle(final Context context) {
        return getStringOrDefault("submission_button_title",
                context.getString(
                        R.string.quiz_finish_submit_btn));
    }

    /**
     * Returns null when nothing is saved. If the JSON breaks partway, the pairs read so far are
     * returned. A repeated question id keeps the later answer.
     */
    public SparseIntArray loadUserAnswers(final Context context) {
        final Preferences preferences = Preferences.getInstance();
        final String KEY = userAnswersKey(getSerial());
        SparseIntArray result = null;
        if (preferences.containsKey(KEY)) {
            final String json = preferences.getStringValue(KEY, null);
            try {
                final JSONArray array = new JSONArray(json);
                result = new SparseIntArray(array.length());
                for (int i = 0; i < array.length(); i++) {
                    final JSONObject item = array.getJSONObject(i);
                    result.put(item.getInt("q"), item.getInt("a"));
                }
            } catch (JSONException ex) {
                Logger.error("Quiz", "Error loading user's answers", ex);
            }
        }
        return result;
    }

    /**
     * This bit of code saves the current user's answer. It also returns the (new) score as an array of points/total points
     * Note: This function only saves answers while the quiz is in progress (doesn't need submission first)
     *
     * @param context Context
     * @param quizId quiz id
     * @param questionId Question id
     * @param answerId answer selected
     * @param isCorrect Score
     * @return Pair of points/total points at this point
     */
    public static Pair<Integer, Integer> saveUserAnswer(final Context context,
                                                        final long quizId, final long questionId, final long answerId, boolean isCorrect) {

        // Answers are kept as a JSON array of {"q": question, "a": answer} objects, for example
        // [{"q":7,"a":31}].
        final Preferences preference = Preferences.getInstance();
        final String KEY = userAnswersKey(quizId);

        // Builds a JSON array, then, keep that in preferences.
        final String json = preference.containsKey(KEY)
                ? preference.getStringValue(KEY, null)
                : "[]";

        try {
            // save the answer
            final JSONArray array = new JSONArray(json);
            final JSONObject item = new JSONObject();
            item.put("q", questionId);
            item.put("a", answerId);
            // Appended even if the question was answered before. loadUserAnswers then keeps the
            // later pair.
            array.put(item);
            preference.putStringValue(KEY, array.toString());

            // save the score
            final String SCORE_KEY = userScoreKey(quizId);
            // The score is kept as "points/max". For example, "3/5" means five answers with three
            // correct; "0/0" is used when nothing is saved yet.
            String scoreStr = preference.getStringValue(SCORE_KEY, "0/0");
            String[] scores = scoreStr.split("/");

            // pull previous score from preferences
            int points = Integer.parseInt(scores[0]);
            int max = Integer.parseInt(scores[1]);

            // update score
            points = (isCorrect) ? points + 1 : points;
            // max grows on every call, including repeated answers, so it counts answers given
            // rather than questions.
            max += 1;
            // save new score to preferences and return
            preference.putStringValue(SCORE_KEY, points + "/" + max);
            // null is returned only when building the JSON fails. A malformed score string throws
            // NumberFormatException instead.
            return Pair.create(points, max);
        } catch (JSONException ex) {
            Logger.error("Quiz", "Error saving user's answer", ex);
        }
        return null;
    }

    /**
     * The key is the prefix plus the serial; for example, quiz 12 gives
     * "PREF_QUIZ_USER_ANSWERS12".
     */
    private static String userAnswersKey(final long quizId) {
        return ("PREF_QUIZ_USER_ANSWERS" + quizId);
    }

    private static String userScoreKey(final long quizId){
        return ("PREF_QUIZ_USER_SCORE" + quizId);
    }

    /**
     * Loads the score of the quiz with the given serial from preferences.
     *
     * @param context Context
     * @param quizId quiz id we are retrieving data for
     * @return Pair of points/total points OR NULL if NOT AVAILABLE
     */
    public static Pair<Integer,Integer> loadScorePair(final Context context, final int quizId){
        // getScorePair reads only preferences, so this Quiz is used just to reach the per-serial
        // key.
        return new Quiz(quizId).getScorePair();
    }
    /**
     * Returns the score of the quiz
     *
     * @return Pair of points/total points, or null if not available
     */
    public Pair<Integer,Integer> getScorePair(){
        final Preferences preference = Preferences.getInstance();
        final String SCORE_KEY = userScoreKey(getSerial());
        // Returns null when no answer has been saved since the last clearUserAnswers.
        if(preference.containsKey(SCORE_KEY)){
            String scoreStr = preference.getStringValue(SCORE_KEY, null);
            String[] scores = scoreStr.split("/");
            // pull previous score from preferences
            int points = Integer.parseInt(scores[0]);
            int max = Integer.parseInt(scores[1]);
            return Pair.create(points, max);
        }else{
            return null;
        }
    }

    /**
     * Returns the text that should be displayed depending on the score
     *
     * @param score The score to find a message for
     * @return The message whose "low-high" range contains the score, or null
     */
    public String getScoreMessage(int score){
        String scoreMessage = null;
        // Expects an object keyed by inclusive "low-high" ranges. For example, {"0-4":"Try
        // again","5-10":"Well done"} maps a score of 5 to "Well done".
        String scoreMessageJSON = getText("score_message");
        if (scoreMessageJSON == null) {
            return scoreMessage;
        }
        try {
            final JSONObject json = new JSONObject(scoreMessageJSON);
            Iterator<String> iterator = json.keys();
            // The first matching key in iteration order wins, so overlapping ranges depend on that
            // order. Keys are split on "-", so a negative bound cannot be written. A non-numeric
            // bound throws NumberFormatException, which is not caught here.
            while(iterator.hasNext()){
                final String key = String.valueOf(iterator.next());
                final String[] keySplit = key.split("-");
                final int lowerScore = Integer.parseInt(keySplit[0]);
                final int upperScore = Integer.parseInt(keySplit[1]);
                // check that the score lies in  this boundary
                if(lowerScore <= score && score <= upperScore){
                    // this is our message, set and break
                    scoreMessage = json.getString(key);
                    break;
                }
            }
        } catch (JSONException ex) {
            Logger.error("Quiz", "Error loading user's answers", ex);
        }
        return scoreMessage;
    }

    /**
     * Returns text for the "join mailing list" field
     * @return The text or NULL
     */
    public String getAddToMailingList(){
        return getText("add_to_mailing_list");
    }
    /**
     * Returns text for the "join mailing list" field for the results page
     * @return The text or NULL
     */
    public String getAddToMailingList2(){
        loadResultsFields();
        return getText("add_to_mailing_list2");
    }
    /**
     * Formats the score pair into a final string
     *
     * @param context Context
     * @param scorePair pair containing the score to display
     * @return the score text to display
     */
    public String formatScore(final Context context, final Pair<Integer, Integer> scorePair, boolean showPercent){
        String scoreText = null;
        // get percentage?
        if(showPercent){
            // getScorePercent maps a null pair to 0%.
            final int scorePercent = getScorePercent(context, scorePair);
            scoreText = context.getString(R.string.quiz_score_percent, scorePercent);
        }else{
            // get direct score
            scoreText = context.getString(R.string.quiz_score_of, scorePair == null ? 0 : scorePair.first);
        }
        return scoreText;
    }


    /**
     * Clear user previous in-progress answers
     *
     * @param context Context
     */
    public void clearUserAnswers(final Context context) {
        final Preferences preferences = Preferences.getInstance();
        // Clears the answers and the score only. The submitted and finished counts stay.
        preferences.removeKey(userAnswersKey(getSerial()));
        preferences.removeKey(userScoreKey(getSerial()));
    }

    /**
     * Returns the score formatted as a percentage.
     *
     * @param context The context.
     */
    public String getScoreText(final Context context){
        // getScorePair may return null, which shows as 0%.
        return formatScore(context, getScorePair(), true);
    }

    /**
     * Determines the score percentage for the quiz
     *
     * @param context Context
     * @param scorePair Pair of points/total points
     *
     * @return computed percentage
     */
    public int getScorePercent(Context context, final Pair<Integer, Integer> scorePair){
        int scorePercent = 0;
        if(scorePair != null){
            // Get the score
            int score = scorePair.first;
            // total is the number of wrong answers, max minus points.
            int total = scorePair.second - score;
            // Get the total number of questions
            int totalQuestions = QuizQuestion.countQuestions(context, getSerial());
            //compute %
            scorePercent = Math.round(((float) (totalQuestions - total) / (float) totalQuestions) * 100F);
        }
        return scorePercent;
    }

    /* All submitted */

    @SuppressWarnings("FieldCanBeLocal")
    private final String SUBMITTED_KEY = "PREF_QUIZ_SUBMITTED";
    private String submittedKey() {
        return (SUBMITTED_KEY
                + getSerial());
    }

    /**
     * Determines if the user has submitted this quiz at least once
     *
     * @param context Context
     *
     * @return True if submitted
     */
    public boolean isSubmitted(final Context context) {
        // True after at least one successful submit; only submit raises this count.
        return (getSubmittedCount(context) > 0);
    }

    public int getSubmittedCount(final Context context) {
        return Preferences.getInstance().getIntValue(
                submittedKey(), 0);
    }

    private void incrementSubmitted(final Context context) {
        // Starts from 0 when no count is stored.
        final int current = getSubmittedCount(context) + 1;
        Preferences.getInstance().putIntValue(submittedKey(), current);
    }

    /* All finished */

    @SuppressWarnings("FieldCanBeLocal")
    private final String FINISHED_KEY = "PREF_QUIZ_FINISHED";

    public int getFinishedCount(final Context context) {
        return Preferences.getInstance().getIntValue(
                FINISHED_KEY + getSerial(), 0);
    }

    public void incrementFinished(final Context context) {
        final int current = getFinishedCount(context) + 1;
        // The key is "PREF_QUIZ_FINISHED" plus the serial, kept separate from the submitted count.
        Preferences.getInstance().putIntValue(FINISHED_KEY + getSerial(), current);
    }

    /* Build answers cursor */

    public SqlCursorLoader buildAnswersCursor(final Context context,
                                              final SparseIntArray userAnswers) {

        // Build the questions ids and the answers ids.
        final StringBuilder questionsIds = new StringBuilder();
        final StringBuilder answersIds = new StringBuilder();
        // SparseIntArray iterates keys in ascending order, so both lists come out in question-id
        // order. Only ints are appended, so the inlined IN lists hold only digits and commas.
        for (int i = 0; i < userAnswers.size(); i++) {

            // Build the questions ids.
            if (questionsIds.length() > 0) questionsIds.append(",");
            questionsIds.append(userAnswers.keyAt(i));

            // Build the answers ids.
            if (answersIds.length() > 0) answersIds.append(",");
            answersIds.append(userAnswers.valueAt(i));
        }

        final SqlStatement statement = new SqlStatement();
        // Returns every correct answer of the answered questions plus the user's picks. Ordering
        // by qa.correct puts a wrong pick (0) before the correct answer (1) within each question.
        statement.append(
                "SELECT qa.serial AS _id, qa.name, qa.correct,"
                + " qq.serial, qq.name"
                + " FROM quiz_answer qa "
                + " JOIN quiz_question qq ON qq.serial = qa.quiz_question_ref"
                + " AND qq.quiz_ref = ?"
                + " AND qq.serial IN (" + questionsIds + ")"
                + " WHERE qa.correct = 1"
                + " OR qa.serial IN (" + answersIds + ") "
                + " ORDER BY qq.sort_order, qa.correct"
        );
        // Binds the quiz serial to the single ? placeholder.
        statement.addArg(Long.toString(getSerial()));
        return new SqlCursorLoader(context, statement);
    }

    /* Submit */

    public void submit(final Context context,
                       final FinishListener listener,
                       final String name,
                       final String email,
                       final String phone,
                       final boolean on_mailing_list,
                       final boolean on_mailing_list2) {

        final String url = getSubmissionUrl();
        // Without a submission URL nothing is sent, and the listener receives false at once.
        if (!TextUtils.isEmpty(url)) {

            // Only answer ids are sent, ordered by question id; question ids are not included.
            final SparseIntArray savedAnswers = loadUserAnswers(context);
            final SparseIntArray userAnswers = (savedAnswers != null) ? savedAnswers : new SparseIntArray();
            final int[] answers = new int[userAnswers.size()];
            for (int i = 0; i < userAnswers.size(); i++) {
                answers[i] = userAnswers.valueAt(i);
            }

            final FinishListener wrapper = new FinishListener() {
                @Override
                public void onFinish(final Boolean success) {
                    // Only a successful submit raises the submitted count. The outer listener is
                    // called in either case.
                    if (success) {
                        incrementSubmitted(context);
                    }
                    listener.onFinish(success);
                }
            };
            final SubmitQuizTask task = new SubmitQuizTask(context, url,
                    wrapper, name, email, phone, answers, getSerial(),
                    on_mailing_list, on_mailing_list2);
            RequestQueue.add(task);

        } else {
            listener.onFinish(false);
        }
    }


    @Override
    public String getTwitterText(final Context context){
        // Every share text gets its {:score:} placeholder filled the same way.
        return replaceScorePlaceholder(context, super.getTwitterText(context));
    }

    @Override
    public String getEmailSubject(final Context context){
        return replaceScorePlaceholder(context, super.getEmailSubject(context));
    }

    @Override
    public String getEmailBody(final Context context){
        return replaceScorePlaceholder(context, super.getEmailBody(context));
    }

    @Override
    public String getFacebookDescription(final Context context){
        return replaceScorePlaceholder(context, super.getFacebookDescription(context));
    }

    @Override
    public String getFacebookLink(final Context context){
        return replaceScorePlaceholder(context, super.getFacebookLink(context));
    }

    /**
     * This case we need to replace the {:score:} placeholder
     *
     * @param s Text containing the placeholder
     * @return The text with the formatted score in place of the placeholder
     */
    private String replaceScorePlaceholder(final Context context, final String s) {
        // populate place holder with correct score
        return s.replace("{:score:}", formatScore(context, getScorePair(), isShowScorePercent()));
    }

}
