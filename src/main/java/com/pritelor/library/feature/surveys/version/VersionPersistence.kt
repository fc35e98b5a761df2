/*
 * Saves and reads separate survey and answer version strings reactively; reads give an empty
 * Optional when nothing is stored.
 */
package com.pritelor.library.feature.surveys.version

import com.annimon.stream.Optional
import io.reactivex.Completable
import io.reactivex.Single

internal interface VersionPersistence {
  fun saveSurveyVersion(version: String): Completable
  fun getSurveyVersion(): Single<Optional<String?>>

  fun saveAnswerVersion(version: String): Completable
  fun getAnswerVersion(): Single<Optional<String?>>
}
