/*
 * Keeps both versions in the shared Preferences store, each under its own string key. Each save
 * writes the string inside Completable.create and then completes. Each read wraps the stored
 * string, or null when absent, in an Optional, so callers get an empty Optional instead of an
 * error before the first sync. Nothing runs until subscription, and the work runs on whatever
 * scheduler the subscriber uses.
 */
package com.pritelor.library.feature.surveys.version

import com.annimon.stream.Optional
import com.selbero.azimov.model2.Preferences
import io.reactivex.Completable
import io.reactivex.Single

internal class VersionPersistenceImpl : VersionPersistence {

  /**
   * The current event's store, which a logout clears, as it deletes the user database that holds
   * the surveys and answers synced up to these versions.
   */
  private val preferences get() = Preferences.getInstance()

  override fun saveSurveyVersion(version: String): Completable {
    return Completable.create { emitter ->
      preferences
        .putString("com.pritelor.library.feature.surveys.data.survey.version", version)
      emitter.onComplete()
    }
  }

  override fun getSurveyVersion(): Single<Optional<String?>> {
    return Single.create<Optional<String?>> { emitter ->
      emitter.onSuccess(
        Optional.ofNullable(
          preferences
            .getString("com.pritelor.library.feature.surveys.data.survey.version", null)
        )
      )
    }
  }

  override fun saveAnswerVersion(version: String): Completable {
    return Completable.create { emitter ->
      preferences
        .putString("com.pritelor.library.feature.surveys.data.answer.version", version)
      emitter.onComplete()
    }
  }

  /**
   * SurveyRepositoryImpl calls this before every fetch and upload, turning an empty result into a
   * null version.
   */
  override fun getAnswerVersion(): Single<Optional<String?>> {
    return Single.create<Optional<String?>> { emitter ->
      emitter.onSuccess(
        Optional.ofNullable(
          preferences
            .getString("com.pritelor.library.feature.surveys.data.answer.version", null)
        )
      )
    }
  }
}
