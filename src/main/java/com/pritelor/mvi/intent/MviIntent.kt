package com.pritelor.mvi.intent

/**
 * Something the user asks a screen to do.
 */
interface MviIntent
