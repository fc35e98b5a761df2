/*
 * Pairs a component with its KClass key and an optional FeatureComponent.
 */
package com.pritelor.core

import kotlin.reflect.KClass

data class ComponentBundle<out T : Component>(
        val kClass: KClass<out T>,
        val component: T,
        val lazyInitializer: FeatureComponent<T>? = null)
