/*
 * Maps the sync DTOs into domain models, replacing missing strings with empty ones and turning
 * each isDeleted flag into its opposite, active.
 */
package com.pritelor.library.feature.surveys.sync.dto

import com.pritelor.library.feature.surveys.items.RawSurveyItem
import com.pritelor.library.feature.surveys.items.Survey
import com.pritelor.library.feature.surveys.items.SurveyItemTransformer
import com.pritelor.library.feature.surveys.items.Link
import com.pritelor.library.feature.surveys.sync.dto.SurveysSyncResponse.Data.Survey as SurveysSyncSurvey
import com.pritelor.library.feature.surveys.sync.dto.SurveysSyncResponse.Data.Survey.Item as SurveysSyncItem
import com.pritelor.library.feature.surveys.sync.dto.SurveysSyncResponse.Data.Survey.Link as SurveysSyncLink
import com.google.gson.Gson

private val gson = Gson()

internal fun SurveysSyncLink.mapLink(surveyId: String): Link =
    Link(
        id = id.orEmpty(),
        surveyId = surveyId,
        active = !isDeleted,
        objectId = objectId.orEmpty(),
        objectType = objectType.orEmpty()
    )

internal fun SurveysSyncSurvey.mapSurvey(
    dataVersion: String?,
    surveyItemTransformer: SurveyItemTransformer
): Survey {
    val surveyId = id.orEmpty()
    // Positions come from the server order before the transformer filters, so gaps can remain:
    // items a, b and c with b rejected keep positions 0 and 2.
    val surveyItems = items.orEmpty().mapIndexed { index, item ->
        item.mapSurveyItem(index, surveyId)
    }.mapNotNull { surveyItemTransformer.transform(it) }.toList()

    // The sync's data version is stamped on every survey, and the arguments follow Survey's
    // parameter order.
    return Survey(surveyId, name.orEmpty(), !isDeleted, externalId, dataVersion, type, linkType, linkParent, isVisible, surveyItems)
}

/**
 * options and parameters are stored as JSON text, and Gson writes a null value as the text null,
 * not as a SQL NULL.
 */
internal fun SurveysSyncItem.mapSurveyItem(position: Int, surveyId: String): RawSurveyItem =
    RawSurveyItem(
        id = id.orEmpty(),
        title = text.orEmpty(),
        type = type.orEmpty(),
        questionType = questionType,
        active = !isDeleted,
        position = position,
        externalId = externalId,
        surveyId = surveyId,
        options = gson.toJson(options),
        parameters = gson.toJson(parameters)
    )
