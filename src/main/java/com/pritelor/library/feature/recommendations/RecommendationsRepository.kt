/*
 * Serves recommendations from a local store and a remote registry, dropping any whose objectId is
 * in the hidden set kept in preferences. Each read takes the first PreferenceStore, reads that
 * set, filters items against it and gathers them into one list. The remote path also streams its
 * filtered items into the local store for later local reads. Hiding adds ids to the same set.
 */
package com.pritelor.library.feature.recommendations

import com.pritelor.library.feature.recommendation.storage.RecommendationDataSource
import com.pritelor.library.feature.matchloader.MatchEntry
import com.pritelor.library.feature.matchloader.RecommendationsApiRegistry
import com.selbero.azimov.interfaces.PreferenceStore
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate

class RecommendationsRepository(
    private val recommendationsApiRegistry: RecommendationsApiRegistry,
    private val recommendationsLocalStore: RecommendationDataSource,
    private val preference: Observable<PreferenceStore>
) : RecommendationsDataSource {
    override fun getRecommendations(
        source: String?,
        objectTypes: List<RecommendationObjectType>
    ): Observable<List<RecommendationItem>> {
        // The local list is emitted first, then the remote one. An error in either is held until
        // both have run, so a failing local read still lets the remote list through.
        return Observable.concatDelayError(
            listOf(
                getLocalRecommendations(source, objectTypes),
                getRemoteRecommendations(source, objectTypes)
            )
        )
    }

    override fun getLocalRecommendations(
        source: String?,
        objectTypes: List<RecommendationObjectType>
    ): Observable<List<RecommendationItem>> {
        // Only the first PreferenceStore is used; if the preference stream completes without
        // emitting, no list is produced.
        return preference.firstElement().toObservable()
            .map(HiddenMatchesReader)
            .flatMap { hiddenMatches ->
                recommendationsLocalStore.getRecommendations(source, objectTypes)
                    .filter(
                        UnhiddenMatchFilter(
                            hiddenMatches
                        )
                    ).toObservableList()
            }
    }

    fun getRemoteRecommendations(
        source: String?, objectTypes: List<RecommendationObjectType>
    ): Observable<List<RecommendationItem>> {
        return preference.firstElement().toObservable()
            .map(HiddenMatchesReader)
            .flatMap { hiddenMatches ->
                val safeSource = if (source.isNullOrBlank()) DEFAULT_SOURCE else source
                // A null or blank source, such as " ", falls back to DEFAULT_SOURCE, while the
                // local path passes the source as given. share lets this stream and the store
                // below use one upstream subscription.
                val remote = recommendationsApiRegistry.getRecommendations(safeSource, objectTypes)
                    .toObservable()
                    .flatMap(RecordListToObservable)
                    .map(RecommendationMapper)
                    .filter(
                        UnhiddenRemoteFilter(
                            hiddenMatches
                        )
                    )
                    .share()
                // Remote results are stored locally while they are emitted
                val save: Observable<RecommendationItem> = recommendationsLocalStore.replaceRecommendations(
                    safeSource, objectTypes, remote
                ).ignoreElements()
                    .toObservable()
                // save emits no items, only completion or error, so the collected list holds just
                // remote items. Merging subscribes both streams, so the store receives what is
                // emitted.
                Observable.mergeDelayError(remote, save).toObservableList()
            }

    }

    override fun hideRecommendations(recommendations: List<RecommendationItem>): Completable {
        // Only the first PreferenceStore is used; with none, the Completable simply completes.
        return preference.firstElement().flatMapCompletable(SaveHiddenMatches(recommendations))
    }

    private class SaveHiddenMatches(private val recommendations: List<RecommendationItem>) :
        Function<PreferenceStore, Completable> {
        override fun apply(it: PreferenceStore): Completable {
            // Ids are added to the stored set, so duplicates collapse and earlier hidden ids stay.
            // For example, stored {a} plus items a and b writes {a, b}.
            val deletedMatches = readDeletedMatches(it)
            recommendations.map { recommendation -> recommendation.objectId }.forEach {
                deletedMatches.add(it)
            }
            it.putStringSet(PREF_DELETE_MATCHES, deletedMatches)
            return Completable.complete()
        }
    }

    /**
     * toList emits once, when the source completes, so each read yields a single list.
     */
    private fun <T> Observable<T>.toObservableList(): Observable<List<T>> {
        return toList().toObservable()
    }

    private object RecordListToObservable : Function<List<MatchEntry>, Observable<MatchEntry>> {
        override fun apply(it: List<MatchEntry>): Observable<MatchEntry> {
            // Splits one list into single entries so each can be mapped and filtered. An empty
            // list yields no entries, and toList then emits an empty list.
            return Observable.fromIterable(it) as Observable<MatchEntry>
        }
    }

    private class UnhiddenMatchFilter(private val hiddenMatches: Set<String>) : Predicate<RecommendationItem> {
        override fun test(it: RecommendationItem) = !hiddenMatches.contains(it.objectId)
    }

    private object RecommendationMapper : Function<MatchEntry, RecommendationItem> {
        override fun apply(entry: MatchEntry) = with(entry) {
            // Null ids become an empty list, so RecommendationItem always gets a non-null list.
            val recommendationIds = recommendationIds?.toList() ?: emptyList()
            RecommendationItem(
                objectId, objectType, recommendationType, recommendationPhrase, recommendationIds
            )
        }

    }

    private class UnhiddenRemoteFilter(private val hiddenMatches: Set<String>) :
        Predicate<RecommendationItem> {
        override fun test(it: RecommendationItem) = !hiddenMatches.contains(it.objectId)
    }

    private object HiddenMatchesReader : Function<PreferenceStore, Set<String>> {
        override fun apply(it: PreferenceStore) = readDeletedMatches(it)
    }

    companion object {
        internal const val PREF_DELETE_MATCHES = "deleted_matches"
        private const val DEFAULT_SOURCE = "eventbase"
    }
}

/**
 * Passes a fresh empty HashSet as the default when no set is stored under the key.
 */
private fun readDeletedMatches(preferenceStore: PreferenceStore): MutableSet<String> {
    return preferenceStore.getStringSet(
        RecommendationsRepository.PREF_DELETE_MATCHES,
        HashSet<String>()
    )
}
