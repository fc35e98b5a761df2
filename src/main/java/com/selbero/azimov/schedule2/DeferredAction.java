/*
 * Runs the stored Runnable if one is set; otherwise runCallback does nothing.
 */
package com.selbero.azimov.schedule2;

public class DeferredAction {

    private Runnable callback;

    public void runCallback() {
        Runnable callback = this.callback;
        if (callback != null) {
            callback.run();
        }
    }
}
