package com.pritelor.library.util

import android.database.Cursor

/**
 * The cursor's rows from its current position on: each step moves the cursor to the next row and
 * gives the cursor itself, positioned there.
 */
fun <C : Cursor> C.asSequence(): Sequence<C> = generateSequence { if (moveToNext()) this else null }
