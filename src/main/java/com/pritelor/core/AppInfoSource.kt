package com.pritelor.core

/**
 * An app component: kept by the product under its class and fetched with getComponent().
 */
interface AppInfoSource : Component {

    /**
     * Brings what the component holds back in line after the app's state changed.
     */
    fun reset() {}
}
