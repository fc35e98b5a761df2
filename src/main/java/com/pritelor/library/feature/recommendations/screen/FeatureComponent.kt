package com.pritelor.library.feature.recommendations.screen

import com.pritelor.library.feature.attendeetags.MatchHeaderFactory
import com.pritelor.library.feature.recommendation.AttendeeItem
import com.pritelor.library.feature.recommendation.AttendeeQuery
import com.pritelor.library.feature.recommendation.QueryResult
import com.pritelor.library.feature.recommendations.data.MatchSettings
import com.pritelor.screen.ScreenDescriptor
import com.selbero.azimov.interfaces.MatchesAdapter
import com.selbero.azimov.interfaces.NavigableScreen
import io.reactivex.Completable
import io.reactivex.Observable

/**
 * The matches screen of a product: what its cells, header and texts show, where its matches come
 * from, and the list it fills.
 */
interface FeatureComponent : ScreenDescriptor {

    val cellConfig: CellConfig

    val labelProvider: LabelProvider

    val headerRenderer: MatchHeaderFactory

    val repositories: Repositories

    /**
     * @return the list of matches shown by the screen
     */
    fun createAdapter(screen: NavigableScreen): MatchesAdapter

    /**
     * The sources of the matches and what is done with them.
     */
    interface Repositories {

        /**
         * The settings the matches are mapped with.
         */
        val tagSource: MatchSettings

        val searchService: SearchService

        val matchRepository: MatchRepository

        val ratingRepository: RatingRepository
    }

    interface SearchService {

        /**
         * Emits the matches found for the query.
         */
        fun search(query: AttendeeQuery): Observable<QueryResult>
    }

    interface MatchRepository {

        /**
         * Hides the matches from later searches.
         */
        fun hideMatches(matches: List<AttendeeItem>): Completable
    }

    interface RatingRepository {

        /**
         * Rates a match of a source: positive for wanting to meet. Fails with a NoopRequest when
         * the source does not take ratings.
         */
        fun rate(sourceId: String?, match: AttendeeItem, positive: Boolean): Completable
    }
}
