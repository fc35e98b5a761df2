package com.pritelor.core.db

import android.database.Cursor

/**
 * Closes cursors.
 */
object CursorCloser {

    /**
     * Closes the cursor unless it is closed already.
     */
    @JvmStatic
    fun close(cursor: Cursor?) {
        if (cursor != null && !cursor.isClosed) {
            cursor.close()
        }
    }
}
