/*
 * Ignores its Boolean input and returns the list given at construction.
 */
package com.pritelor.core.sync

import io.reactivex.functions.Function

internal class ReturnListFunction(private val list: List<Role>) : Function<Boolean, List<Role>> {
    override fun apply(ignored: Boolean): List<Role> {
        return list
    }
}
