package com.pritelor.player.b;

import com.google.android.exoplayer.TrackRenderer;

/**
 * A source of the samples (track renderers) a player plays. The state moves from 0 (new) to 1
 * (preparing) to 2 (ready) while {@link #prepare()} runs; the listener is told of each state and
 * of the samples once they are built.
 */
public interface MediaSource {

    void setListener(SourceListener listener);

    int getState();

    /**
     * Builds the samples and reports them to the listener.
     */
    void prepare();

    /**
     * @param index the sample index
     * @return the sample at that index, or null when there is none
     */
    TrackRenderer getSample(int index);

    void release();

    /**
     * @return how many samples the source builds
     */
    int getSampleCount();

    /**
     * Told of the source's state changes and of its samples.
     */
    interface SourceListener {

        void onStateChanged(int state);

        void onSamplesReady(TrackRenderer[] samples);
    }
}
