/*
 * Stand-in for SQLCipher for Android's net.sqlcipher.SQLException. SQLCipher's native library loads
 * only on Android, so this stand-in hands every call on to android.database.sqlite (which Robolectric
 * runs on the JVM). Passphrases and keys are accepted and not applied: the databases are plain SQLite.
 */
package net.sqlcipher;

/**
 * Base of the stand-in's exceptions. It extends android.database.SQLException, so callers that catch
 * Android's SQLException around a query made through this stand-in (MapRegionDao,
 * FeedbackPresenter) catch it too.
 */
public class SQLException extends android.database.SQLException {

    public SQLException(String message) {
        super(message);
    }

    public SQLException(String message, Throwable cause) {
        super(message, cause);
    }
}
