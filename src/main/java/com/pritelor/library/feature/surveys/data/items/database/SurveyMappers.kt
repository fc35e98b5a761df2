/*
 * Converts survey, link and survey item models to ContentValues for writes, and rebuilds surveys
 * and raw items from cursor rows. Booleans go into integer columns through boolToInt and come back
 * through intToBool. Reads go by fixed column index from SurveyTable and SurveyItemTable, so each
 * cursor must select its columns in that table's index order. A survey row carries no items: they
 * are written separately as item rows and attached again on read through a lookup keyed by survey
 * id.
 */
package com.pritelor.library.feature.surveys.data.items.database

import android.content.ContentValues
import com.pritelor.library.feature.surveys.items.RawSurveyItem
import com.pritelor.library.feature.surveys.items.Survey
import com.pritelor.library.feature.surveys.items.SurveyItem
import com.pritelor.library.feature.surveys.items.Link
import com.pritelor.library.feature.surveys.util.boolToInt
import com.pritelor.library.feature.surveys.util.intToBool
import net.sqlcipher.Cursor

/**
 * Items are not part of these values; they are stored through surveyItemToValues in the
 * survey_item table.
 */
internal fun Survey.surveyToValues(): ContentValues = ContentValues().apply {
    put(SurveyTable.idColumn, id)
    put(SurveyTable.titleColumn, title)
    put(SurveyTable.activeColumn, active.boolToInt())
    put(SurveyTable.externalIdColumn, externalId)
    put(SurveyTable.versionColumn, version)
    put(SurveyTable.typeColumn, type)
    put(SurveyTable.linkTypeColumn, linkType)
    put(SurveyTable.linkParentColumn, linkParent)
    put(SurveyTable.visibleColumn, visible.boolToInt())
}

/**
 * Builds a Survey from the cursor's current row and attaches items from surveyItemsLookup by this
 * row's id. A survey with no entry gets an empty list, so an id "s1" missing from the map yields
 * items = [].
 */
internal fun Cursor.surveyFromCursor(
    surveyItemsLookup: Map<String, List<SurveyItem>>
): Survey {
    val id = getString(SurveyTable.ID_INDEX)

    return Survey(
            id = id,
            title = getString(SurveyTable.TITLE_INDEX),
            active = getInt(SurveyTable.ACTIVE_INDEX).intToBool(),
            externalId = getString(SurveyTable.EXTERNAL_ID_INDEX),
            version = getString(SurveyTable.VERSION_INDEX),
            type = getString(SurveyTable.TYPE_INDEX),
            linkType = getString(SurveyTable.LINK_TYPE_INDEX),
            linkParent = getString(SurveyTable.LINK_PARENT_INDEX),
            visible = getInt(SurveyTable.VISIBLE_INDEX).intToBool(),
            items = surveyItemsLookup[id] ?: emptyList()
    )
}

internal fun Link.linkToValues(): ContentValues = ContentValues().apply {
    put(SurveyLinkTable.idColumn, id)
    put(SurveyLinkTable.surveyIdColumn, surveyId)
    put(SurveyLinkTable.activeColumn, active.boolToInt())
    put(SurveyLinkTable.objectIdColumn, objectId)
    put(SurveyLinkTable.objectTypeColumn, objectType)
}

internal fun RawSurveyItem.surveyItemToValues(): ContentValues = ContentValues().apply {
    put(SurveyItemTable.idColumn, id)
    put(SurveyItemTable.titleColumn, title)
    put(SurveyItemTable.typeColumn, type)
    put(SurveyItemTable.questionTypeColumn, questionType)
    put(SurveyItemTable.activeColumn, active.boolToInt())
    put(SurveyItemTable.positionColumn, position)
    put(SurveyItemTable.externalIdColumn, externalId)
    put(SurveyItemTable.surveyIdColumn, surveyId)
    put(SurveyItemTable.optionsColumn, options)
    put(SurveyItemTable.parametersColumn, parameters)
}

/**
 * Reads the current row by SurveyItemTable's indices. question_type, external_id, options and
 * parameters are nullable columns, so those fields can come back null.
 */
internal fun Cursor.surveyItemFromCursor(): RawSurveyItem =
    RawSurveyItem(
            id = getString(SurveyItemTable.idIndex),
            title = getString(SurveyItemTable.titleIndex),
            type = getString(SurveyItemTable.typeIndex),
            questionType = getString(SurveyItemTable.questionTypeIndex),
            active = getInt(SurveyItemTable.activeIndex).intToBool(),
            position = getInt(SurveyItemTable.positionIndex),
            externalId = getString(SurveyItemTable.externalIdIndex),
            surveyId = getString(SurveyItemTable.surveyIdIndex),
            options = getString(SurveyItemTable.optionsIndex),
            parameters = getString(SurveyItemTable.parametersIndex)
    )
