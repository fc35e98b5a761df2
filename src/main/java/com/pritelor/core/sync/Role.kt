package com.pritelor.core.sync

/**
 * Role of a user
 */
data class Role(val id: String, val name: String)
