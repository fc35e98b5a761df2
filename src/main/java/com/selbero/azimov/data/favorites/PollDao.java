package com.selbero.azimov.data.favorites;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.selbero.azimov.util.SqlCursorLoader;

import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;

/**
 * The live polls of sessions and the user's answers, in SessionLivePolls and
 * SessionLivePollAnswers of the user data DB. Polls come from the poll sync; answers are stored
 * locally (unsynchronised) or from the server (synchronised).
 */
public class PollDao extends DbModel {

    /**
     * Whether a poll takes one answer or several.
     */
    public enum PollType {
        SINGLE,
        MULTIPLE
    }

    /**
     * How a poll's choices are laid out.
     */
    public enum PollLayout {
        LIST,
        GRID
    }

    /**
     * Columns of the poll loaders, in this order.
     */
    private static final String POLL_COLUMNS = "p._id, p.question, p.type, p.options, p.added, p.results, p.num_users,"
            + " p.open, p.closed, p.active, p.grp, p.layout, p.correct_answer, a.answers";

    /**
     * Stores a poll of a session, replacing the stored poll of the same id. Null values are stored
     * as NULL.
     */
    public static void insertPoll(Context context, String session, Integer id, String question, PollType type,
                                  String options, String added, String results, int numUsers, String open,
                                  String closed, Boolean active, Integer group, PollLayout layout,
                                  String correctAnswer) {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("session", session);
        values.put("question", question);
        values.put("type", type == null ? null : type.name());
        values.put("options", options);
        values.put("added", added);
        values.put("results", results);
        values.put("num_users", numUsers);
        values.put("open", open);
        values.put("closed", closed);
        values.put("active", active == null ? null : (active ? 1 : 0));
        values.put("grp", group);
        values.put("layout", layout == null ? null : layout.name());
        values.put("correct_answer", correctAnswer);
        getDatabase().insertWithOnConflict("SessionLivePolls", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Stores the user's answers to a poll, replacing earlier ones.
     *
     * @param fromServer true for answers the server sent, which need no upload
     */
    public static void insertAnswers(Context context, String session, int pollId, JSONArray answers, boolean fromServer) {
        ContentValues values = new ContentValues();
        values.put("poll_id", pollId);
        values.put("session", session);
        values.put("answers", answers.toString());
        values.put("synchronised", fromServer ? 1 : 0);
        getDatabase().insertWithOnConflict("SessionLivePollAnswers", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The answers of the session still to upload: poll_id, answers (JSON array text). The caller
     * closes the cursor.
     */
    public static Cursor getUnsynchronisedAnswersCursor(Context context, String session) {
        return getDatabase().query("SessionLivePollAnswers", new String[]{"poll_id", "answers"},
                "session = ? AND synchronised = 0", new String[]{session}, null, null, null);
    }

    public static void markSynchronised(Context context, List<Integer> pollIds) {
        ContentValues values = new ContentValues();
        values.put("synchronised", 1);
        // The ids are joined into the SQL text.
        getDatabase().update("SessionLivePollAnswers", values,
                "poll_id IN (" + TextUtils.join(",", pollIds) + ")", null);
    }

    /**
     * The polls of a session with the user's answers, newest first.
     */
    public static SqlCursorLoader queryPolls(Context context, String session) {
        return new SqlCursorLoader(context, getDatabase(),
                "SELECT " + POLL_COLUMNS + " FROM SessionLivePolls p LEFT JOIN SessionLivePollAnswers a ON a.poll_id = p._id"
                        + " WHERE p.session = ? ORDER BY p.added DESC, p._id DESC",
                new String[]{session});
    }

    /**
     * One poll with the user's answers.
     */
    public static SqlCursorLoader queryPoll(Context context, int pollId) {
        return new SqlCursorLoader(context, getDatabase(),
                "SELECT " + POLL_COLUMNS + " FROM SessionLivePolls p LEFT JOIN SessionLivePollAnswers a ON a.poll_id = p._id"
                        + " WHERE p._id = ?",
                new String[]{String.valueOf(pollId)});
    }
}
