package com.pritelor.library.feature.matchloader;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pritelor.library.feature.recommendations.RecommendationObjectType;

import java.util.List;

/**
 * One match a {@link MatchLoader} loaded: the matched object, why it matched and, for some
 * sources, the serials it matched on.
 */
public interface MatchEntry {

    /**
     * @return the serial of the matched object
     */
    @NonNull
    String getObjectId();

    @NonNull
    RecommendationObjectType getObjectType();

    /**
     * @return how the object matched, such as "connection"
     */
    String getRecommendationType();

    @Nullable
    String getRecommendationPhrase();

    /**
     * @return the serials the object matched on, or null when the source gives none
     */
    @Nullable
    List<String> getRecommendationIds();
}
