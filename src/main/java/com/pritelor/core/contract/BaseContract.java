package com.pritelor.core.contract;

/**
 * The view side of a presenter: what a presenter may call on the screen it is attached to.
 */
public interface BaseContract {

    /**
     * Lets go of what the view shows or holds.
     */
    default void clear() {
    }
}
