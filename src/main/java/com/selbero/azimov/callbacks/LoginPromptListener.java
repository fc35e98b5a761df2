package com.selbero.azimov.callbacks;

import com.selbero.azimov.interfaces.FinishListener;

/**
 * Listener for a login prompt whose outcome needs no further step: the prompt itself tells the
 * user how it went.
 */
public class LoginPromptListener implements FinishListener {

    @Override
    public void onFinish(Boolean result) {
    }
}
