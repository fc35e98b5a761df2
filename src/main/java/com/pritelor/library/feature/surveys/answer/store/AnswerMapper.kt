/*
 * Converts rows of the answer table into typed answers, and turns answers and survey answers into
 * ContentValues for the answer and answer_survey tables. fromCursor reads fixed column positions
 * and picks the subtype from the type column. answerToValues writes the same type strings
 * ("number", "text", "array") and the same value encodings, so a stored row reads back as the same
 * subtype. Both writers take the answer set id, which refers to a row in answer_set.
 */
package com.pritelor.library.feature.surveys.answer.store

import android.content.ContentValues
import com.pritelor.library.feature.surveys.util.boolToInt
import com.pritelor.library.feature.surveys.answer.Answer
import com.pritelor.library.feature.surveys.answer.ArrayAnswer
import com.pritelor.library.feature.surveys.answer.NumberAnswer
import com.pritelor.library.feature.surveys.answer.StringAnswer
import com.pritelor.library.feature.surveys.answer.SurveyAnswer
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonParseException
import net.sqlcipher.Cursor

/**
 * A single Gson instance, shared by reading and writing, that handles the JSON array text of array
 * answers.
 */
private val gson = Gson()

/**
 * Returns null when value or type is null, when the type is unknown, or when the value cannot be
 * parsed. For example, type "number" with value "12" gives a NumberAnswer of 12, while "1.5" gives
 * null.
 */
fun Cursor.fromCursor(): Answer<*>? {
    // column indexes of the answer table: 1 = answer_id, 3 = survey_item_id, 4 = type, 5 = value
    val itemId = getString(3)
    val answerId = getString(1)

    // The value column defaults to NULL, so the check below is needed before any parsing.
    val value = getString(5)
    val type = getString(4)

    if (value != null && type != null) {
        return when (type) {
            "number" -> try {
                NumberAnswer(itemId,
                        answerId,
                        value.toInt())
            } catch (numberException: NumberFormatException) {
                null
            }

            "array" -> try {
                // The value is stored as JSON array text such as ["a","b"], and each element is
                // read back as a string.
                ArrayAnswer(itemId, answerId,
                        gson.fromJson(value, JsonArray::class.java).map { it.asString })
            } catch (jsonException: JsonParseException) {
                null
            }

            "text" -> StringAnswer(itemId, answerId, value)
            else -> null
        }
    }

    return null
}

/**
 * Returns null for any Answer subtype other than the three handled. Each handled subtype first
 * gets its own type and value, then shares the id columns set after the when.
 */
fun Answer<*>.answerToValues(answerSetId: Int): ContentValues? {

    val answerContentValues = ContentValues()

    when (this) {
        is NumberAnswer -> {
            answerContentValues.apply {
                put("type", "number")
                // Written as the text of an Int, which matches the toInt parse in fromCursor.
                put("value", value.toInt().toString())
            }
        }
        is StringAnswer -> {
            answerContentValues.apply {
                put("type", "text")
                put("value", value)
            }
        }
        is ArrayAnswer -> {
            try {
                answerContentValues.apply {
                    put("type", "array")
                    put("value", gson.toJson(value))
                }
            } catch (jsonException: JsonParseException) {
                // a value that cannot be serialized is left out
            }

        }
        else -> return null
    }.apply {
        // This runs only for the handled subtypes, because the else branch has already returned.
        answerContentValues.put("answer_set_id", answerSetId)
        answerContentValues.put("survey_item_id", surveyItemId)
        answerContentValues.put("answer_id", answerId)
    }

    return answerContentValues
}

/**
 * Only answer_set_id and the submitted flag are written; surveyId, linkedObjects and answers are
 * not part of these values.
 */
fun SurveyAnswer.surveyAnswerToValues(answerSetId: Int): ContentValues {

    val surveyAnswerContentValues = ContentValues()
            .apply {
                put("answer_set_id", answerSetId)
                put("submitted", submitted.boolToInt())
            }

    return surveyAnswerContentValues
}
