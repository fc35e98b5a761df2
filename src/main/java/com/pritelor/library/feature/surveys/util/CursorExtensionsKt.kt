package com.pritelor.library.feature.surveys.util

import android.database.Cursor

/**
 * Wraps the cursor in a [Sequence] that moves the cursor to the next row on each step and ends
 * when there are no more rows.
 */
fun Cursor.toSequence(): Sequence<Cursor> =
        generateSequence { if (moveToNext()) this else null }

/**
 * Wraps the cursor in a [Sequence] that moves the cursor to the next row on each step and ends
 * when there are no more rows.
 */
fun net.sqlcipher.Cursor.toSequence(): Sequence<net.sqlcipher.Cursor> =
    generateSequence { if (moveToNext()) this else null }

/**
 * Encodes a flag as 1 for true and 0 for false.
 */
fun Boolean.boolToInt() = if (this) { 1 } else { 0 }
/**
 * Only exactly 1 reads as true; 0, 2 or -1 all give false.
 */
fun Int.intToBool() = this == 1
