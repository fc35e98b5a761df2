package com.selbero.azimov.schedule2;

import com.selbero.azimov.interfaces.FinishListener;

/**
 * Asks the UI to run the LinkedIn login; the listener receives its result.
 */
public class CallbackTask {

    private final FinishListener listener;

    public CallbackTask(FinishListener listener) {
        this.listener = listener;
    }

    public FinishListener getListener() {
        return listener;
    }
}
