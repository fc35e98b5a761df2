package com.pritelor.core

/**
 * Lazy initializer of a component. The product hands it the component it was bundled with, then
 * runs it: on a pool for app components, on the first getScreen() for screens.
 */
abstract class FeatureComponent<out T : Component> : Runnable {

    private var bound: T? = null

    /**
     * The component this initializer works on.
     */
    protected val component: T
        get() = bound ?: throw IllegalStateException("No component bound to " + javaClass.name)

    fun setComponent(component: @UnsafeVariance T) {
        bound = component
    }
}
