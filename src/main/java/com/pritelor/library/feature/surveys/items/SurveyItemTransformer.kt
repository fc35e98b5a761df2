/*
 * Converts between stored RawSurveyItem rows and SurveyItem types with Gson. transform picks the
 * item class from questionType, and toRawSurveyItem writes it back. Options are stored as a JSON
 * array of id, text and external_id objects, and the rating scale as a JSON object. The write path
 * uses the same keys the read path expects.
 */
package com.pritelor.library.feature.surveys.items

import com.pritelor.library.feature.surveys.data.items.TextItem
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParseException

/**
 * Converts between stored survey item rows and survey items. Question items carry their type in
 * questionType ("text", "single_select", "multi_select", "rating" or "true_false"), their choices
 * in options and their scale in parameters, both as JSON.
 */
open class SurveyItemTransformer(private val gson: Gson = Gson()) {

    /**
     * @return the item, or null for a row of an unknown type or with unreadable JSON
     */
    open fun transform(raw: RawSurveyItem): SurveyItem? {
        // A JsonParseException or IllegalStateException from Gson while reading options or
        // parameters turns the row into null rather than failing the caller.
        return try {
            when (raw.questionType) {
                TEXT -> TextItem(raw.id, raw.title, raw.externalId, raw.active)
                SINGLE_SELECT -> SingleSelectQuestionItem(raw.id, raw.title, raw.externalId, raw.active, options(raw))
                MULTI_SELECT -> MultiSelectQuestionItem(raw.id, raw.title, raw.externalId, raw.active, options(raw))
                TRUE_FALSE -> TrueFalseQuestionItem(raw.id, raw.title, raw.externalId, raw.active, options(raw))
                // A null parameters string gives null from fromJson, and the empty object is used
                // instead. For example, {"min_value":1,"max_value":5} gives min 1, max 5, "" for
                // both texts, and null default and increment.
                RATING -> {
                    val parameters = gson.fromJson(raw.parameters, JsonObject::class.java) ?: JsonObject()
                    RatingQuestionItem(
                        raw.id, raw.title, raw.externalId, raw.active,
                        parameters.intOrNull("min_value") ?: 0,
                        parameters.stringOrEmpty("min_text"),
                        parameters.intOrNull("max_value") ?: 0,
                        parameters.stringOrEmpty("max_text"),
                        parameters.intOrNull("default"),
                        parameters.intOrNull("increment")
                    )
                }
                else -> null
            }
        } catch (e: JsonParseException) {
            // Unreadable JSON is handled like an unknown type: the row yields no item.
            null
        } catch (e: IllegalStateException) {
            null
        }
    }

    /**
     * The row to store an item under, at the given position of its survey.
     */
    open fun toRawSurveyItem(position: Int, surveyId: String, item: SurveyItem): RawSurveyItem {
        // These defaults stay for a SurveyItem that matches no branch below: no question type, no
        // options or parameters, active true. transform returns null for such a row.
        var questionType: String? = null
        var options: List<SurveyOption>? = null
        var parameters: JsonObject? = null
        var externalId: String? = null
        var active = true
        when (item) {
            is TextItem -> {
                questionType = TEXT; externalId = item.externalId; active = item.active
            }
            is SingleSelectQuestionItem -> {
                questionType = SINGLE_SELECT; externalId = item.externalId; active = item.active; options = item.options
            }
            is MultiSelectQuestionItem -> {
                questionType = MULTI_SELECT; externalId = item.externalId; active = item.active; options = item.options
            }
            is TrueFalseQuestionItem -> {
                questionType = TRUE_FALSE; externalId = item.externalId; active = item.active; options = item.options
            }
            is RatingQuestionItem -> {
                questionType = RATING; externalId = item.externalId; active = item.active
                // Written under the same keys that transform reads. A null default or increment is
                // read back as null.
                parameters = JsonObject().apply {
                    addProperty("min_value", item.minValue)
                    addProperty("min_text", item.minText)
                    addProperty("max_value", item.maxValue)
                    addProperty("max_text", item.maxText)
                    addProperty("default", item.default)
                    addProperty("increment", item.increment)
                }
            }
        }
        // type is always "question"; position comes from the caller, which gives the item's place
        // in its survey.
        return RawSurveyItem(
            id = item.id,
            title = item.title,
            type = QUESTION,
            questionType = questionType,
            active = active,
            position = position,
            externalId = externalId,
            surveyId = surveyId,
            options = options?.let { list ->
                gson.toJson(JsonArray().apply {
                    // A null externalId is stored as JSON null; the reader turns it back into
                    // null.
                    list.forEach { option ->
                        add(JsonObject().apply {
                            addProperty("id", option.id)
                            addProperty("text", option.text)
                            addProperty("external_id", option.externalId)
                        })
                    }
                })
            },
            parameters = parameters?.let { gson.toJson(it) }
        )
    }

    /**
     * A null or empty options string gives an empty list. Elements that are not objects are
     * skipped, so [{"id":"a","text":"Yes"},3] gives a single option with a null externalId.
     */
    private fun options(raw: RawSurveyItem): List<SurveyOption> {
        val array = gson.fromJson(raw.options, JsonArray::class.java) ?: return emptyList()
        return array.filter { it.isJsonObject }.map { it.asJsonObject }.map {
            // A missing or null id or text becomes ""; external_id stays null.
            SurveyOption(it.stringOrEmpty("id"), it.stringOrEmpty("text"), it.get("external_id")?.takeIf { e -> !e.isJsonNull }?.asString)
        }
    }

    private fun JsonObject.intOrNull(key: String): Int? =
        get(key)?.takeIf { !it.isJsonNull }?.asInt

    /**
     * An absent key and a JSON null both give "".
     */
    private fun JsonObject.stringOrEmpty(key: String): String =
        get(key)?.takeIf { !it.isJsonNull }?.asString ?: ""

    companion object {
        /**
         * Only written by toRawSurveyItem; transform does not check it.
         */
        private const val QUESTION = "question"
        private const val TEXT = "text"
        private const val SINGLE_SELECT = "single_select"
        private const val MULTI_SELECT = "multi_select"
        private const val TRUE_FALSE = "true_false"
        private const val RATING = "rating"
    }
}
