/*
 * Converts survey answers to and from JSON shaped as {"id": surveyItemId, "answer": {"id":
 * answerId, "values": value}} for Gson. serialize writes that shape and lets Gson encode the value
 * by its own type. deserialize reads it back through readAnswer, which picks the Answer subclass
 * from the JSON kind of "values": an array gives an ArrayAnswer, a number gives a NumberAnswer,
 * and any other primitive gives a StringAnswer. Input that fits none of these yields null instead
 * of an Answer.
 */
package com.pritelor.library.feature.surveys.answers.source

import com.pritelor.library.feature.surveys.answer.Answer
import com.pritelor.library.feature.surveys.answer.ArrayAnswer
import com.pritelor.library.feature.surveys.answer.NumberAnswer
import com.pritelor.library.feature.surveys.answer.StringAnswer
import com.google.gson.JsonArray
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.io.Serializable
import java.lang.reflect.Type

internal class AnswerJsonAdapter : JsonDeserializer<Answer<*>>, JsonSerializer<Answer<*>> {

    private val idKey = "id"
    private val answerKey = "answer"
    private val valuesKey = "values"

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Answer<*>? {
        return readAnswer(json, typeOfT, context)
    }

    override fun serialize(src: Answer<*>, typeOfSrc: Type, context: JsonSerializationContext): JsonElement {
        val answerJsonObject = JsonObject()
        answerJsonObject.addProperty(idKey, src.surveyItemId)

        val jsonObject = JsonObject()
        jsonObject.add(idKey, context.serialize(src.answerId))
        jsonObject.add(valuesKey, context.serialize(src.value))

        answerJsonObject.add(answerKey, jsonObject)
        return answerJsonObject
    }

    private fun readAnswer(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Answer<*>? {
        // Empty or non-object JSON falls through to the final return null; a non-empty object must
        // carry an "id", because asString is called on it directly.
        if (json is JsonObject && json.size() > 0) {
            val surveyItemId = json.get(idKey).asString

            // The returns inside these let blocks leave readAnswer itself, so a missing or
            // non-object "answer" reaches the final return null.
            json.get(answerKey).let { answerElement ->
                if (answerElement is JsonObject) {
                    val answerId = answerElement.get(idKey).asString

                    // A missing "values" key gives null here, which matches no branch and ends in
                    // the else case.
                    answerElement.get(valuesKey).let { answerValue ->
                        return when (answerValue) {
                            is JsonArray -> {
                                parseValues(surveyItemId, answerId, answerValue)
                            }

                            is JsonPrimitive -> {
                                parsePrimitive(surveyItemId, answerId, answerValue)
                            }

                            is JsonNull -> {
                                // there is no answer.
                                null
                            }

                            else -> null // invalid
                        }

                    }
                }
            }
        }

        return null
    }

    private fun parseValues(surveyItemId: String, answerId: String, array: JsonArray): ArrayAnswer {
        // Each element is read with asString, so [1, "a"] becomes the strings "1" and "a".
        val values = array.asJsonArray.map { it.asString }
        return ArrayAnswer(surveyItemId, answerId, values)
    }

    private fun parsePrimitive(
        surveyItemId: String,
        answerId: String,
        primitive: JsonPrimitive
    ): Answer<Serializable> {
        val answer: Answer<Serializable>

        // Numbers are read with asInt; booleans are not numbers, so true becomes a StringAnswer
        // holding "true".
        if (primitive.isNumber) {
            val value = primitive.asInt
            answer = NumberAnswer(surveyItemId, answerId, value)
        } else {
            val value = primitive.asString
            answer = StringAnswer(surveyItemId, answerId, value)
        }

        return answer
    }
}
