package com.pritelor.library.util

/**
 * The text of a multi-line literal without the indent common to its lines and without its first
 * and last blank lines, as SQL written in the source is run.
 */
fun String.decodeLiteral(): String = trimIndent()
