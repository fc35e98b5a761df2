package com.pritelor.library.feature.surveys

import com.pritelor.core.FeatureComponent
import com.pritelor.library.feature.surveys.domain.SurveySyncer
import com.selbero.azimov.Controller
import com.selbero.azimov.util.Logger

/**
 * Syncs the surveys once the app starts, when syncing is enabled and the attendee is logged in.
 * Failures are only logged; the next sync tries again.
 */
internal class SurveysInitializer : FeatureComponent<SurveysAppComponent>() {

    override fun run() {
        SurveySyncer(component.updateRepositoryUseCase(), SurveysConfig(Controller.getAppContext()))
            .syncSurveys()
            .subscribe({ error -> Logger.error(TAG, "Survey sync failed: ${error.reason?.message}") },
                { e -> Logger.error(TAG, "Survey sync failed: ${e.message}") })
    }

    companion object {
        private const val TAG = "SurveysInitializer"
    }
}
