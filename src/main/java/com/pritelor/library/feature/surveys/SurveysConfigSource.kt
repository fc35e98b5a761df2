package com.pritelor.library.feature.surveys

/**
 * Where the surveys server is and whether surveys are synced with it.
 */
interface SurveysConfigSource {
    val baseUrl: String
    val isSyncEnabled: Boolean
}
