/*
 * Answers role and completion questions for the certificate feedback feature, drawing on app
 * settings, sync preferences and the feedback tables. isRoleAllowed gates the role-dependent
 * methods: viewer roles are checked first and notifier roles second, and that order picks the
 * settings key, the question serial and the rating maximum. Set ids resolve from an event's data
 * extension, then from its display options, with DEFAULT_SET_ID as the not-found value. The answer
 * queries read FeedbackAnswers rows for the current pid and the chosen question serial.
 */
package com.pritelor.screen.feedback;

import android.database.Cursor;
import android.text.TextUtils;

import com.pritelor.config.AppSettings;
import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.model2.Database;
import com.selbero.azimov.model2.DetailsDisplayQueries;
import com.selbero.azimov.model2.Event2;
import com.selbero.azimov.model2.FeedbackQuestion;
import com.selbero.azimov.model2.FeedbackSet;
import com.selbero.azimov.model2.StorageUtils;
import com.selbero.azimov.data.favorites.AnswerUtils;
import com.selbero.azimov.data.favorites.DbModel;
import com.selbero.azimov.data.favorites.EventFavoriteStore;
import com.selbero.azimov.services.SyncUserPrefs;
import com.selbero.azimov.util.AppUtil;
import com.selbero.azimov.util.CursorUtils;
import com.selbero.azimov.util.DbHelper;
import com.selbero.azimov.util.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.regex.PatternSyntaxException;

