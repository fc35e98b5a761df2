/*
 * Declares how stored recommendation items are read and replaced, with each operation exposed as
 * an RxJava Observable that emits single items.
 */
package com.pritelor.library.feature.recommendation.storage

import com.pritelor.library.feature.recommendations.RecommendationItem
import com.pritelor.library.feature.recommendations.RecommendationObjectType
import io.reactivex.Observable

interface RecommendationDataSource {
    fun getRecommendations(source: String?, objectTypes: List<RecommendationObjectType>): Observable<RecommendationItem>

    /**
     * Unlike reads, a replacement needs a non-null source.
     */
    fun replaceRecommendations(source: String, objectTypes: List<RecommendationObjectType>, recommendations: Observable<RecommendationItem>): Observable<RecommendationItem>
}
