/*
 * Immutable value for one recommendation: the object it points to, its type, the recommendation
 * kind, an optional phrase and related ids. toString prints every field under the label
 * Recommendation.
 */
package com.pritelor.library.feature.recommendations

data class RecommendationItem(
    val objectId: String,
    val objectType: RecommendationObjectType,
    val recommendationType: String,
    val recommendationPhrase: String?,
    val recommendationIds: List<String>
) {
    override fun toString(): String {
        return "Recommendation(objectId=" + objectId + ", objectType=" + objectType +
            ", recommendationType=" + recommendationType + ", recommendationPhrase=" +
            recommendationPhrase + ", recommendationIds=" + recommendationIds + ")"
    }
}
