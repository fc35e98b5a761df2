package com.selbero.azimov.model2.tasks;

import com.selbero.azimov.util.AppUtil;

/**
 * Hands a task to the screen that carries it out (for example the login dialogs), by posting it
 * on the bus from the main thread.
 */
public class TaskQueue {

    public static void enqueue(final Object task) {
        AppUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                com.selbero.azimov.model2.logging.Logger.post(task);
            }
        });
    }
}
