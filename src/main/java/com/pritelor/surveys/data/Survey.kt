package com.pritelor.surveys.data

/**
 * A web survey: its title, whether the user has completed it, and the address of its page.
 */
data class Survey(
    val title: String,
    val completed: Boolean,
    val link: String
)
