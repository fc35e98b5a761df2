package com.pritelor.player;

/**
 * A media player. Playback states follow ExoPlayer's: 1 idle, 2 preparing, 3 buffering, 4 ready,
 * 5 ended.
 */
public interface BasePlayer {

    void setListener(BasePlayerListener listener);

    int getState();

    /**
     * Prepares the media; the listener is told when the player is ready.
     */
    void prepare();

    void setPlayWhenReady(boolean playWhenReady);

    boolean isPlaying();

    void seekTo(long time);

    void release();

    long getPosition();

    long getBufferedPosition();

    /**
     * @return the duration in ms, or -1 when it is not known
     */
    long getDuration();

    void setVolume(float value);

    int getBufferPercentage();

    /**
     * Told of the player's state changes and errors.
     */
    interface BasePlayerListener {

        void onPlayerStateChanged(boolean playWhenReady, int state);

        void onPlayerError(Exception error);
    }
}
