/*
 * Moves survey answers between a remote sync service, a local store and a saved answer version.
 * Fetch and upload both first read the stored answer version, passing null when none is stored,
 * and call the remote service with it. For each successful sync result, every returned survey is
 * saved locally one at a time, and those saves are folded into one result. The new version is
 * stored only if that folded result is a success. Upload then also saves the links of every
 * uploaded answer, while link saving and survey submission go straight to the local store.
 */
package com.pritelor.library.feature.surveys.answer

import com.pritelor.library.feature.surveys.version.LinkedObject
import com.pritelor.library.feature.surveys.version.VersionPersistence
import com.pritelor.library.feature.surveys.answers.source.AnswerSyncService
import com.pritelor.library.feature.surveys.answers.source.SyncResult
import io.reactivex.Flowable
import io.reactivex.FlowableTransformer
import io.reactivex.functions.BiFunction

internal class SurveyRepositoryImpl(
  private val localDataSource: SurveyLocalDataSource,
  private val remoteDataSource: AnswerSyncService,
  private val versionPersistence: VersionPersistence
) : SurveyRepository {

  override fun saveSurveyLinks(
    surveyId: String,
    linkedObjects: List<LinkedObject>
  ): Flowable<AnswerResult> {
    return localDataSource.saveSurveyLinks(surveyId, linkedObjects)
  }

  /**
   * The version is read anew on each subscription, and concatMap handles the remote's sync results
   * strictly in order.
   */
  override fun fetchAnswers(): Flowable<AnswerResult> {
    return versionPersistence.getAnswerVersion()
      .toFlowable()
      .concatMap { version ->
        remoteDataSource.fetchAnswers(version.orElse(null))
          .compose(getSubmitTransformer())
      }
  }

  override fun submitSurvey(
    surveyId: String,
    linkedObjects: List<LinkedObject>,
    answer: Answer<*>
  ): Flowable<SubmitResult> {
    return localDataSource.submitSurvey(surveyId, linkedObjects, answer)
  }

  override fun uploadAnswers(surveyAnswers: List<SurveyAnswer>): Flowable<AnswerResult> {
    return versionPersistence.getAnswerVersion()
      .toFlowable()
      .concatMap { version ->
        remoteDataSource.submitAnswers(surveyAnswers, version.orElse(null))
          .compose(getUploadTransformer(surveyAnswers))
      }
  }

  private fun errorFlow(error: SyncResult.Error): Flowable<AnswerResult> =
    Flowable.just(AnswerResult.Error(error.reason))

  /**
   * Because the merge emits a single result unless a local save signals onError, this emits one
   * AnswerResult per sync success.
   */
  private fun saveLinkedObjects(success: SyncResult.Success): Flowable<AnswerResult> =
    Flowable.fromIterable(success.surveys)
      .concatMap { survey ->
        localDataSource.saveSurveyAnswer(
          survey
        )
      }
      .compose(getMergeTransformer())
      .concatMap { saveSurveys ->
        if (saveSurveys is AnswerResult.Success) {
          // saveAnswerVersion is a Completable and emits no item, so defaultIfEmpty forwards the
          // merged success after the write; a null server version is written as an empty string.
          versionPersistence.saveAnswerVersion(success.version.orEmpty())
            .toFlowable<AnswerResult>()
            .defaultIfEmpty(saveSurveys)
            .onErrorReturnItem(AnswerResult.Error(Throwable("Unable to save version")))
        } else {
          // A failed merge skips the version write, so the next sync still sends the previously
          // stored version.
          Flowable.just(saveSurveys)
        }
      }

  private fun getSubmitTransformer(): FlowableTransformer<SyncResult, AnswerResult> =
    FlowableTransformer { upstream ->
      upstream
        .concatMap { item ->
          return@concatMap when (item) {
            is SyncResult.Success -> saveLinkedObjects(item)
            is SyncResult.Error -> errorFlow(item)
          }
        }
    }

  /**
   * Unlike fetch, this saves the links of the uploaded answers after the returned surveys are
   * handled, and it does so even when that earlier step failed.
   */
  private fun getUploadTransformer(
    surveyAnswers: List<SurveyAnswer>
  ): FlowableTransformer<SyncResult, AnswerResult> =
    FlowableTransformer { upstream ->
      upstream.concatMap { item ->
        when (item) {
          is SyncResult.Success ->
            saveLinkedObjects(item)
              .concatMap { successResult ->
                Flowable.fromIterable(surveyAnswers)
                  .concatMap { surveyAnswer ->
                    localDataSource.saveSurveyLinks(
                      surveyAnswer.surveyId,
                      surveyAnswer.linkedObjects
                    )
                  }.compose(getMergeTransformer())
                  .let { writes ->
                    // A failed save is emitted ahead of the link results
                    if (successResult is AnswerResult.Error) {
                      // A failed survey save therefore yields two items, the Error and then the
                      // merged link result, while success yields only the link result.
                      writes.startWith(successResult)
                    } else {
                      writes
                    }
                  }
            }
          is SyncResult.Error -> errorFlow(item)
        }
      }
    }

  // Folds all results into a single one; the first error wins, successes are concatenated
  private fun getMergeTransformer(): FlowableTransformer<AnswerResult, AnswerResult> {
    // Example: the seed Success([]) followed by Success([a]) and Success([b]) gives Success([a,
    // b]); an Error(e) after a gives Error(e), and every later item is then ignored.
    val combiner = BiFunction<AnswerResult, AnswerResult, AnswerResult> { total, update ->
      when {
        total is AnswerResult.Error -> return@BiFunction total
        update is AnswerResult.Error -> return@BiFunction update
        // toMutableList copies the accumulated list, so results that were already emitted are
        // never mutated by later additions.
        total is AnswerResult.Success && update is AnswerResult.Success -> return@BiFunction total.copy(
          surveyAnswers = total.surveyAnswers.toMutableList()
            .apply {
              addAll(
                update.surveyAnswers
              )
            }
        )
        else -> return@BiFunction AnswerResult.Error(IllegalStateException("Unknown error saving SurveyAnswers"))
      }
    }

    // scan emits its seed first, so an empty upstream still ends as Success of an empty list. An
    // onError from upstream propagates as a stream error, not as AnswerResult.Error.
    return FlowableTransformer { upstream ->
      upstream
        .scan(
          AnswerResult.Success(
            listOf()
          ), combiner
        )
        .lastOrError()
        .toFlowable()
    }
  }
}
