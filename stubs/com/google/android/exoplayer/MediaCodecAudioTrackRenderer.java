/*
 * Stand-in for ExoPlayer 1.x's com.google.android.exoplayer.MediaCodecAudioTrackRenderer: renders an
 * audio track. ExoPlayer 1.x is not served by Maven Central. The stand-in plays nothing; it keeps the
 * volume it is sent.
 */
package com.google.android.exoplayer;

import android.os.Handler;

import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.drm.DrmSessionManager;

public class MediaCodecAudioTrackRenderer extends TrackRenderer {

    /** The message type that sets the volume (a Float from 0 to 1). */
    public static final int MSG_SET_VOLUME = 1;

    /** Told of the renderer's events. */
    public interface EventListener {
    }

    private final SampleSource source;
    private float volume = 1f;

    public MediaCodecAudioTrackRenderer(SampleSource source, MediaCodecSelector mediaCodecSelector,
                                        DrmSessionManager drmSessionManager, boolean playClearSamplesWithoutKeys,
                                        Handler eventHandler, EventListener eventListener,
                                        AudioCapabilities audioCapabilities, int streamType) {
        this.source = source;
    }

    @Override
    public void handleMessage(int messageType, Object message) throws ExoPlaybackException {
        if (messageType == MSG_SET_VOLUME && message instanceof Float) {
            volume = (Float) message;
        }
    }
}