import net.sqlcipher.SQLException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackHelper {
    /**
     * Sentinel meaning no set was found; getSetId returns it, and callers compare results against
     * it.
     */
    public static final Long DEFAULT_SET_ID = -10L;

    public boolean isFeedbackEnabled() {
        // Feedback is on exactly when the certificate feature flag is on.
        return AppSettings.isCertificateFeatureEnabled();
    }

    public boolean isRoleAllowed(String rolesValue) {
        // With the feature off, every role is allowed. With it on, the user is denied unless sync
        // prefs hold the Sync_user_roles key and the first non-empty entry of rolesValue is among
        // the user's roles.
        boolean roleAllowed = true;

        if (isFeedbackEnabled()) {
            roleAllowed = false;

            if (SyncUserPrefs.getSyncPrefs().hasKey("Sync_user_roles")) {

                String[] roles = null;
                try {
                    // rolesValue must not be null here, because the catch handles only
                    // PatternSyntaxException. For example, ",admin,staff" splits to "", "admin"
                    // and "staff", and "admin" decides.
                    roles = rolesValue.split(",");
                }
                catch(PatternSyntaxException e) {
                    Logger.debug("CertificateHelper", "Failed to Split CONFIG key with value " + rolesValue);
                }

                if (roles != null) {
                    List<String> rolesList = Arrays.asList(roles);

                    List<String> userRoles = SyncUserPrefs.getUserRoles();

                    // only the first non-empty configured role decides
                    for (String role : rolesList) {
                        if (AppUtil.isNotEmpty(role)) {
                            try {
                                // If contains throws ClassCastException, break is skipped and the
                                // next non-empty role is tried. If every entry is empty, the
                                // result stays false.
                                roleAllowed = userRoles.contains(role);
                                break;
                            } catch (ClassCastException e) {
                                Logger.debug("CertificateHelper", e.getMessage());
                            }
                        }
                    }
                }
            }
        }

        return roleAllowed;
    }

    public long getFeedbackSetId(long eventId) {
        String rolePrefKey = null;

        // Viewer roles win over notifier roles. With neither, the key stays null and getSetId
        // returns DEFAULT_SET_ID. With the feature off, isRoleAllowed is true for any role, so the
        // viewer key is always used.
        if (isRoleAllowed(AppSettings.getCertificateViewerRoles())) {
            rolePrefKey = AppSettings.getCertificateViewerSetKey();
        }
        else if (isRoleAllowed(AppSettings.getCertificateNotifierRoles())) {
            rolePrefKey = AppSettings.getCertificateNotifierSetKey();
        }

        return getSetId(eventId, rolePrefKey);
    }

    public long getSetId(long eventId, String rolePreferenceKey) {

        Long setId = DEFAULT_SET_ID;

        if (rolePreferenceKey != null) {
            Event2 e = new Event2(eventId);

            String preferenceValue = e.getDataExtensionByKey(rolePreferenceKey);
            try {
                // A null or non-numeric extension value throws NumberFormatException and leaves
                // the sentinel in place. For example, extension "abc" with options
                // {"feedback_set":12} yields 12, and without a feedback_set field the result stays
                // -10.
                setId = Long.parseLong(preferenceValue);
            } catch (NumberFormatException e2) {
                Logger.debug("CertificateHelper", e2.getMessage());
            }

            // fall back to the feedback_set stored in the event's options
            if (DEFAULT_SET_ID == setId) {
                String optStr = DetailsDisplayQueries.getOptions(e.getDetailsDisplayType(), rolePreferenceKey);

                if (!TextUtils.isEmpty(optStr)) {
                    try {
                        JSONObject optObj = new JSONObject(optStr);
                        // optLong falls back to the sentinel when the field is missing or not a
                        // number.
                        setId = optObj.optLong("feedback_set", DEFAULT_SET_ID);
                    } catch (JSONException e1) {
                        Logger.debug("CertificateHelper", e1.getMessage());
                    }
                }
            }
        }

        return setId;
    }

    public long getFirstSetId(long setId) {
        long firstSetId = 0;

        FeedbackSet set = new FeedbackSet((int)setId);

        Collection<FeedbackQuestion> questions = set.getQuestions();
        if (!questions.isEmpty()) {
            for (FeedbackQuestion question : questions) {
                // Returns the serial of the first question the set's collection yields, not a set
                // id, and 0 when the set has no questions; the set id is cast to int before
                // loading.
                firstSetId = question.getSerial();
                break;
            }
        }

        return firstSetId;
    }

    public int getQuestionSerial() {
        int result = 0;

        // Uses the same viewer-then-notifier order as getFeedbackSetId, and returns 0 when neither
        // role is allowed.
        if (isRoleAllowed(AppSettings.getCertificateViewerRoles())) {
            result = AppSettings.getCertificateViewerQuestion();
        }
        else if (isRoleAllowed(AppSettings.getCertificateNotifierRoles())) {
            result = AppSettings.getCertificateNotifierQuestion();
        }

        return result;
    }

    public int getMaxRating() {
        int maxRating = 0;

        if (isRoleAllowed(AppSettings.getCertificateViewerRoles())) {
            FeedbackQuestion question = new FeedbackQuestion(AppSettings.getCertificateViewerQuestion());
            question.getName();
            // parseMax gives 0 when the options lack a numeric max, so an unset or non-positive
            // max becomes 50, as does having neither role.
            maxRating = parseMax(question.getOptionsJson());
            if (maxRating <= 0) { // default if unset
                maxRating = 50;
            }
        } else if (isRoleAllowed(AppSettings.getCertificateNotifierRoles())) {
            FeedbackQuestion question = new FeedbackQuestion(AppSettings.getCertificateNotifierQuestion());
            question.getName();
            maxRating = parseMax(question.getOptionsJson());
            if (maxRating <= 0) { // default if unset
                maxRating = 50;
            }
        } else {
            maxRating = 50;
        }

        return maxRating;
    }

    private int parseMax(JSONObject options) {
        // optInt returns 0 for a missing or non-numeric "max".
        return options.optInt("max");
    }

    public double getAnswerTotal() {
        double total = 0.0;
        int questionSerial = getQuestionSerial();

        Cursor cursor = DbModel.QueryBuilder.forTable("FeedbackAnswers", new String[]{"ANSWER"})
                .where("pid=? AND question_serial=?")
                .whereArgs(new String[]{StorageUtils.getPid(), String.valueOf(questionSerial)})
                .query();

        if (cursor != null) {
            while(cursor.moveToNext()) {
                String answer = cursor.getString(0);
                try {
                    JSONArray array = new JSONArray(answer);
                    // Adds the first array element; a non-numeric element counts as 0.0, and
                    // invalid JSON skips the row. For example, answers "[2.5]", "[1]" and "x"
                    // total 3.5.
                    total += array.optDouble(0, 0.0);
                } catch (JSONException e) {
                    Logger.debug("CertificateHelper", "INVALID JSON: " + e.getMessage());
                }
            }

            cursor.close();
        }

        return total;
    }

    public Long[] getAnsweredEventIds() {
        int questionSerial = getQuestionSerial();

        // COALESCE turns NULL answers into empty strings, so rows with a null or empty ANSWER are
        // excluded.
        String query = "pid = ? AND (question_serial = ?) AND COALESCE (ANSWER,'') <> '' ";

        Cursor cursor = DbModel.QueryBuilder.forTable("FeedbackAnswers", new String[]{"event_Serial", "ANSWER"})
                .where(query)
                .whereArgs(new String[]{StorageUtils.getPid(), String.valueOf(questionSerial)})
                .query();

        ArrayList<Long> eventSerialArrayList = new ArrayList<>();

        if (cursor != null) {
            while(cursor.moveToNext()) {
                long eventSerial = cursor.getLong(0);
                String answer = cursor.getString(1);

                try {
                    JSONArray array = new JSONArray(answer);

                    // An event counts if its first value is above zero or it is a favorite.
                    // optDouble gives NaN for a missing element, which fails the comparison. For
                    // example, "[0]" is kept only for a favorite event.
                    if ((array.optDouble(0) > 0.0) || EventFavoriteStore.isEventFavorite(eventSerial)) {
                        eventSerialArrayList.add(eventSerial);
                    }
                } catch (JSONException e) {
                    Logger.debug("CertificateHelper", e.getMessage());
                }
            }

            cursor.close();
        }

        return eventSerialArrayList.toArray(new Long[0]);
    }

    public boolean isFeedbackComplete() {
        // The result is true when the feature is off. Otherwise it is false unless the database is
        // open and the query runs.
        boolean result = true;

        if (isFeedbackEnabled()) {
            result = false;
            DbHelper db = Database.getOpenDatabase();
            if (db != null) {
                Cursor cursor = null;
                try {
                    int setId = AppSettings.getRequiredFeedbackSetId();

                    // Selects the question refs of the configured required set whose question is
                    // marked required=1.
                    String query = "SELECT feedback_set.feedback_question_ref " +
                            "FROM feedback_set " +
                            "JOIN feedback_question " +
                            "ON feedback_question.serial=feedback_set.feedback_question_ref " +
                            "AND feedback_question.required=1 " +
                            "WHERE feedback_set.set_id = " + setId;

                    cursor = db.rawQuery(query);

                    if (cursor != null) {
                        // With no required questions the loop never runs and the result stays
                        // true. The first question with a null answer makes it false.
                        result = true;

                        while(cursor.moveToNext()) {
                            int questionSerial = cursor.getInt(0);

                            String answer = AnswerUtils.getAnswer(StorageUtils.getPid(), "event", setId, questionSerial);
                            if (answer == null) {
                                result = false;
                                break;
                            }
                        }
                    }
                }
                catch (SQLException e) {
                    // A SQLException from rawQuery leaves the result false, and the cursor is
                    // still closed in finally.
                    Logger.debug("CertificateHelper", e.getMessage());
                }
                finally {
                    CursorUtils.closeQuietly(cursor);
                }
            }
        }
        return result;
    }

    public String getLoginLabel() {
        // Reads the login string through the context held by Controller.
        return Controller.getContext().getResources().getString(R.string.login);
    }
}
