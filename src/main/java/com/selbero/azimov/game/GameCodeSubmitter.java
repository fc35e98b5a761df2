package com.selbero.azimov.game;

import android.text.TextUtils;

import com.selbero.azimov.R;
import com.selbero.azimov.util.NetworkUtils;
import com.selbero.azimov.util.feedback.MessageFactory;

/**
 * Sends a game code (scanned or typed) to the game, which awards its points.
 */
public class GameCodeSubmitter {

    public void submit(String code) {
        if (TextUtils.isEmpty(code)) {
            return;
        }
        if (!NetworkUtils.isOnline()) {
            MessageFactory.createToast().setTextResId(R.string.game_add_offline).show();
            return;
        }
        GameApi.getInstance().track(GameEventType.CODE, "code", code.trim());
    }
}
