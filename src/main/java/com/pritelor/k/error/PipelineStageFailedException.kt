package com.pritelor.k.error

/**
 * Exception that describes that a stage of a pipeline failed.
 *
 * @property message the message describing the failure.
 */
data class PipelineStageFailedException(override val message: String, override val cause: Throwable?) : Exception(message, cause)
