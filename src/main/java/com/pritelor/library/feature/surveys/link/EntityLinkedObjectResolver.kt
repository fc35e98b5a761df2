/*
 * Builds survey links of kind "all" for a linked object. Anything other than an "entity" gets a
 * single link with no category. An entity is resolved on subscription to the root categories of
 * its event type, giving one link per category with the category id as the fourth argument. It
 * gives no links when the id is not numeric or no root category is found.
 */
package com.pritelor.library.feature.surveys.link

import com.pritelor.library.feature.surveys.domain.LinkedObjectDTO
import com.pritelor.library.feature.surveys.domain.SurveyLinkDTO
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe

class EntityLinkedObjectResolver(private val categoryResolver: CategoryResolver = DatabaseCategoryResolver()) : LinkFactory {

    override fun createLinks(surveyType: String, linkedObjectDTO: LinkedObjectDTO): Observable<SurveyLinkDTO> {
        // Non-entity objects get exactly one link, while the entity branch may emit none.
        return if (linkedObjectDTO.type != "entity") {
            Observable.just(SurveyLinkDTO("all", surveyType, null))
        } else {
            createLinkedObjectsObservable(surveyType, linkedObjectDTO)
        }
    }

    /**
     * Emits one link per root category of the linked entity.
     *
     * @return Observable<SurveyLinkDTO>, may be empty.
     */
    private fun createLinkedObjectsObservable(surveyType: String, linkedObjectDTO: LinkedObjectDTO): Observable<SurveyLinkDTO> {
        return Observable.create(ObservableOnSubscribe<LinkedObjectDTO> { emitter ->
            if (linkedObjectDTO.type == "entity") {
                getEventLinkedObjects(linkedObjectDTO)
            } else {
                null
            }?.forEach { s ->
                    if (!emitter.isDisposed) {
                        emitter.onNext(s)
                    }
                }
            emitter.onComplete()
        })
            .map { linkedObject ->
                SurveyLinkDTO(
                    "all",
                    surveyType,
                    null,
                    linkedObject.id
                )
            }
    }

    private fun getEventLinkedObjects(linkedObjectDTO: LinkedObjectDTO): List<LinkedObjectDTO> {
        // For example, id "42" queries the root categories of event type 42, while "abc" yields an
        // empty list.
        return linkedObjectDTO.id.toLongOrNull()?.let { categoryResolver.getEventTypeRootCategories(it) } ?: emptyList()
    }
}
