package com.pritelor.library.feature.registry;

/**
 * The app-wide features (crash handling, debug values, ...) that the product registers at start.
 */
public interface FeatureRegistry {

    /**
     * @param feature the feature to register
     */
    void add(Object feature);
}
