/*
 * Stand-in for SQLCipher for Android's net.sqlcipher.database.SQLiteDatabase. SQLCipher's native
 * library loads only on Android, so this stand-in hands every call on to
 * android.database.sqlite.SQLiteDatabase (which Robolectric runs on the JVM). Passphrases and keys
 * are accepted and not applied: the databases are plain SQLite.
 */
package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.CursorWrapper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sqlcipher.Cursor;

/**
 * Wraps one open android.database.sqlite.SQLiteDatabase. Android's SQLiteException (and its
 * subclasses) thrown by these calls, and by the returned cursors' counts and row moves, come out as
 * net.sqlcipher.database.SQLiteException, the type the callers catch. (insert and replace, like
 * Android's, log a failure and return -1.)
 */
public class SQLiteDatabase {

    public static final int OPEN_READWRITE = android.database.sqlite.SQLiteDatabase.OPEN_READWRITE;
    public static final int CONFLICT_IGNORE = android.database.sqlite.SQLiteDatabase.CONFLICT_IGNORE;
    public static final int CONFLICT_REPLACE = android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE;

    /** Builds the cursors of queries; callers pass null for Android's own. */
    public interface CursorFactory extends android.database.sqlite.SQLiteDatabase.CursorFactory {
    }

    /** The KEY clause that ends an ATTACH statement: KEY 'passphrase' ('' inside the quotes is one '). */
    private static final Pattern ATTACH_KEY = Pattern.compile(
            "(\\s*ATTACH\\b.*?)\\s+KEY\\s+'(?:[^']|'')*'(\\s*;?\\s*)",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    private final android.database.sqlite.SQLiteDatabase db;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    /** SQLCipher loads its native libraries here; Android's SQLite needs nothing loaded. */
    public static void loadLibs(Context context) {
    }

    /** Opens the file at path; the password is not applied. */
    public static SQLiteDatabase openDatabase(String path, String password, CursorFactory factory, int flags) {
        try {
            return new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openDatabase(path, factory, flags));
        } catch (android.database.sqlite.SQLiteException e) {
            throw translate(e);
        }
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        try {
            return new RowCursor(db.rawQuery(sql, selectionArgs));
        } catch (android.database.sqlite.SQLiteException e) {
            throw translate(e);
        }
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
            String groupBy, String having, String orderBy) {
        try {
            return new RowCursor(db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy));
        } catch (android.database.sqlite.SQLiteException e) {
            throw translate(e);
        }
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
            String groupBy, String having, String orderBy, String limit) {
        try {
            return new RowCursor(db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit));
        } catch (android.database.sqlite.SQLiteException e) {
            throw translate(e);
        }
    }

    public Cursor query(boolean distinct, String table, String[] columns, String selection,
            String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
        try {
            return new RowCursor(db.query(distinct, table, columns, selection, selectionArgs, groupBy, having,
                    orderBy, limit));
        } catch (android.database.sqlite.SQLiteException e) {
            throw translate(e);
        }
    }

    /** An ATTACH statement loses its KEY clause, since Android's SQLite has no such clause. */
    public void execSQL(String sql) {
        try {
            db.execSQL(withoutAttachKey(sql));
        } catch (android.database.sqlite.SQLiteException e) {
            throw translate(e);
        }
    }

    /** An ATTACH statement loses its KEY clause, since Android's SQLite has no such clause. */
    public void execSQL(String sql, Object[] bindArgs) {
        try {
            db.execSQL(withoutAttachKey(sql), bindArgs);
        } catch (android.database.sqlite.SQLiteException e) {
            throw translate(e);
        }
    }

    /** Returns the new row's id, or -1 when the insert fails (Android logs the error). */
    public long insert(String table, String nullColumnHack, ContentValues values) {
        return db.insert(table, nullColumnHack, values);
    }

    public long insertWithOnConflict(String table, String nullColumnHack, ContentValues values,
            int conflictAlgorithm) {
        try {
            return db.insertWithOnConflict(table, nullColumnHack, values, conflictAlgorithm);
        } catch (android.database.sqlite.SQLiteException e) {
            throw translate(e);
        }
    }

    /** Returns the row's id, or -1 when the replace fails (Android logs the error). */
    public long replace(String table, String nullColumnHack, ContentValues values) {
        return db.replace(table, nullColumnHack, values);
    }

    public long replaceOrThrow(String table, String nullColumnHack, ContentValues values) {
        try {
            return db.replaceOrThrow(table, nullColumnHack, values);
        } catch (android.database.sqlite.SQLiteException e) {
            throw translate(e);
        }
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        try {
            return db.update(table, values, whereClause, whereArgs);
        } catch (android.database.sqlite.SQLiteException e) {
            throw translate(e);
        }
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        try {
            return db.delete(table, whereClause, whereArgs);
        } catch (android.database.sqlite.SQLiteException e) {
            throw translate(e);
        }
    }

    public void beginTransaction() {
        try {
            db.beginTransaction();
        } catch (android.database.sqlite.SQLiteException e) {
            throw translate(e);
        }
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    public void endTransaction() {
        try {
            db.endTransaction();
        } catch (android.database.sqlite.SQLiteException e) {
            throw translate(e);
        }
    }

    public SQLiteStatement compileStatement(String sql) {
        try {
            return new SQLiteStatement(db.compileStatement(sql));
        } catch (android.database.sqlite.SQLiteException e) {
            throw translate(e);
        }
    }

    public boolean isOpen() {
        return db.isOpen();
    }

    /** The path of the database file. */
    public String getPath() {
        return db.getPath();
    }

    public void close() {
        try {
            db.close();
        } catch (android.database.sqlite.SQLiteException e) {
            throw translate(e);
        }
    }

    /** Whether this wraps the given Android database (SQLiteOpenHelper reuses its wrapper). */
    boolean wraps(android.database.sqlite.SQLiteDatabase other) {
        return db == other;
    }

    static SQLiteException translate(android.database.sqlite.SQLiteException e) {
        return new SQLiteException(e.getMessage(), e);
    }

    private static String withoutAttachKey(String sql) {
        Matcher m = ATTACH_KEY.matcher(sql);
        return m.matches() ? m.group(1) + m.group(2) : sql;
    }

    /**
     * A query's cursor. Android's cursor runs the query on its first row move or count, so those
     * calls turn Android's SQLiteException into the stand-in's too.
     */
    private static final class RowCursor extends CursorWrapper implements Cursor {

        RowCursor(android.database.Cursor cursor) {
            super(cursor);
        }

        @Override
        public int getCount() {
            try {
                return super.getCount();
            } catch (android.database.sqlite.SQLiteException e) {
                throw translate(e);
            }
        }

        @Override
        public boolean move(int offset) {
            try {
                return super.move(offset);
            } catch (android.database.sqlite.SQLiteException e) {
                throw translate(e);
            }
        }

        @Override
        public boolean moveToPosition(int position) {
            try {
                return super.moveToPosition(position);
            } catch (android.database.sqlite.SQLiteException e) {
                throw translate(e);
            }
        }

        @Override
        public boolean moveToFirst() {
            try {
                return super.moveToFirst();
            } catch (android.database.sqlite.SQLiteException e) {
                throw translate(e);
            }
        }

        @Override
        public boolean moveToLast() {
            try {
                return super.moveToLast();
            } catch (android.database.sqlite.SQLiteException e) {
                throw translate(e);
            }
        }

        @Override
        public boolean moveToNext() {
            try {
                return super.moveToNext();
            } catch (android.database.sqlite.SQLiteException e) {
                throw translate(e);
            }
        }

        @Override
        public boolean moveToPrevious() {
            try {
                return super.moveToPrevious();
            } catch (android.database.sqlite.SQLiteException e) {
                throw translate(e);
            }
        }
    }
}
