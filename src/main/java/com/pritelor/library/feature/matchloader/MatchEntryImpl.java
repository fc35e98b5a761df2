/*
 * An immutable holder: the constructor stores each argument as given, and each getter returns it
 * unchanged. The nullability annotations are not checked at run time, so a null passed for a
 * @NonNull parameter comes back from its @NonNull getter.
 */
package com.pritelor.library.feature.matchloader;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pritelor.library.feature.recommendations.RecommendationObjectType;

import java.util.List;

/**
 * A match entry holding the values it was built with.
 */
public class MatchEntryImpl implements MatchEntry {

    /**
     * All fields are final, so an entry never changes after construction.
     */
    private final String objectId;
    private final RecommendationObjectType objectType;
    /**
     * Unlike the other fields, it is unannotated and may be null.
     */
    private final String recommendationType;
    private final String recommendationPhrase;
    /**
     * A null here means the source gives no serials.
     */
    private final List<String> recommendationIds;

    public MatchEntryImpl(@NonNull String objectId,
                          @NonNull RecommendationObjectType objectType,
                          String recommendationType,
                          @Nullable String recommendationPhrase,
                          @Nullable List<String> recommendationIds) {
        this.objectId = objectId;
        this.objectType = objectType;
        this.recommendationType = recommendationType;
        this.recommendationPhrase = recommendationPhrase;
        // The list is stored by reference, so later changes the caller makes to it show through
        // getRecommendationIds.
        this.recommendationIds = recommendationIds;
    }

    @NonNull
    @Override
    public String getObjectId() {
        return objectId;
    }

    @NonNull
    @Override
    public RecommendationObjectType getObjectType() {
        return objectType;
    }

    @Override
    public String getRecommendationType() {
        return recommendationType;
    }

    @Nullable
    @Override
    public String getRecommendationPhrase() {
        return recommendationPhrase;
    }

    @Nullable
    @Override
    public List<String> getRecommendationIds() {
        return recommendationIds;
    }
}
