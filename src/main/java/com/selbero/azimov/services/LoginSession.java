package com.selbero.azimov.services;

import com.selbero.azimov.interfaces.FinishListener;

/**
 * The login under way in this process and who waits for its result; a logout drops the waiting
 * listener.
 */
public class LoginSession {

    private static final LoginSession instance = new LoginSession();

    private FinishListener listener;

    public static LoginSession getInstance() {
        return instance;
    }

    public synchronized void setListener(FinishListener listener) {
        this.listener = listener;
    }
}
