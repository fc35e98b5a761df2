/*
 * Part of the stand-in for ExoPlayer 1.x (see ExoPlayer): the player that ExoPlayer.Factory makes. It
 * plays nothing. Preparing moves it to STATE_READY at position 0, where it stays; seeking moves the
 * position; messages reach their renderers; listeners are told on the thread that made the player.
 */
package com.google.android.exoplayer;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plays nothing: prepare ignores its renderers and goes straight to STATE_READY, where the real
 * player prepares them on its own playback thread, and blockingSendMessage delivers on the
 * caller's thread instead of the playback thread.
 */
final class SilentExoPlayer implements ExoPlayer {

    private final Handler handler;
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private boolean playWhenReady;
    private int playbackState = STATE_IDLE;
    private long positionMs;

    SilentExoPlayer() {
        Looper looper = Looper.myLooper();
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    @Override
    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void prepare(TrackRenderer... renderers) {
        positionMs = 0;
        setPlaybackState(STATE_PREPARING);
        setPlaybackState(STATE_READY);
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        this.playWhenReady = playWhenReady;
        final int state = playbackState;
        handler.post(() -> {
            for (Listener listener : listeners) {
                listener.onPlayerStateChanged(playWhenReady, state);
            }
            for (Listener listener : listeners) {
                listener.onPlayWhenReadyCommitted();
            }
        });
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    @Override
    public void seekTo(long positionMs) {
        this.positionMs = Math.max(0, positionMs);
    }

    @Override
    public void release() {
        playbackState = STATE_IDLE;
        listeners.clear();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void sendMessage(final ExoPlayerComponent target, final int messageType, final Object message) {
        handler.post(() -> deliver(target, messageType, message));
    }

    @Override
    public void blockingSendMessage(ExoPlayerComponent target, int messageType, Object message) {
        deliver(target, messageType, message);
    }

    @Override
    public long getDuration() {
        // Nothing is played, so the length of the media is never known.
        return UNKNOWN_TIME;
    }

    @Override
    public long getCurrentPosition() {
        return positionMs;
    }

    @Override
    public long getBufferedPosition() {
        // Nothing is loaded ahead, so this returns the playback position rather than how far the
        // real player has buffered.
        return positionMs;
    }

    @Override
    public int getBufferedPercentage() {
        return 0;
    }

    private void deliver(ExoPlayerComponent target, int messageType, Object message) {
        try {
            target.handleMessage(messageType, message);
        } catch (final ExoPlaybackException e) {
            handler.post(() -> {
                for (Listener listener : listeners) {
                    listener.onPlayerError(e);
                }
            });
        }
    }

    private void setPlaybackState(final int state) {
        playbackState = state;
        final boolean ready = playWhenReady;
        handler.post(() -> {
            for (Listener listener : listeners) {
                listener.onPlayerStateChanged(ready, state);
            }
        });
    }
}
