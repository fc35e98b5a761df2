package com.pritelor.core

/**
 * A screen component: kept by the product under its class and fetched with getScreen().
 */
interface BaseScreen : Component
