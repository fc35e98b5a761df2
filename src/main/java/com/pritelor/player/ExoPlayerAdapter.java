/*
 * Exposes a MediaSource driving an ExoPlayer through the BasePlayer interface. The player is
 * created with one renderer slot per sample of the source and with buffer limits from AppSettings.
 * After prepare, the source hands its renderers back through onSamplesReady, and the player is
 * prepared with them. State from both the source and the player reaches the BasePlayerListener.
 * Source state 1 is reported as state 2, and state 2 coming from the player itself is dropped.
 */
package com.pritelor.player;

import android.view.Surface;

import com.pritelor.config.AppSettings;
import com.pritelor.player.b.MediaSource;
import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.TrackRenderer;

/**
 * The exo player
 */
public class ExoPlayerAdapter implements BasePlayer, MediaSource.SourceListener, ExoPlayer.Listener {

    protected MediaSource source;
    protected ExoPlayer exoPlayer;
    protected BasePlayer.BasePlayerListener listener;
    protected Surface surface;

    public ExoPlayerAdapter(MediaSource source) {
        this.source = source;
        this.source.setListener(this);
        final int bufferMin = AppSettings.getPlayerBufferMin();
        final int bufferMax = AppSettings.getPlayerBufferMax();
        // The renderer count is fixed here, so the array later passed to prepare is expected to
        // match the source's sample count.
        this.exoPlayer = ExoPlayer.Factory.newInstance(source.getSampleCount(), bufferMin, bufferMax);
        this.exoPlayer.addListener(this);
    }

    private void setSurfaceEnabled(boolean value) {
        TrackRenderer sample = this.source.getSample( 0 );
        if( sample != null ) {
            if( value ) {
                // Message type 1 sent to renderer 0 carries the surface; enabling waits until the
                // renderer has handled it, while disabling posts it without waiting.
                this.exoPlayer.blockingSendMessage(sample, 1, this.surface);
            } else {
                this.exoPlayer.sendMessage(sample, 1, this.surface);
            }
        }
    }

    @Override
    public void onPlayWhenReadyCommitted() {

    }

    @Override
    public void setListener(BasePlayer.BasePlayerListener listener) {
        this.listener = listener;
    }

    @Override
    public int getState() {
        // Source state 1 overrides whatever the player reports.
        if( source.getState() == 1 ) {
            return 2;
        }
        return this.exoPlayer.getPlaybackState();
    }

    @Override
    public void prepare() {
        this.source.prepare();
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        this.exoPlayer.setPlayWhenReady(playWhenReady);
    }

    @Override
    public boolean isPlaying() {
        // Reflects the play-when-ready flag, so it is true even while the player is still
        // buffering.
        return this.exoPlayer.getPlayWhenReady();
    }

    @Override
    public void seekTo(long time) {
        this.exoPlayer.seekTo(time);
    }

    @Override
    public void release() {
        this.exoPlayer.release();
        this.source.release();
        // Nulling the listener after release makes the callbacks below drop anything that still
        // arrives.
        this.listener = null;
    }

    @Override
    public long getPosition() {
        return this.exoPlayer.getCurrentPosition();
    }

    @Override
    public long getBufferedPosition() {
        return this.exoPlayer.getBufferedPosition();
    }

    @Override
    public long getDuration() {
        return this.exoPlayer.getDuration();
    }

    @Override
    public void setVolume(float value) {
        TrackRenderer sample = this.source.getSample( 1 );
        if( sample != null ) {
            // Clamped to 0..1, e.g. 1.5 becomes 1 and -0.2 becomes 0; with no renderer at index 1
            // the call does nothing.
            final float volume = Math.min(Math.max(value, 0f), 1f);
            this.exoPlayer.sendMessage(sample, 1, volume);
        }
    }

    @Override
    public int getBufferPercentage() {
        return this.exoPlayer.getBufferedPercentage();
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int state) {
        if( this.listener != null && state != 2 ) {
            this.listener.onPlayerStateChanged(playWhenReady, state);
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        if( this.listener != null ) {
            this.listener.onPlayerError(error);
        }
    }

    @Override
    public void onStateChanged(int state) {
        if( this.listener != null && state == 1) {
            this.listener.onPlayerStateChanged(this.exoPlayer.getPlayWhenReady(), 2);
        }
    }

    @Override
    public void onSamplesReady(TrackRenderer[] samples) {
        this.setSurfaceEnabled(false);
        this.exoPlayer.prepare(samples);
    }
}
