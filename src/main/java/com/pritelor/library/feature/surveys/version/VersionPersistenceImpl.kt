package com.pritelor.library.feature.surveys.version

import com.annimon.stream.Optional
import com.pritelor.core.product.DeviceInfo2
import io.reactivex.Completable
import io.reactivex.Single

internal class VersionPersistenceImpl(
  private val preferenceHelper: DeviceInfo2
) : VersionPersistence {

  /**
   * Writes happen only when the Completable is subscribed. Survey and answer versions use separate
   * keys, so saving one never overwrites the other.
   */
  override fun saveSurveyVersion(version: String): Completable {
    return Completable.create { emitter ->
      preferenceHelper.preferences
        .putString("com.pritelor.library.feature.surveys.data.survey.version", version)
      emitter.onComplete()
    }
  }

  /**
   * Passes null into the result when no survey version has been stored yet.
   */
  override fun getSurveyVersion(): Single<Optional<String?>> {
    return Single.create<Optional<String?>> { emitter ->
      emitter.onSuccess(
        Optional.ofNullable(
          preferenceHelper.preferences
            .getString("com.pritelor.library.feature.surveys.data.survey.version", null)
        )
      )
    }
  }

  override fun saveAnswerVersion(version: String): Completable {
    return Completable.create { emitter ->
      preferenceHelper.preferences
        .putString("com.pritelor.library.feature.surveys.data.answer.version", version)
      emitter.onComplete()
    }
  }

  /**
   * Passes null into the result when no answer version has been stored yet.
   */
  override fun getAnswerVersion(): Single<Optional<String?>> {
    return Single.create<Optional<String?>> { emitter ->
      emitter.onSuccess(
        Optional.ofNullable(
          preferenceHelper.preferences
            .getString("com.pritelor.library.feature.surveys.data.answer.version", null)
        )
      )
    }
  }
}
