package com.selbero.azimov.interfaces;

import android.os.Bundle;

/**
 * Receives the lifecycle of the screen it is registered with. Every callback does nothing unless
 * it is overridden.
 */
public interface LifecycleListener {

    /**
     * The lifecycle events a screen passes on.
     */
    enum LifecycleEvent {
        create, start, resume, pause, stop, destroy, save, restore
    }

    default void onCreate(Bundle savedInstanceState) {
    }

    default void onActivityCreated(Bundle savedInstanceState) {
    }

    default void onStart() {
    }

    default void onResume() {
    }

    default void onPause() {
    }

    default void onStop() {
    }

    default void onDestroyView() {
    }

    default void onDestroy() {
    }

    default void onSaveInstanceState(Bundle outState) {
    }

    default void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    default void onLowMemory() {
    }

    /**
     * @return true when the back press was handled here and goes no further
     */
    default boolean onBackPressed() {
        return false;
    }

    /**
     * Called once the listener's view has been added to its container.
     */
    default void onAttach() {
    }

    /**
     * Called after {@link #onAttach()}, when the view is shown.
     */
    default void onShow() {
    }

    /**
     * Called on a header item once its view has been added to the header.
     */
    default void onLoad() {
    }

    /**
     * Called after {@link #onLoad()}.
     */
    default void onBind() {
    }

    /**
     * Called when the host starts listening on the event bus.
     */
    default void registerBus() {
    }

    /**
     * Called when the host stops listening on the event bus.
     */
    default void unregisterBus() {
    }
}
