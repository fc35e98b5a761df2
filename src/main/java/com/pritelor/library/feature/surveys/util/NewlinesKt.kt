/*
 * Trims a string and then replaces each remaining line feed with a space.
 */
package com.pritelor.library.feature.surveys.util

fun String.flattenNewlines() = trim().replace("\n", " ")
