/*
 * Adapts the recommendations repository and the match loader registry to the matches screen,
 * translating between the screen's AttendeeItem and the loaders' RecommendationItem and
 * MatchEntryImpl. A search maps the query's types, fetches the source's recommendations, turns
 * each into an AttendeeItem and filters them. Hiding maps the items back and goes through the same
 * repository. Rating skips the repository and persists straight through the registry.
 */
package com.pritelor.library.feature.recommendations.screen

import com.pritelor.core.product.DeviceInfo2
import com.pritelor.core.product.Product
import com.pritelor.library.feature.matchloader.MatchEntryImpl
import com.pritelor.library.feature.recommendation.AttendeeItem
import com.pritelor.library.feature.recommendation.AttendeeQuery
import com.pritelor.library.feature.recommendation.CellInfo
import com.pritelor.library.feature.recommendation.QueryResult
import com.pritelor.library.feature.recommendation.RecommendationFilter
import com.pritelor.library.feature.recommendation.storage.RecommendationTable
import com.pritelor.library.feature.recommendation.storage.SqlRecommendationStore
import com.pritelor.library.feature.recommendations.RecommendationItem
import com.pritelor.library.feature.recommendations.RecommendationObjectType
import com.pritelor.library.feature.recommendations.RecommendationsRepository
import com.pritelor.library.feature.recommendations.core.AttendeeFeatureKey
import com.pritelor.library.feature.recommendations.data.MatchSettings
import com.selbero.azimov.data.favorites.UserDatabase
import com.selbero.azimov.interfaces.PreferenceStore
import com.selbero.azimov.model.DataObjectType
import com.selbero.azimov.model2.DataObject
import io.reactivex.Completable
import io.reactivex.Observable
import net.sqlcipher.database.SQLiteDatabase
import java.util.Calendar

/**
 * The sources of a product's matches screen: the recommendations of the attendee component's match
 * loaders (source "eventbase" when the screen names none), kept in the user database's
 * recommendations table, without the hidden ones and filtered by RecommendationFilter. Ratings
 * are handed to the loader of the source.
 */
class RecommendationRepositories(private val product: Product) : FeatureComponent.Repositories {

    /**
     * Looked up once when the repositories are built, then shared by the recommendations
     * repository and the rating path.
     */
    private val registry = product.getComponent(AttendeeFeatureKey::class.java).loaderRegistry()

    /**
     * fromCallable defers building DeviceInfo2 until subscription and repeats it on each one.
     */
    private val preferences: Observable<PreferenceStore> = Observable.fromCallable { DeviceInfo2().preferences }

    /**
     * On every subscription the recommendations table is passed to withDatabase before
     * writableDatabase is read, so each store access goes through that step first.
     */
    private val database: Observable<SQLiteDatabase> = Observable.fromCallable {
        UserDatabase.getInstance().run {
            withDatabase(RecommendationTable)
            writableDatabase
        }
    }

    private val recommendations = RecommendationsRepository(registry, SqlRecommendationStore(database), preferences)

    override val tagSource = MatchSettings()

    /**
     * A new RecommendationFilter is built for each emission, so every result uses the current time
     * and preferences.
     */
    override val searchService = object : FeatureComponent.SearchService {
        override fun search(query: AttendeeQuery): Observable<QueryResult> {
            val types = query.types.map { RecommendationObjectType(it.type, it.subType) }
            return recommendations.getRecommendations(query.sourceId, types).map { found ->
                val filter = RecommendationFilter(query.sourceId, tagSource, DeviceInfo2().preferences,
                    Calendar.getInstance(), product.createValidator(), ::findObject)
                // A null option keeps the filter's own showOnNow; true or false overrides it.
                query.options.filtered?.let { filter.showOnNow = it }
                val items = filter.filterItems(found.map {
                    // recommendationType, recommendationPhrase and recommendationIds become kind,
                    // label and tags; hideMatches maps them back in the same order.
                    AttendeeItem(it.objectId, CellInfo(it.objectType.type, it.objectType.subtype),
                        it.recommendationType, it.recommendationPhrase, it.recommendationIds.toMutableList())
                })
                // showOnNow is read after filtering and becomes isFiltered; anyVisible becomes
                // isFilterVisible.
                QueryResult(items, filter.showOnNow, filter.anyVisible)
            }
        }
    }

    override val matchRepository = object : FeatureComponent.MatchRepository {
        override fun hideMatches(matches: List<AttendeeItem>): Completable =
            recommendations.hideRecommendations(matches.map {
                RecommendationItem(it.id, RecommendationObjectType(it.type.type, it.type.subType), it.kind, it.label, it.tags)
            })
    }

    override val ratingRepository = object : FeatureComponent.RatingRepository {
        // A null or blank source falls back to "eventbase", the source that RecommendationsFeature
        // registers. The rating goes into the entry's recommendation type: "want_to_meet" when
        // positive, "no_meeting" otherwise.
        override fun rate(sourceId: String?, match: AttendeeItem, positive: Boolean): Completable =
            registry.persistMatch(if (sourceId.isNullOrBlank()) "eventbase" else sourceId,
                MatchEntryImpl(match.id, RecommendationObjectType(match.type.type, match.type.subType),
                    if (positive) "want_to_meet" else "no_meeting", match.label, match.tags), true)
    }

    /**
     * Passed to the filter as a function reference; it resolves an item to its data object by
     * short type and serial id.
     */
    private fun findObject(item: AttendeeItem): DataObject? =
        DataObjectType.getFromShortType(item.type.type).getDataObjectFromSerial(item.id)
}
