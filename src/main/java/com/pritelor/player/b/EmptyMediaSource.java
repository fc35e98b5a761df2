/*
 * Provides a media source whose single sample is a DummyTrackRenderer, so a player can be prepared
 * without real media. prepare moves the state from 0 to 1 to 2, reports each change and then the
 * sample array to the listener, and release only drops the listener.
 */
package com.pritelor.player.b;

import com.google.android.exoplayer.DummyTrackRenderer;
import com.google.android.exoplayer.TrackRenderer;

/**
 * Media source that exposes a single default sample
 */

public class EmptyMediaSource implements MediaSource {

    private TrackRenderer[] samples;
    private SourceListener listener;
    private int state = 0;

    /**
     * Sets the state and notifies the listener
     * @param state      the new state
     */
    private void setState(int state) {
        this.state = state;

        if (listener != null) {
            listener.onStateChanged(this.state);
        }
    }

    @Override
    public void setListener(SourceListener listener) {
        this.listener = listener;
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public void prepare() {
        // Preparing
        setState(1);

        // getSampleCount is always 1, so the array has exactly one slot, filled on the next line.
        samples = new TrackRenderer[getSampleCount()];
        samples[0] = new DummyTrackRenderer();

        listener.onSamplesReady(samples);
        // Ready
        setState(2);
    }

    @Override
    public TrackRenderer getSample(int index) {
       // The index is ignored: any index returns the one dummy sample once prepared, and null
       // before prepare.
       return samples == null ? null : samples[0];
    }

    @Override
    public void release() {
        listener = null;
    }

    @Override
    public int getSampleCount() {
        return 1;
    }
}
