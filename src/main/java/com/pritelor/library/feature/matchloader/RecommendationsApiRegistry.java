package com.pritelor.library.feature.matchloader;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pritelor.library.feature.recommendations.RecommendationObjectType;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.reactivex.Completable;
import io.reactivex.Single;

/**
 * The match loaders of the app by source name, such as "eventbase" or "proxy".
 */
public class RecommendationsApiRegistry {

    private final Map<String, MatchLoader<?>> loaders = new ConcurrentHashMap<>();

    /**
     * Registers a loader; it replaces any loader registered before under the same source.
     */
    public void register(@NonNull String source, @NonNull MatchLoader<?> loader) {
        loaders.put(source, loader);
    }

    /**
     * Loads the matches of a source. Fails when no loader is registered for the source, when the
     * loader is not available for these types, or when the load fails.
     */
    @NonNull
    public Single<List<MatchEntry>> getRecommendations(@NonNull String source,
                                                       @Nullable List<RecommendationObjectType> objectTypes) {
        return Single.create(emitter -> {
            final MatchLoader<?> loader = loaders.get(source);
            if (loader == null) {
                emitter.onError(new IllegalArgumentException("No match loader for source " + source));
            } else if (!loader.isAvailable(objectTypes)) {
                emitter.onError(new IllegalStateException("Match loader " + source + " is not available"));
            } else {
                loader.loadMatches(objectTypes, new MatchLoader.MatchLoadCallback() {
                    @Override
                    public void onSuccess(@NonNull List<MatchEntry> matchEntries) {
                        emitter.onSuccess(matchEntries);
                    }

                    @Override
                    public void onError(@Nullable String errorMessage) {
                        emitter.onError(new IllegalStateException(
                                errorMessage != null ? errorMessage : "Match load failed for source " + source));
                    }
                });
            }
        });
    }

    /**
     * Hands a match to the loader of its source to store. Fails when no loader is registered for
     * the source, or as the loader's persistMatch fails (a NoopRequest for a source that stores
     * nothing).
     */
    @NonNull
    public Completable persistMatch(@NonNull String source, @NonNull MatchEntry matchEntry, boolean ratingUpdate) {
        return Completable.defer(() -> {
            final MatchLoader<?> loader = loaders.get(source);
            return loader == null
                    ? Completable.error(new IllegalArgumentException("No match loader for source " + source))
                    : loader.persistMatch(matchEntry, ratingUpdate);
        });
    }
}
