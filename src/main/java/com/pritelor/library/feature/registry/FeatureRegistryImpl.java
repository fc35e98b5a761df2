package com.pritelor.library.feature.registry;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * Keeps the registered features in registration order. Registrations are handed to the given
 * executor, a serial one, so that they keep their order whatever thread they come from.
 */
public class FeatureRegistryImpl implements FeatureRegistry {

    private final ExecutorService executor;

    private final List<Object> features = new ArrayList<>();

    public FeatureRegistryImpl(ExecutorService executor) {
        this.executor = executor;
    }

    @Override
    public void add(final Object feature) {
        executor.execute(() -> features.add(feature));
    }
}
