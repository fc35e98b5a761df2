/*
 * Contract for recommendation sources: stream lists of recommendations for a source and object
 * types, stream only locally held ones, and hide a given list through a Completable.
 */
package com.pritelor.library.feature.recommendations

import io.reactivex.Completable
import io.reactivex.Observable

interface RecommendationsDataSource {
    fun getRecommendations(
        source: String?,
        objectTypes: List<RecommendationObjectType>
    ): Observable<List<RecommendationItem>>

    fun hideRecommendations(recommendations: List<RecommendationItem>): Completable

    fun getLocalRecommendations(
        source: String?,
        objectTypes: List<RecommendationObjectType>
    ): Observable<List<RecommendationItem>>
}
