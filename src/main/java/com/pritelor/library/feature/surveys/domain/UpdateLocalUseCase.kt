/*
 * Declares the local sync step, which emits its error results as a Flowable.
 */
package com.pritelor.library.feature.surveys.domain

import io.reactivex.Flowable

interface UpdateLocalUseCase {
    fun getSyncResult(): Flowable<SurveyResult.Error>
}
