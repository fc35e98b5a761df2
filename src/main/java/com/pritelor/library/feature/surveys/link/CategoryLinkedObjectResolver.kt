/*
 * Turns a linked object into survey links that point at categories. Entity and session objects are
 * resolved through a CategoryResolver into their category objects. Each category is emitted when
 * the stream is subscribed and mapped to a "category" SurveyLinkDTO carrying the survey type. Any
 * other type, or an id that is not a number, yields a stream that just completes.
 */
package com.pritelor.library.feature.surveys.link

import com.pritelor.library.feature.surveys.domain.LinkedObjectDTO
import com.pritelor.library.feature.surveys.domain.SurveyLinkDTO
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe

class CategoryLinkedObjectResolver(private val categoryResolver: CategoryResolver = DatabaseCategoryResolver()) : LinkFactory {

    override fun createLinks(surveyType: String, linkedObjectDTO: LinkedObjectDTO): Observable<SurveyLinkDTO> {
        // The resolver lookup happens on each subscription, not when createLinks is called, so
        // every subscriber repeats the query.
        return Observable.create(ObservableOnSubscribe<LinkedObjectDTO> { emitter ->
            when (linkedObjectDTO.type) {
                "entity" -> getEntityCategories(linkedObjectDTO)
                "session" -> getSessionCategories(linkedObjectDTO)
                else -> null
            }?.forEach { s ->
                    if (!emitter.isDisposed) {
                        emitter.onNext(s)
                    }
                }
            emitter.onComplete()
        })
            .map { category ->
                SurveyLinkDTO(
                    "category",
                    surveyType,
                    category
                )
            }
    }

    private fun getSessionCategories(linkedObjectDTO: LinkedObjectDTO): List<LinkedObjectDTO> {
        // For example, id "17" asks the resolver for session 17's categories, while a non-numeric
        // id gives an empty list without calling it.
        return linkedObjectDTO.id.toLongOrNull()?.let { categoryResolver.getEventSessionCategories(it) } ?: emptyList()
    }

    private fun getEntityCategories(linkedObjectDTO: LinkedObjectDTO): List<LinkedObjectDTO> {
        return linkedObjectDTO.id.toLongOrNull()?.let { categoryResolver.getEventEntityCategories(it) } ?: emptyList()
    }
}
