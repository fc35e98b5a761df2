/*
 * Turns a flat list of matches into buckets in two steps. First, buildOrderedList pads each run of
 * same-kind matches up to one bucket's capacity. Then toSections filters by object type and detail
 * display type, and starts a new bucket whenever the current one refuses an item. Both steps
 * create ItemBucket instances with the current showDetails flag, so setShowDetails affects only
 * later groupMatches calls.
 */
package com.pritelor.library.feature.attendeetags

import com.pritelor.library.feature.recommendation.CellInfo
import com.pritelor.library.feature.items.ItemBucket
import com.pritelor.library.feature.items.Match
import com.pritelor.library.feature.items.MatchViewModelMapper

/**
 * Builds ordered list of matches based on constraints.
 */
internal class MatchGrouper(private val factory: MatchViewModelMapper,
                            private val objectTypes: List<CellInfo>, private val detailDisplayTypes: List<String>,
                            private var showDetails: Boolean) {

    fun setShowDetails(showDetails: Boolean) {
        this.showDetails = showDetails
    }

    /**
     * Groups the matches in to sections
     *
     * @param matchViewModels the match information
     * @return the grouped list
     */
    fun groupMatches(matchViewModels: List<Match>): List<ItemBucket> {
        return toSections(buildOrderedList(matchViewModels))
    }

    private fun buildOrderedList(matches: List<Match>): List<Match> {
        val result = ArrayList<Match>()
        val assigned = BooleanArray(matches.size)

        val slots = ItemBucket(showDetails).capacity

        for (i in matches.indices) {

            if (assigned[i]) {
                continue
            }

            val sample = matches[i]

            // Each run starts from an unassigned match and counts remaining room in units of the
            // sample's weight. For example, capacity 3 and weight 1 leave room for two more.
            var left = slots - sample.weight

            result.add(sample)
            assigned[i] = true

            // Find similar items
            var j = i + 1
            while (j < matches.size && left > 0) {
                val candidate = matches[j]
                // Later matches of the same kind join the run and are marked assigned, so the
                // outer loop skips them. The sample's weight is subtracted, not the candidate's.
                if (candidate.kind == sample.kind && !assigned[j]) {
                    result.add(candidate)
                    assigned[j] = true
                    left -= sample.weight
                }
                j++
            }

            // Still need to come up with some more things to add... so just use the same item.
            while (left > 0) {
                val filler = factory.fillerFor(sample)
                if (filler != null) {
                    result.add(filler)
                }
                // The count drops even when fillerFor returns null, so a missing filler leaves the
                // run short. With capacity 3, weight 1 and one same-kind match found, one filler
                // is requested.
                left -= sample.weight
            }
        }

        return result
    }

    private fun toSections(matches: Collection<Match>): List<ItemBucket> {
        val result = LinkedHashSet<ItemBucket>()
        var current = ItemBucket(showDetails)
        for (match in matches) {

            val isObjectTypeMatch = match.model != null && objectTypes.any { it -> it.type == match.model.shortType }
            val isDetailDisplayTypeMatch = detailDisplayTypes.isEmpty() || detailDisplayTypes.contains(match.model.detailsDisplayType)

            // Matches failing either filter are dropped, and an empty detailDisplayTypes list
            // accepts every display type. When tryAdd refuses a match, the full bucket is closed
            // and the match opens a new one.
            if (isObjectTypeMatch && isDetailDisplayTypeMatch) {
                if (!current.tryAdd(match)) {
                    result.add(current)
                    current = ItemBucket(showDetails)
                    current.tryAdd(match)
                }
            }
        }

        if (current.size() > 0) {
            result.add(current)
        }
        return result.toList()
    }

}
