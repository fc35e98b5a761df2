/*
 * Registers the proxy recommendations loader under the key "proxy", after the base feature has
 * done its own configuration.
 */
package com.pritelor.proxy2

import com.pritelor.library.feature.recommendations.core.AttendeeFeatureKey
import com.pritelor.library.feature.recommendations.core.RecommendationsFeature

class ProxyRecommendationsFeature : RecommendationsFeature() {

  override fun configure(component: AttendeeFeatureKey) {
    super.configure(component)
    component.loaderRegistry().register("proxy", ProxyRecommendationsApi())
  }
}
