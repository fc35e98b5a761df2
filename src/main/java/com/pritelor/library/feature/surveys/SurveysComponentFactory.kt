/*
 * Wires the surveys feature once per factory. Every part is lazy, so nothing is built until a use
 * case is asked for. One database observable, one HTTP client, one item transformer and one
 * version store are shared by the survey and answer repositories. Every use case goes through
 * those two repositories. The update use case is a single instance, and the submit use case gets
 * that same instance.
 */
package com.pritelor.library.feature.surveys

import android.content.Context
import com.pritelor.core.product.Product
import com.pritelor.library.feature.surveys.answer.SurveyRepository
import com.pritelor.library.feature.surveys.answer.SurveyRepositoryImpl
import com.pritelor.library.feature.surveys.answer.store.SurveyAnswerRepository
import com.pritelor.library.feature.surveys.answer.SurveyAnswer
import com.pritelor.library.feature.surveys.answer.store.AnswerSetTable
import com.pritelor.library.feature.surveys.answer.store.AnswerSurveyTable
import com.pritelor.library.feature.surveys.answer.store.AnswerTable
import com.pritelor.library.feature.surveys.answers.source.AnswerSyncService
import com.pritelor.library.feature.surveys.answers.source.RetrofitAnswerSyncService
import com.pritelor.library.feature.surveys.data.items.database.SurveyDatabaseStore
import com.pritelor.library.feature.surveys.data.items.database.SurveyItemTable
import com.pritelor.library.feature.surveys.data.items.database.SurveyLinkTable
import com.pritelor.library.feature.surveys.data.items.database.SurveyTable
import com.pritelor.library.feature.surveys.sync.dto.RemoteSurveyDataSource
import com.pritelor.library.feature.surveys.sync.dto.RetrofitSurveyRemoteSource
import com.pritelor.library.feature.surveys.domain.SurveyLinkInteractor
import com.pritelor.library.feature.surveys.domain.SurveyLoader
import com.pritelor.library.feature.surveys.domain.SurveyTransformer
import com.pritelor.library.feature.surveys.domain.UpdateLocalUseCase
import com.pritelor.library.feature.surveys.domain.answer.AnswerSubmitter
import com.pritelor.library.feature.surveys.domain.answer.AnswerSubmitterImpl
import com.pritelor.library.feature.surveys.domain.answer.AnswerTransformer
import com.pritelor.library.feature.surveys.items.SurveyItemTransformer
import com.pritelor.library.feature.surveys.link.LinkResolver
import com.pritelor.library.feature.surveys.link.SurveyLinker
import com.pritelor.library.feature.surveys.submit.SubmitDtoFactory
import com.pritelor.library.feature.surveys.submit.SubmitHandler
import com.pritelor.library.feature.surveys.submit.SurveySubmitter
import com.pritelor.library.feature.surveys.version.VersionPersistenceImpl
import com.selbero.azimov.data.favorites.UserDatabase
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import net.sqlcipher.database.SQLiteDatabase
import okhttp3.OkHttpClient

/**
 * Builds the surveys feature's parts on first use: the stores in the user database, the
 * server sources at the configured surveys address, and the use cases over them.
 */
internal class SurveysComponentFactory(private val context: Context, private val product: Product) : SurveysAppComponent {

    /**
     * Built on first access and then kept; its baseUrl is read again at each request, as the
     * remote sources below show.
     */
    private val config by lazy { SurveysConfig(context) }

    /**
     * Only the Observable is lazy; fromCallable still runs its block on every subscription.
     */
    private val database: Observable<SQLiteDatabase> by lazy {
        Observable.fromCallable {
            // the survey and answer tables of the user database, made on each subscription (a
            // logout deletes the user database, so a new one lacks them)
            val userDatabase = UserDatabase.getInstance()
            // Each table is passed to withDatabase before writableDatabase is read.
            listOf(SurveyTable, SurveyItemTable, SurveyLinkTable, AnswerSetTable, AnswerSurveyTable, AnswerTable)
                .forEach { userDatabase.withDatabase(it) }
            userDatabase.writableDatabase
        }
            .subscribeOn(Schedulers.io())
    }

    /**
     * One client serves every survey and answer request.
     */
    private val okHttpClient by lazy { OkHttpClient() }

    /**
     * The store and the remote source share this transformer, so stored rows and fetched items are
     * converted the same way.
     */
    private val itemTransformer by lazy { SurveyItemTransformer() }

    /**
     * Both repositories use the same version store.
     */
    private val versionPersistence by lazy { VersionPersistenceImpl() }

    private val surveyRepository by lazy {
        // The package is spelled out because the answer package's SurveyRepositoryImpl is imported
        // under the same simple name.
        com.pritelor.library.feature.surveys.items.SurveyRepositoryImpl(
            SurveyDatabaseStore(database, itemTransformer),
            object : RemoteSurveyDataSource {
                // the surveys address is read at each request, as the event's settings name it then
                override fun fetchSurveys(dataVersion: String?) =
                    RetrofitSurveyRemoteSource(itemTransformer, okHttpClient, config.baseUrl).fetchSurveys(dataVersion)
            },
            versionPersistence)
    }

    private val answerRepository: SurveyRepository by lazy {
        SurveyRepositoryImpl(
            SurveyAnswerRepository(database),
            object : AnswerSyncService {
                // Like fetchSurveys, each call builds a new RetrofitAnswerSyncService, so every
                // fetch and submit uses the baseUrl current at that moment.
                override fun fetchAnswers(dataVersion: String?) =
                    RetrofitAnswerSyncService(okHttpClient, config.baseUrl).fetchAnswers(dataVersion)

                override fun submitAnswers(surveyAnswers: List<SurveyAnswer>, dataVersion: String?) =
                    RetrofitAnswerSyncService(okHttpClient, config.baseUrl).submitAnswers(surveyAnswers, dataVersion)
            },
            versionPersistence)
    }

    /**
     * Kept as one instance, so updateRepositoryUseCase and submitSurveyUseCase share it.
     */
    private val updateLocalUseCase: UpdateLocalUseCase by lazy { SurveyLoader(surveyRepository, answerRepository) }

    override fun updateRepositoryUseCase(): UpdateLocalUseCase = updateLocalUseCase

    /**
     * Each call builds a new linker, but it reuses the shared lazy repositories.
     */
    override fun relatedSurveyUseCase(): LinkResolver =
        SurveyLinker(SurveyLinkInteractor(surveyRepository, answerRepository, SurveyTransformer()))

    /**
     * The submitter gets the shared update use case along with the answer repository.
     */
    override fun submitSurveyUseCase(): SubmitHandler =
        SurveySubmitter(updateLocalUseCase, answerRepository, SubmitDtoFactory())

    /**
     * A new submitter is built on each call over the shared answer repository.
     */
    override fun saveAnswerUseCase(): AnswerSubmitter =
        AnswerSubmitterImpl(answerRepository, AnswerTransformer())
}
