/*
 * Predicate that keeps only true values by returning its input.
 */
package com.pritelor.core.sync

import io.reactivex.functions.Predicate

internal object SuccessFilter : Predicate<Boolean> {
    override fun test(successful: Boolean): Boolean {
        return successful
    }
}
