package com.selbero.azimov.providers;

/**
 * Provides a boolean value.
 */
public interface BooleanProvider {

    /**
     * Supplies the value that getBooleanOrCompute stores when the key is absent. It is not called
     * when the key is already cached.
     */
    boolean get();
}
