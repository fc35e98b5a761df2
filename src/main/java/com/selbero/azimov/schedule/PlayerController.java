package com.selbero.azimov.schedule;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.pritelor.core.product.Product;
import com.pritelor.player.controller.PlayerServiceController;
import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.MediaControls;

/**
 * The media player controls of a screen: they follow the screen's lifecycle and show the playback
 * of the app's player service in the screen's media control holder.
 */
public class PlayerController implements MediaControls {

    private final PlayerServiceController player;

    public PlayerController(View view, Activity activity) {
        // the screen's own holder, else the host activity's, where the player service's controls are attached
        ViewGroup container = view == null ? null : (ViewGroup) view.findViewById(R.id.fl_media_control_holder);
        if (container == null && activity != null) {
            container = (ViewGroup) activity.findViewById(R.id.fl_media_control_holder);
        }
        this.player = new PlayerServiceController(activity, container, Product.getInstance());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        player.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        player.onStart();
    }

    @Override
    public void onResume() {
        player.onResume();
    }

    @Override
    public void onPause() {
        player.onPause();
    }

    @Override
    public void onStop() {
        player.onStop();
    }

    @Override
    public void onDestroy() {
        player.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        player.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        player.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public boolean onBackPressed() {
        return player.onBackPressed();
    }

    @Override
    public boolean isPlaying() {
        return player.isPlaying();
    }

    @Override
    public void stop() {
        player.onClose();
    }
}
