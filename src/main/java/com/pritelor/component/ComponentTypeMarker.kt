package com.pritelor.component

/**
 * Marker interface without members.
 */
interface ComponentTypeMarker
