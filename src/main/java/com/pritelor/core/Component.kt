package com.pritelor.core

/**
 * Anything a product registers in a [ComponentBundle]: an app component or a screen. The product
 * calls init() once from setUp(); release() lets go of what the component holds.
 */
interface Component {

    fun init() {}

    fun release() {}
}
