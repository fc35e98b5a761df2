/*
 * Resolves a linked object into survey results by asking every link factory for links, submitting
 * each link through the survey use case, and splitting the outcomes by type. Successful results
 * are flattened into one combined Success that carries all of their link items, while errors pass
 * through one at a time. Both branches read one published stream, so the factories and submissions
 * run once per resolve call and not once per branch.
 */
package com.pritelor.library.feature.surveys.link

import com.pritelor.library.feature.surveys.domain.LinkItem
import com.pritelor.library.feature.surveys.domain.LinkedObjectDTO
import com.pritelor.library.feature.surveys.domain.SurveyLinkDTO
import com.pritelor.library.feature.surveys.domain.SurveyLinkUseCase
import com.pritelor.library.feature.surveys.domain.SurveyResult
import io.reactivex.Observable
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate

/**
 * The default factories are used when the caller passes none, and they are emitted in array order.
 */
internal class SurveyLinker(private val surveyUseCase: SurveyLinkUseCase,
                            vararg surveyLinkFactories: LinkFactory = arrayOf(
                                    EntityLinkFactory(),
                                    CategoryLinkedObjectResolver(),
                                    EntityLinkedObjectResolver())) : LinkResolver {


    private val linkFactoryStream: Observable<LinkFactory> = Observable.fromArray(*surveyLinkFactories)

    override fun resolve(linkedObjectDTO: LinkedObjectDTO): Observable<SurveyResult> {

        // Only these three types are accepted. Any other type throws here, synchronously, before a
        // stream is built, so it never arrives as an onError.
        val surveyType = when (linkedObjectDTO.type) {
            "event" -> "event"
            "session" -> "session"
            "entity" -> "entity"
            else -> throw IllegalArgumentException("Unknown survey type ${linkedObjectDTO.type}")
        }


        // Shared by the success and failure streams below
        val linkStream = linkFactoryStream
                .flatMap(FactoryCall(surveyType, linkedObjectDTO))
                .flatMap({
                    // Each link is submitted on its own, paired with the one object being
                    // resolved.
                    surveyUseCase.submit(it, listOf(linkedObjectDTO))
                })
                .publish()
                .autoConnect(2)

        // toList waits for the shared stream to complete. For example, two Success results with
        // two items each become one Success with four items. With no successes at all, it still
        // emits a Success with an empty list.
        val success = linkStream
                .filter(SuccessMatcher)
                .cast(SurveyResult.Success::class.java)
                .flatMap(SuccessToLinkItems)
                .toList()
                .toObservable()
                .map(ToSuccess)

        // Errors are forwarded as they arrive, so they reach subscribers before the combined
        // success, which waits for completion.
        val failure = linkStream.filter(FailureMatcher)

        // autoConnect(2) starts the shared stream only after merge has subscribed to both
        // branches.
        return Observable.merge(success, failure)
    }


    /**
     * Expands one Success into its items so that items from all successes can be collected
     * together.
     */
    private object SuccessToLinkItems : Function<SurveyResult.Success, Observable<LinkItem>> {
        override fun apply(t: SurveyResult.Success): Observable<LinkItem> = Observable.fromIterable(t.surveys)
    }

    private object ToSuccess : Function<List<LinkItem>, SurveyResult.Success> {
        override fun apply(t: List<LinkItem>): SurveyResult.Success = SurveyResult.Success(t)
    }

    private object SuccessMatcher : Predicate<SurveyResult> {
        override fun test(t: SurveyResult): Boolean = t is SurveyResult.Success
    }

    private object FailureMatcher : Predicate<SurveyResult> {
        override fun test(t: SurveyResult): Boolean = t is SurveyResult.Error
    }

    /**
     * Binds the survey type and linked object so that every factory receives the same arguments.
     */
    private class FactoryCall(private val surveyType: String,
                              private val linkedObjectDTO: LinkedObjectDTO) : Function<LinkFactory, Observable<SurveyLinkDTO>> {
        override fun apply(t: LinkFactory): Observable<SurveyLinkDTO> =
                t.createLinks(surveyType, linkedObjectDTO)
    }
}
