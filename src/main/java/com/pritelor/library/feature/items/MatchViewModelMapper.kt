/*
 * Converts between Match items and AttendeeItem records in both directions, and builds filler
 * copies of a match. toMatches drops invalid matches, then records each one's id, kind name, label
 * and tags. toViewModels rebuilds items from the record's short type, serial and kind, dropping
 * any it cannot resolve. fillerFor reads config.isSerialMode on each call to pick between a
 * random-serial copy and a placeholder-wrapped copy. Both conversions share the objectTypes list
 * only through its first entry.
 */
package com.pritelor.library.feature.items

import com.pritelor.library.feature.recommendations.data.MatchSettings
import com.pritelor.library.feature.recommendation.AttendeeItem
import com.pritelor.library.feature.recommendation.CellInfo
import com.selbero.azimov.model.DataObjectType
import com.selbero.azimov.util.EntityUtil

class MatchViewModelMapper(
    private val config: MatchSettings,
    private val objectTypes: List<CellInfo>
) {

    /**
     * Every outgoing AttendeeItem gets this subType, whatever the match's own type; with an empty
     * objectTypes list it is null.
     */
    private val defaultTypeName: String?
        get() {
            return if (objectTypes.isEmpty()) null else objectTypes[0].subType
        }

    fun toMatches(matchViewModels: List<Match>): List<AttendeeItem> {
        return matchViewModels.map {
            toMatch(it)
        }.filterNotNull()
    }

    fun toMatch(matchViewModel: Match): AttendeeItem? {
        if (!matchViewModel.isValid) {
            return null
        }

        // Only cells and tiles carry a label; a TagItem or any other subclass is recorded with a
        // null label.
        val label =
            when (matchViewModel) {
                is CellViewModel -> matchViewModel.label
                is TileItem -> matchViewModel.label
                else -> null
            }
        return AttendeeItem(
            id = matchViewModel.id,
            type =
                CellInfo(
                    type = EntityUtil.getTableAlias(matchViewModel.type.tableName),
                    subType = defaultTypeName
                ),
            kind = matchViewModel.kind.name,
            label = label,
            tags = matchViewModel.tags.toMutableList()
        )
    }

    /**
     * Items are dropped twice: when the short type or kind cannot be resolved, and when the
     * rebuilt item reports isValid false.
     */
    fun toViewModels(matches: List<AttendeeItem>): List<Match> {
        return matches
            .map {
                toViewModel(it)
            }
            .filterNotNull()
            .filter {
                it.isValid
            }
    }

    fun fillerFor(match: Match): Match? {
        return when {
            config.isSerialMode -> withSerial(match)
            else -> wrapForDisplay(match)
        }
    }

    /**
     * Reverses toMatch: the short type names the DataObjectType and the id is used as its serial.
     */
    private fun toViewModel(attendee: AttendeeItem): Match? {
        val type = DataObjectType.getFromShortType(attendee.type.type)
        if (DataObjectType.INVALID == type) {
            return null
        }

        val dataObject = type.getDataObjectFromSerial(attendee.id)
        // The name is read, which loads the object, but its value is not used here
        dataObject.name

        // The kind string is the enum name written by toMatch; a TAG record takes its tags and
        // ignores its label.
        return when (Match.ItemKind.fromString(attendee.kind)) {
            Match.ItemKind.CELL -> CellViewModel(dataObject, attendee.label)
            Match.ItemKind.TILE -> TileItem(dataObject, attendee.label)
            Match.ItemKind.TAG -> TagItem(dataObject, attendee.tags)
            else -> null
        }
    }

    /**
     * May return null when the match is not a cell, tile or tag.
     */
    private fun withSerial(match: Match): Match? {
        val type = match.type
        val serial = EntityUtil.randomSerialFor(type)

        return copyWithData(type, serial, match)
    }

    /**
     * Keeps the match's own id as the serial; the !! throws NullPointerException if the match is
     * not a cell, tile or tag.
     */
    private fun wrapForDisplay(match: Match): Match {
        val type = match.type
        return PlaceholderItem(copyWithData(type, match.id, match)!!)
    }

    private fun copyWithData(
        type: DataObjectType,
        serial: String,
        match: Match
    ): Match? {
        val dataObject = type.getDataObjectFromSerial(serial)
        // A null label becomes an empty string, and a TagItem copy starts with no tags rather than
        // the source's.
        return when (match) {
            is CellViewModel -> CellViewModel(dataObject, match.label ?: "")
            is TileItem -> TileItem(dataObject, match.label ?: "")
            is TagItem -> TagItem(dataObject, mutableListOf())
            else -> null
        }
    }
}
