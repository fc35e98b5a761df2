package com.pritelor.mvi.presenter

/**
 * The state of a list screen: loading, failed, or showing its items.
 *
 * @param VM the type of the items
 */
interface MviViewState<VM> : MviState {
    val isLoading: Boolean
    val error: Throwable?
    val items: List<VM>

    /**
     * The position the list scrolls to once its items are shown; null to keep it where it is.
     */
    val scrollPosition: Int?
}
