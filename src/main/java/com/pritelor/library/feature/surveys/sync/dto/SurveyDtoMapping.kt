package com.pritelor.library.feature.surveys.sync.dto

import com.pritelor.library.feature.surveys.items.RawSurveyItem
import com.pritelor.library.feature.surveys.items.Survey
import com.pritelor.library.feature.surveys.items.SurveyItemTransformer
import com.pritelor.library.feature.surveys.items.SurveyLink
import com.pritelor.library.feature.surveys.sync.dto.SurveysSyncResponse.SurveysSyncData.SurveysSyncSurvey
import com.pritelor.library.feature.surveys.sync.dto.SurveysSyncResponse.SurveysSyncData.SurveysSyncSurvey.SurveysSyncItem
import com.pritelor.library.feature.surveys.sync.dto.SurveysSyncResponse.SurveysSyncData.SurveysSyncSurvey.SurveysSyncLink
import com.google.gson.Gson

private val gson = Gson()

internal fun SurveysSyncLink.mapLink(surveyId: String): SurveyLink =
    SurveyLink(
        linkId = id,
        surveyId = surveyId,
        active = !isDeleted,
        objectId = objectId,
        objectType = objectType
    )

internal fun SurveysSyncSurvey.mapSurvey(
    dataVersion: String?,
    surveyItemTransformer: SurveyItemTransformer
): Survey {
    val surveyId = id
    // Position is the item's index in the server list, assigned before the transformer drops items
    // with null. Dropped items leave gaps: if items 0, 1 and 2 arrive and 1 is dropped, the stored
    // positions are 0 and 2.
    val surveyItems = items.mapIndexed { index, item ->
        item.mapSurveyItem(index, surveyId)
    }.mapNotNull { surveyItemTransformer.transform(it) }.toList()

    // Arguments are positional, so this order must match the Survey constructor. Every survey gets
    // the version of this sync, and active is the inverse of isDeleted.
    return Survey(surveyId, name, !isDeleted, externalId, dataVersion, type, linkType, linkParent, visible, surveyItems)
}

internal fun SurveysSyncItem.mapSurveyItem(position: Int, surveyId: String): RawSurveyItem =
    RawSurveyItem(
        itemId = id,
        title = text,
        type = type,
        questionType = questionType,
        active = !isDeleted,
        position = position,
        externalId = externalId,
        surveyId = surveyId,
        options = gson.toJson(options),
        parameters = gson.toJson(parameters)
    )
