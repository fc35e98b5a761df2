/*
 * Maps survey data between the response and request models and the SurveyAnswer and LinkedObject
 * types. Answer lists are passed along as the same list. The submitted flag is read from
 * responses, but the request Survey has no field for it, so it is not sent back.
 */
package com.pritelor.library.feature.surveys.answers.source

import com.pritelor.library.feature.surveys.version.LinkedObject
import com.pritelor.library.feature.surveys.answer.SurveyAnswer

internal fun AnswersSyncResponse.Data.Survey.toSurvey(): SurveyAnswer {
    return SurveyAnswer(
        surveyId = this.id,
        linkedObjects = this.links.map { it.toLink() },
        submitted = this.submitted,
        answers = this.questions
    )
}

internal fun AnswersSyncResponse.Data.Survey.Link.toLink(): LinkedObject {
    return LinkedObject(
        type = this.type,
        id = this.id
    )
}

internal fun LinkedObject.toRequestLink(): AnswersSyncRequest.Survey.LinkedObject {
    return AnswersSyncRequest.Survey.LinkedObject(
        id = id,
        type = type
    )
}

internal fun SurveyAnswer.toRequestSurvey(): AnswersSyncRequest.Survey {
    return AnswersSyncRequest.Survey(
        id = this.surveyId,
        linkedObjects = this.linkedObjects.map { it.toRequestLink() },
        questions = this.answers
    )
}
